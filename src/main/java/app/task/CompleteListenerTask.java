/*
 * Holds a completion listener and the executor it runs on, and post hands each task, whatever its
 * outcome, to a CompleteDispatch on that executor. The listener field is public and not final, so
 * it is checked under the lock here and again when the dispatch runs; if it is null, nothing is
 * called.
 */
package app.task;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public final class CompleteListenerTask<TResult>
    implements TaskListener<TResult>
{

    @Override
    public final void post(@NonNull Task<TResult> task)
    {
        synchronized(lock)
        {
            if(listener == null)
                return;
        }
        executor.execute(new CompleteDispatch(this, task));
    }

    public static OnCompleteListener getListener(CompleteListenerTask owner)
    {
        return owner.listener;
    }

    public static Object getLock(CompleteListenerTask owner)
    {
        return owner.lock;
    }

    public CompleteListenerTask(@NonNull Executor executor, @NonNull OnCompleteListener<TResult> listener)
    {
        this.executor = executor;
        this.listener = listener;
    }

    public final Executor executor;
    public OnCompleteListener<TResult> listener;
    public final Object lock = new Object();
}
