/*
 * Shows sticker category names as selectable chips. A selected category gets a blue background
 * with black text, the others a stroked outline with white text. A tap on a chip's container
 * reports the view and layout position to ItemClickListener. The adapter never changes the
 * selected flags itself, so the highlight only moves when the caller updates the flags and
 * rebinds.
 */
package app.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.listeners.ItemClickListener;
import app.models.StickerCategoryItem;
import photo.video.maker.music.slideshow.themes.R;

public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.StickerCategoryViewHolder> {

    public List<StickerCategoryItem> categories;
    public ItemClickListener listener;

    public StickerCategoryAdapter(List<StickerCategoryItem> categories, ItemClickListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    public class StickerCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameText;
        public LinearLayout container;

        public StickerCategoryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvStickerCategoryName);
            container = itemView.findViewById(R.id.llStickerCategoryBack);
            // Only the container is clickable; the name text sits inside it.
            container.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's current position in the layout at click time.
            listener.onItemClick(v, getLayoutPosition());
        }
    }

    @Override
    public void onBindViewHolder(StickerCategoryViewHolder holder, int position) {
        holder.nameText.setText(categories.get(position).getName());
        // Both branches set the background and the text colour, so a recycled chip never keeps the
        // look of the category it showed before.
        if (categories.get(position).isSelected()) {
            holder.container.setBackgroundResource(R.drawable.blue_squre_bg);
            holder.nameText.setTextColor(Color.parseColor("#000000"));


        } else {
            holder.container.setBackgroundResource(R.drawable.bg_stroke);
            holder.nameText.setTextColor(Color.parseColor("#ffffff"));

        }
    }

    @NonNull
    @Override
    public StickerCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_category, parent, false);
        return new StickerCategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }


}
