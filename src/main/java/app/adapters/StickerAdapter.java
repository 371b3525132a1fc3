/*
 * Shows sticker images by loading each item's image URL into a single ImageView with Glide. It has
 * no click handling, and binding only starts the image load. Glide replaces any earlier request on
 * the same ImageView, so a recycled row switches to the new sticker.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.models.StickerItem;
import photo.video.maker.music.slideshow.themes.R;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    public List<StickerItem> stickers;
    public Context context;

    public StickerAdapter(List<StickerItem> stickers, Context context) {
        this.stickers = stickers;
        this.context = context;
    }

    /**
     * Static because it uses nothing from the adapter instance.
     */
    public static class StickerViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public StickerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        Glide.with(context).load(stickers.get(position).getImageUrl()).into(holder.image);
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the layout_ attributes from
        // the XML, and leaves adding the view to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_card, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }
}
