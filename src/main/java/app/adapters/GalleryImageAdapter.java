/*
 * Lists image files as a RecyclerView grid, loading each file path as a thumbnail with Glide and
 * showing a mark when the item's selected flag is set. Selection is read from the ImageItem
 * objects in the caller's list, so the caller flips that flag and notifies the adapter to update a
 * mark.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import app.listeners.ItemClickListener;
import app.models.ImageItem;
import photo.video.maker.music.slideshow.themes.R;

/**
 * Grid of one folder's images for the gallery: a thumbnail each, with a mark on the selected ones.
 * A tap on an item is reported to the listener with its position.
 */
public class GalleryImageAdapter extends RecyclerView.Adapter<GalleryImageAdapter.ImageViewHolder> {

    public Context context;
    public List<ImageItem> images;
    public ItemClickListener listener;

    public GalleryImageAdapter(Context context, List<ImageItem> images, ItemClickListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView thumbnail, selectedMark;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivThumb);
            selectedMark = itemView.findViewById(R.id.ivSelected);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a pending data change
            // leaves the row without a position, and that value reaches the listener unchanged.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        ImageItem item = images.get(position);
        // thumbnail(0.5f) first shows a half-size load of the same file, and the placeholder
        // covers the row until a load finishes.
        Glide.with(context).load(Uri.fromFile(new File(item.getPath()))).thumbnail(0.5f).placeholder(R.drawable.ic_select_gallery_default_icon).into(holder.thumbnail);
        // Visibility is set both ways each time, since a recycled holder may still show the mark
        // from an earlier item.
        holder.selectedMark.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
