/*
 * Checks that the success, failure and complete listener wrappers each pass a finished task only
 * to the callback for its outcome. It also checks that a wrapper whose listener field is set to
 * null delivers nothing, even for work it had already handed to its executor.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class TaskListenersTest {
    private final List<Object> calls = new ArrayList<>();

    /**
     * Builds a stub task with fixed outcome flags and exception; its result is always "done".
     */
    private static Task<String> task(boolean successful, boolean canceled, Exception e) {
        return new Task<String>() {
            public boolean isSuccessful() { return successful; }
            public boolean isCanceled() { return canceled; }
            public String getResult() { return "done"; }
            public Exception getException() { return e; }
        };
    }

    @Test
    public void eachOutcomeReachesOnlyItsListeners() {
        Exception boom = new Exception("boom");
        // The tasks are, in turn, succeeded, failed with boom, and canceled. The expected list
        // shows success receiving "done", failure receiving boom, and complete firing for all
        // three, while the canceled task reaches neither success nor failure.
        for (Task<String> t : List.of(task(true, false, null), task(false, false, boom), task(false, true, null))) {
            new SuccessListenerTask<String>(Runnable::run, calls::add).post(t);
            new FailureListenerTask<String>(Runnable::run, calls::add).post(t);
            new CompleteListenerTask<String>(Runnable::run, done -> calls.add("complete")).post(t);
        }
        assertEquals(List.of("done", "complete", boom, "complete", "complete"), calls);
    }

    @Test
    public void listenerClearedAfterPostingIsNotCalled() {
        List<Runnable> queued = new ArrayList<>();
        // Using queued::add as the executor keeps each delivery waiting, so the listeners can be
        // cleared between posting and running.
        SuccessListenerTask<String> success = new SuccessListenerTask<>(queued::add, calls::add);
        FailureListenerTask<String> failure = new FailureListenerTask<>(queued::add, calls::add);
        CompleteListenerTask<String> complete = new CompleteListenerTask<>(queued::add, calls::add);
        success.post(task(true, false, null));
        failure.post(task(false, false, new Exception()));
        complete.post(task(true, false, null));
        success.listener = null;
        failure.listener = null;
        complete.listener = null;
        // Posting after the clear queues nothing: the queue still holds only the three earlier
        // deliveries.
        complete.post(task(true, false, null));
        assertEquals(3, queued.size());
        queued.forEach(Runnable::run);
        // Running the three earlier deliveries calls nothing, so the listener is checked again
        // when the work runs, not only when it is posted.
        assertTrue(calls.isEmpty());
    }
}
