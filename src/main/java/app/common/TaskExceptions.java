package app.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TaskExceptions {
    private TaskExceptions() {}

    /** The failed task's exception as the failure listener gets it: never null. */
    @NonNull
    public static Exception wrap(@Nullable Exception e) {
        return e != null ? e : new IllegalStateException("Task failed without an exception");
    }
}
