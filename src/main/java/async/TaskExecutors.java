/*
 * Runs Runnables on a shared cached pool of daemon threads and wraps each one in a TaskFuture, so
 * callers can wait for the work or cancel it.
 */
package async;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class TaskExecutors {
    /** Runs work off the calling thread, on daemon threads made as needed. */
    public static final TaskExecutors BACKGROUND = new TaskExecutors(Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "background");
        // Daemon threads do not keep the process alive once only they remain.
        thread.setDaemon(true);
        return thread;
    }));

    private final Executor executor;

    private TaskExecutors(Executor executor) {
        this.executor = executor;
    }

    public TaskFuture submit(Runnable runnable) {
        TaskFuture future = new TaskFuture(runnable);
        // The executor runs the future, which records completion and any thrown exception.
        executor.execute(future);
        return future;
    }
}
