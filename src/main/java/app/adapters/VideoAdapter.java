/*
 * Shows video files in a RecyclerView grid, giving Glide each file to draw a thumbnail and showing
 * a mark for items whose selected flag is set. Taps and long presses both reach one
 * FavouriteClickListener, which tells them apart by method.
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

import java.io.File;
import java.util.List;

import app.listeners.FavouriteClickListener;
import app.models.VideoItem;
import photo.video.maker.music.slideshow.themes.R;

/**
 * Grid of exported videos: a frame of each file as its thumbnail, and a mark on the selected ones.
 * Click and long click go to the listener with the row's position.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    public Context context;
    public List<VideoItem> videos;
    public FavouriteClickListener listener;

    public VideoAdapter(Context context, List<VideoItem> videos, FavouriteClickListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail, selectedMark;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivVideoThumb);
            selectedMark = itemView.findViewById(R.id.ivSelected);
            // getLayoutPosition is the position as laid out on screen, which can differ from the
            // adapter position while updates are pending.
            itemView.setOnClickListener(v -> listener.onItemClick(v, getLayoutPosition()));
            itemView.setOnLongClickListener(v -> {
                listener.onItemLongClick(v, getLayoutPosition());
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            });
        }
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated from the adapter's context, with attachToRoot false so RecyclerView can attach
        // the row itself.
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        VideoItem video = videos.get(position);
        Glide.with(context).load(new File(video.getPath())).into(holder.thumbnail);
        // Set both ways on every bind because holders are recycled and may carry an earlier item's
        // mark.
        holder.selectedMark.setVisibility(video.isSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
