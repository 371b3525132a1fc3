/*
 * Binds the slides being adjusted to rows with a bitmap preview and four controls, sending each
 * control's action to its own listener with the row's adapter position. Crop goes to the item
 * click listener, remove and replace to their listeners, and a touch on the drag handle asks the
 * drag listener to start a drag for that holder. A drag then comes back through
 * ImageItemTouchCallback as onItemMove calls, which move the slide in the list and tell
 * RecyclerView to animate the move.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import app.listeners.DragStartListener;
import app.listeners.ItemClickListener;
import app.listeners.RemoveListener;
import app.listeners.ReplaceListener;
import app.listeners.StickerSelectionListener;
import app.models.SlideItem;
import photo.video.maker.music.slideshow.themes.R;

/**
 * The slides of the adjust screen: thumbnail, crop, remove and replace buttons and a drag handle.
 * It works on the caller's list itself, so moves reorder that list.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    public Context context;
    public DragStartListener dragListener;
    public RemoveListener removeListener;
    public ReplaceListener replaceListener;
    public ItemClickListener clickListener;
    /**
     * Empty until setImages, so the list shows no rows before the slides arrive.
     */
    public List<SlideItem> images = Collections.emptyList();

    public ImageAdapter(Context context, DragStartListener dragListener, RemoveListener removeListener,
                        ReplaceListener replaceListener, StickerSelectionListener stickerListener, ItemClickListener clickListener) {
        this.context = context;
        this.dragListener = dragListener;
        this.removeListener = removeListener;
        this.replaceListener = replaceListener;
        this.clickListener = clickListener;
    }

    public void setImages(List<SlideItem> images) {
        this.images = images;
        // A full refresh: every visible row is rebound from the new list.
        notifyDataSetChanged();
    }

    /** Moves one slide from one place to another, shifting those between. */
    public void onItemMove(int from, int to) {
        // Example for [A, B, C, D] moving from 0 to 2: remove gives [B, C, D], inserting A at 2
        // gives [B, C, A, D], which matches notifyItemMoved(0, 2).
        images.add(to, images.remove(from));
        notifyItemMoved(from, to);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        @SuppressLint("ClickableViewAccessibility")
        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivThumb);
            itemView.findViewById(R.id.ivCrop).setOnClickListener(v -> clickListener.onItemClick(v, getAdapterPosition()));
            itemView.findViewById(R.id.ivRemove).setOnClickListener(v -> removeListener.onRemove(getAdapterPosition()));
            itemView.findViewById(R.id.ivReplace).setOnClickListener(v -> replaceListener.onReplace(v, getAdapterPosition(), 0));
            // Only ACTION_DOWN starts the drag, and returning false leaves the touch unconsumed
            // for the rest of the view's handling.
            itemView.findViewById(R.id.ivDrag).setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(this);
                }
                return false;
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // The stored bitmap is shown directly, so the preview reflects a setBitmap on the slide
        // once the row is rebound.
        holder.thumbnail.setImageBitmap(images.get(position).getBitmap());
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_adjust_image, parent, false));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
