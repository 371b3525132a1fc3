/*
 * Calls the owner's success listener with the task's result, reading the listener under the
 * owner's lock and holding the lock during the callback; a null listener means no call.
 */
package app.task;

public final class SuccessDispatch implements java.lang.Runnable
{

    @Override
    public final void run()
    {
        synchronized(SuccessListenerTask.getLock(owner))
        {
            if(SuccessListenerTask.getSuccessListener(owner) != null)
            {
                SuccessListenerTask.getSuccessListener(owner).onSuccess(task.getResult());
                return;
            }
        }
    }

    public SuccessDispatch(SuccessListenerTask owner, Task task)
    {
        this.owner = owner;
        this.task = task;
    }

    public final SuccessListenerTask owner;
    public final Task task;
}
