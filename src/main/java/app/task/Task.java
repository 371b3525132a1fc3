package app.task;

import androidx.annotation.Nullable;

/** Outcome of an asynchronous operation, handed to the task listeners by whoever ran it. */
public interface Task<TResult> {
    boolean isSuccessful();

    boolean isCanceled();

    TResult getResult();

    @Nullable
    Exception getException();
}
