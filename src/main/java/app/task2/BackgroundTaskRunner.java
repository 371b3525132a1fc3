package app.task2;

/** The Runnable a BackgroundTask submits: records the thread running it while doWork runs. */
public final class BackgroundTaskRunner implements Runnable {
   public final BackgroundTask owner;

   public BackgroundTaskRunner(BackgroundTask owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      BackgroundTask.setRunner(owner, Thread.currentThread());
      try {
         owner.doWork();
      } finally {
         BackgroundTask.setRunner(owner, null);
      }
   }
}
