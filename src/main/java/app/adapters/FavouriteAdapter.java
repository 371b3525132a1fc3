/*
 * Shows favourite themes as thumbnails, loading each image by URL with Glide. The heart icon is
 * tinted red or white from a ThemeDatabaseHelper lookup. The helper is opened once in the
 * constructor and queried on every bind. Taps on the thumbnail or the unfavourite button, and long
 * presses on the thumbnail, go to FavouriteClickListener with the tapped view and the row's layout
 * position. The listener tells the two kinds of tap apart by the view it receives.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.database.ThemeDatabaseHelper;
import app.listeners.FavouriteClickListener;
import app.models.ThemeItem;
import photo.video.maker.music.slideshow.themes.R;

public class FavouriteAdapter extends RecyclerView.Adapter<FavouriteAdapter.FavouriteViewHolder> {

    public List<ThemeItem> favourites;
    public FavouriteClickListener listener;
    public Context context;
    public ThemeDatabaseHelper database;

    public FavouriteAdapter(Context context, List<ThemeItem> favourites, FavouriteClickListener listener) {
        this.favourites = favourites;
        this.context = context;
        this.listener = listener;
        // getDatabase is called once here, before any bind runs isFavourite against the helper.
        database = new ThemeDatabaseHelper(context);
        database.getDatabase();
    }

    public class FavouriteViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

        public RelativeLayout playButton, unfavouriteButton;
        public ImageView thumbnail, favouriteIcon;

        public FavouriteViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivAlbumItem);
            // The thumbnail takes both tap and long press. The unfavourite button takes taps only.
            thumbnail.setOnClickListener(this);
            thumbnail.setOnLongClickListener(this);
            playButton = itemView.findViewById(R.id.btnPlay);
            favouriteIcon = itemView.findViewById(R.id.ivFavourite);
            unfavouriteButton = itemView.findViewById(R.id.rlUnFavourite);
            unfavouriteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's position as currently laid out, not the position
            // it had when it was bound.
            listener.onItemClick(v, getLayoutPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(v, getLayoutPosition());
            // Returning true consumes the long press, so onItemClick does not also fire when the
            // finger lifts.
            return true;
        }
    }

    @Override
    public int getItemCount() {
        return favourites.size();
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public void onBindViewHolder(@NonNull FavouriteViewHolder holder, int position) {
        // Glide replaces any earlier request on this ImageView, so a recycled row does not keep
        // showing an old thumbnail once the new one arrives.
        Glide.with(context).load(favourites.get(position).getThumbUrlOnline()).into(holder.thumbnail);
        // The tint is worked out again on every bind, so a change in the database shows up once
        // the row is rebound. Both branches set a tint, so a recycled row never keeps the colour
        // of its previous item.
        if (database.isFavourite(favourites.get(position).getThemeId())) {
            holder.favouriteIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#FF4633")));
        } else {
            holder.favouriteIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
        }
    }

    @NonNull
    @Override
    public FavouriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favourite, null, false);
        return new FavouriteViewHolder(view);
    }
}
