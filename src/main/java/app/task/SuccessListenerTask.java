/*
 * Holds a success listener and its executor, and post schedules a SuccessDispatch only when
 * isSuccessful is true. The listener accepts any supertype of the result type. It is public and
 * not final, so it is checked under the lock here and again when the dispatch runs; if it is null,
 * nothing happens.
 */
package app.task;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public final class SuccessListenerTask<TResult>
    implements TaskListener<TResult>
{

    @Override
    public final void post(@NonNull Task<TResult> task)
    {
        if(task.isSuccessful())
        {
            synchronized(lock)
            {
                if(listener == null)
                    return;
            }
            executor.execute(new SuccessDispatch(this, task));
        }
    }

    public static OnSuccessListener getSuccessListener(SuccessListenerTask owner)
    {
        return owner.listener;
    }

    public static Object getLock(SuccessListenerTask owner)
    {
        return owner.lock;
    }

    public SuccessListenerTask(@NonNull Executor executor, @NonNull OnSuccessListener<? super TResult> listener)
    {
        this.executor = executor;
        this.listener = listener;
    }

    public final Executor executor;
    public OnSuccessListener<? super TResult> listener;
    public final Object lock = new Object();
}
