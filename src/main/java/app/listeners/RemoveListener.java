/*
 * ImageAdapter reports a slide's remove button here with its position.
 */
package app.listeners;

public interface RemoveListener {
    void onRemove(int position);
}
