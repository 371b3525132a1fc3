/*
 * Replace tap with view and position; ImageAdapter passes action 0.
 */
package app.listeners;

import android.view.View;

public interface ReplaceListener {
    void onReplace(View view, int position, int action);
}
