package app.task;

import androidx.annotation.NonNull;

/** Receives a finished task and posts it to its listener if the outcome concerns it. */
public interface TaskListener<TResult> {
    void post(@NonNull Task<TResult> task);
}
