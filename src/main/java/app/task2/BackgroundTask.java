/*
 * Subclasses supply doWork; the constructor wraps the task in one runnable, which every schedule
 * call submits to the shared background executor.
 */
package app.task2;

import async.TaskExecutors;
import async.TaskFuture;

public abstract class BackgroundTask {
   public final Runnable task;
   public volatile Thread _runner;

   public TaskFuture schedule() {
      return TaskExecutors.BACKGROUND.submit(task);
   }

   /**
    * No lock is taken here; because the field is volatile, other threads that read it see the
    * latest runner.
    */
   public static void setRunner(BackgroundTask task, Thread runner) {
      task._runner = runner;
   }

   public abstract void doWork();

   public BackgroundTask() {
      this.task = new BackgroundTaskRunner(this);
   }
}
