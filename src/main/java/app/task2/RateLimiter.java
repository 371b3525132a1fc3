package app.task2;

public final class RateLimiter {
   public long interval;
   public long lastAcquireTime;
   public final Object lock;

   public final void setInterval(long interval) {
      // Shares tryAcquire's lock, so one check never mixes old and new intervals.
      synchronized (this.lock) {
         this.interval = interval;
      }
   }

   // Succeeds and records the time only once the interval has passed since the last success.
   public final boolean tryAcquire() {
      synchronized (this.lock) {
         long now = time.SystemTimeProvider.clock().now();
         if (this.lastAcquireTime + this.interval > now) {
            return false;
         }

         this.lastAcquireTime = now;
         return true;
      }
   }

   public RateLimiter(long interval) {
      this.interval = interval;
      // Long.MIN_VALUE plus a non-negative interval stays below any clock reading, so the first
      // tryAcquire succeeds.
      this.lastAcquireTime = Long.MIN_VALUE;
      this.lock = new Object();
   }
}
