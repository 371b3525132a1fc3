/*
 * Calls the owner's failure listener with the task's exception after passing it through
 * TaskExceptions.wrap, reading the listener under the owner's lock and holding the lock during the
 * callback; a null listener means no call.
 */
package app.task;

public final class FailureDispatch implements java.lang.Runnable
{

    @Override
    public final void run()
    {
        synchronized(FailureListenerTask.getLock(owner))
        {
            if(FailureListenerTask.getFailureListener(owner) != null)
            {
                FailureListenerTask.getFailureListener(owner).onFailure(app.common.TaskExceptions.wrap(task.getException()));
                return;
            }
        }
    }

    public FailureDispatch(FailureListenerTask owner, Task task)
    {
        this.owner = owner;
        this.task = task;
    }

    public final FailureListenerTask owner;
    public final Task task;
}
