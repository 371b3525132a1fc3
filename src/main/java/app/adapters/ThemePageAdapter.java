/*
 * Builds one page per theme, each with a player container, a control view for the thumbnail, a
 * favourite heart and a mute button. Binding loads the theme's thumbnail with Glide, tints the
 * heart from ThemeDatabaseHelper, wires both buttons and registers the theme's video URL with
 * PreloadManager under its position; detaching the page removes that URL again. Mute taps go to
 * the listener, while heart taps change favourites in the database directly.
 */
package app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.database.ThemeDatabaseHelper;
import app.listeners.ItemClickListener;
import app.models.ThemeItem;
import photo.video.maker.music.slideshow.themes.R;
import photo.video.maker.music.slideshow.themes.Views.TikTokView;
import z7.PreloadManager;

/**
 * One full-screen page per theme for VideoActivity's pager. The holder is the item view's tag, so the
 * activity finds the page's player container and controls among the pager's children. The create
 * button (in TikTokView) calls VideoActivity.create through android:onClick.
 */
public class ThemePageAdapter extends RecyclerView.Adapter<ThemePageAdapter.ViewHolder> {
    public Context context;
    public List<ThemeItem> themes;
    public ItemClickListener listener;
    public ThemeDatabaseHelper database;

    public ThemePageAdapter(Context context, List<ThemeItem> themes, ItemClickListener listener) {
        this.context = context;
        this.themes = themes;
        this.listener = listener;
        database = new ThemeDatabaseHelper(context);
        // Called once here, so the helper is ready before the first bind or tintHeart asks about
        // favourites.
        database.getDatabase();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public int position;
        public TikTokView controlView;
        public FrameLayout playerContainer;
        public ImageView favouriteIcon;
        public TextView muteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            controlView = itemView.findViewById(R.id.tiktok_View);
            playerContainer = itemView.findViewById(R.id.container);
            favouriteIcon = itemView.findViewById(R.id.iv_favourite);
            muteButton = itemView.findViewById(R.id.txt_mute);
            itemView.setTag(this);
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_page, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ThemeItem theme = themes.get(position);
        // Stored on the holder because the mute listener and onViewDetachedFromWindow read it
        // later; each bind overwrites it, so it names the theme last bound into this holder.
        holder.position = position;
        Glide.with(context).load(theme.getThumbUrlOnline()).into(holder.controlView.thumbView);
        tintHeart(holder, theme.getThemeId());
        holder.muteButton.setOnClickListener(v -> listener.onItemClick(v, holder.position));
        // The lambda captures the theme from this bind and toggles its stored state, then retints
        // from the database, so the heart matches what is now stored.
        holder.favouriteIcon.setOnClickListener(v -> {
            if (database.isFavourite(theme.getThemeId())) {
                database.removeFavourite(theme.getThemeId());
            } else {
                database.addFavourite(theme.getThemeId());
            }
            tintHeart(holder, theme.getThemeId());
        });
        PreloadManager.getInstance(context).addPreloadTask(theme.getVideoUrlOnline(), position);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // The URL is found through the position saved at bind time.
        PreloadManager.getInstance(context).removePreloadTask(themes.get(holder.position).getVideoUrlOnline());
    }

    /** Red "#FF4633" for a stored favourite, white otherwise, as FavouriteAdapter tints it. */
    public void tintHeart(ViewHolder holder, int themeId) {
        // ColorStateList.valueOf applies one colour to every view state, so pressed or disabled
        // hearts keep the same tint.
        holder.favouriteIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor(database.isFavourite(themeId) ? "#FF4633" : "#ffffff")));
    }
}
