/*
 * Lists chosen images as thumbnails, each with a remove button, reading the image from the item's
 * file path. Binding loads an existing file through Glide with a placeholder and a half-size
 * preview, and clears the view when the file is gone. Only the remove button has a click listener;
 * it reports the view and layout position to ItemClickListener. This adapter never changes the
 * images list itself.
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
import app.models.SelectedImageItem;
import photo.video.maker.music.slideshow.themes.R;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.SelectedImageViewHolder> {

    public Context context;
    public ItemClickListener listener;
    public List<SelectedImageItem> images;

    public SelectedImageAdapter(Context context, List<SelectedImageItem> images, ItemClickListener listener) {
        this.images = images;
        this.context = context;
        this.listener = listener;
    }

    public class SelectedImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView thumbnail, removeButton;

        public SelectedImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivSelectedImage);
            removeButton = itemView.findViewById(R.id.btnRemove);
            // The thumbnail has no listener, so only the remove button reports clicks.
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // This is the position at the moment of the click, taken from the current layout.
            listener.onItemClick(v, getLayoutPosition());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedImageViewHolder holder, int position) {
        File file = new File(images.get(position).getPath());
        // When the file is missing, the row's earlier load is cleared, so a recycled view does not
        // keep showing another image.
        if (file.exists()) {
            Uri imgUri = Uri.fromFile(new File(images.get(position).getPath()));
            // thumbnail(0.5f) first shows a copy at half the target size until the full image is
            // ready. The placeholder shows before either one arrives.
            Glide.with(context).load(imgUri).thumbnail(0.5f).placeholder(R.drawable.ic_select_gallery_default_icon).into(holder.thumbnail);
        } else {
            Glide.with(context).clear(holder.thumbnail);
        }
    }

    @NonNull
    @Override
    public SelectedImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_selected, null, false);
        return new SelectedImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
