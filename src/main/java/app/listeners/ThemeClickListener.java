/*
 * Tap callback that carries the tapped theme with its position.
 */
package app.listeners;

import android.view.View;

import app.models.ThemeItem;

public interface ThemeClickListener {
    void onThemeClick(View view, int position, ThemeItem theme);
}
