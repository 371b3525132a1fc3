/*
 * Checks that the limiter admits one call per interval and that a changed interval governs the
 * very next tryAcquire: zero admits at once, and 100 ms refuses until the sleep has passed it.
 */
package app.task2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RateLimiterTest {
    @Test
    public void letsOneCallThroughPerInterval() throws Exception {
        RateLimiter limiter = new RateLimiter(60_000);
        assertTrue(limiter.tryAcquire());
        assertFalse(limiter.tryAcquire());
        limiter.setInterval(0); // applies at once
        assertTrue(limiter.tryAcquire());
        limiter.setInterval(100);
        assertFalse(limiter.tryAcquire());
        Thread.sleep(150);
        assertTrue(limiter.tryAcquire());
    }
}
