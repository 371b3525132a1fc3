/*
 * Turns ItemTouchHelper drags into ImageAdapter.onItemMove calls: each step the helper reports
 * moves the dragged slide to the target's adapter position, and returning true lets the helper
 * carry on from the new place. Left and right are allowed along with up and down so a drag can
 * also move sideways, as a grid needs.
 */
package app.listeners;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ImageAdapter;

/** Drag reordering of the adjust screen's slides; the drag starts at an item's handle, no swiping. */
public class ImageItemTouchCallback extends ItemTouchHelper.Callback {

    public final ImageAdapter adapter;

    public ImageItemTouchCallback(ImageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(drag, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With this false, only an explicit startDrag on the helper begins a drag.
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
        adapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
