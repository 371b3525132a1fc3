/*
 * Checks that schedule runs doWork on a thread other than the caller's, that _runner holds that
 * same thread while the work runs, and that _runner is null again once the returned future
 * completes.
 */
package app.task2;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class BackgroundTaskTest {
    @Test
    public void scheduleRunsDoWorkOnABackgroundThreadWithRunnerSet() throws Exception {
        Thread[] seen = new Thread[2];
        BackgroundTask task = new BackgroundTask() {
            @Override
            public void doWork() {
                seen[0] = Thread.currentThread();
                seen[1] = _runner;
            }
        };
        task.schedule().get(5, TimeUnit.SECONDS);
        assertNotSame(Thread.currentThread(), seen[0]);
        assertSame(seen[0], seen[1]);
        assertNull(task._runner);
    }
}
