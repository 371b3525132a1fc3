/*
 * Holds a failure listener and its executor. post acts only on tasks that are neither successful
 * nor canceled, so a canceled task never reaches this listener. The listener is public and not
 * final, so it is checked under the lock here and again when FailureDispatch runs; if it is null,
 * nothing is scheduled or called.
 */
package app.task;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public final class FailureListenerTask<TResult>
    implements TaskListener<TResult>
{

    @Override
    public final void post(@NonNull Task<TResult> task)
    {
        if(!task.isSuccessful() && !task.isCanceled())
        {
            synchronized(lock)
            {
                if(listener == null)
                    return;
            }
            executor.execute(new FailureDispatch(this, task));
        }
    }

    public static OnFailureListener getFailureListener(FailureListenerTask owner)
    {
        return owner.listener;
    }

    public static Object getLock(FailureListenerTask owner)
    {
        return owner.lock;
    }

    public FailureListenerTask(@NonNull Executor executor, @NonNull OnFailureListener listener)
    {
        this.executor = executor;
        this.listener = listener;
    }

    public final Executor executor;
    public OnFailureListener listener;
    public final Object lock = new Object();
}
