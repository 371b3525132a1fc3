/*
 * Calls the owner's completion listener with the task, reading the listener under the owner's lock
 * and holding the lock during the callback; a null listener means no call.
 */
package app.task;

public final class CompleteDispatch implements java.lang.Runnable
{

    @Override
    public final void run()
    {
        synchronized(CompleteListenerTask.getLock(owner))
        {
            if(CompleteListenerTask.getListener(owner) != null)
            {
                CompleteListenerTask.getListener(owner).onComplete(task);
                return;
            }
        }
    }

    public CompleteDispatch(CompleteListenerTask owner, Task task)
    {
        this.owner = owner;
        this.task = task;
    }

    public final CompleteListenerTask owner;
    public final Task task;
}
