/*
 * ImageAdapter calls this with a slide's holder when its drag handle is touched.
 */
package app.listeners;

import androidx.recyclerview.widget.RecyclerView;

public interface DragStartListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
