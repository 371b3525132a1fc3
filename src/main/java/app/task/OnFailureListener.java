/*
 * Callback told of a failed operation, with its non-null exception.
 */
package app.task;

import androidx.annotation.NonNull;

public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
