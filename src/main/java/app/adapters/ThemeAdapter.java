/*
 * Shows theme previews. Each row holds both a portrait and a landscape card, and only one of them
 * is visible. A theme type of 0 shows the portrait card and loads the thumbnail into its image;
 * any other type uses the landscape card. The thumbnail URL is loaded with Glide. The whole row is
 * clickable and passes the view, position and theme to ThemeClickListener.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.DataSource;

import java.util.List;

import app.listeners.ThemeClickListener;
import app.models.ThemeItem;
import photo.video.maker.music.slideshow.themes.R;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

    public List<ThemeItem> themes;
    public Context context;
    public ThemeClickListener listener;

    public ThemeAdapter(Context context, List<ThemeItem> themes, ThemeClickListener listener) {
        this.themes = themes;
        this.context = context;
        this.listener = listener;
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {

        public ImageView portraitPreview, landscapePreview;
        public MaterialCardView portraitCard, landscapeCard;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            portraitPreview = itemView.findViewById(R.id.ivThemePreview);
            landscapePreview = itemView.findViewById(R.id.ivThemePreviewLand);
            portraitCard = itemView.findViewById(R.id.cvPor);
            landscapeCard = itemView.findViewById(R.id.cvLand);
        }
    }

    @SuppressLint({"ResourceType", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull ThemeViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        ThemeItem theme = themes.get(position);
        // For example, type 0 shows the portrait card and hides the landscape one, while type 1 or
        // any other value does the opposite.
        if (themes.get(position).getThemeType() == 0) {
            holder.portraitCard.setVisibility(View.VISIBLE);
            holder.landscapeCard.setVisibility(View.GONE);
        } else {
            holder.portraitCard.setVisibility(View.GONE);
            holder.landscapeCard.setVisibility(View.VISIBLE);
        }
        // error() is given the same URL, so a failed first load is tried once more as the
        // fallback. Both listener methods return false, which lets Glide go on to set the image or
        // the error result on the target itself.
        com.bumptech.glide.Glide.with(context).load(theme.getThumbUrlOnline()).error(theme.getThumbUrlOnline()).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).into(themes.get(position).getThemeType() == 0 ? holder.portraitPreview : holder.landscapePreview);
        // The lambda captures the position and theme from this bind. The listener is replaced on
        // every bind, so a recycled row reports its new item.
        holder.itemView.setOnClickListener((view) -> onItemClicked(position, theme, view));
    }

    @NonNull
    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_screen, null, false);
        return new ThemeViewHolder(view);
    }

    /**
     * Forwards the tapped view, position and theme unchanged to the listener.
     */
    private void onItemClicked(int position, ThemeItem theme, View view) {
        listener.onThemeClick(view, position, theme);
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }


}
