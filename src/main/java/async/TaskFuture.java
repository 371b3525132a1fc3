package async;

import java.util.concurrent.FutureTask;

/** A submitted Runnable's pending completion. */
public final class TaskFuture extends FutureTask<Void> {
    public TaskFuture(Runnable runnable) {
        super(runnable, null);
    }
}
