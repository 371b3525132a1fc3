/*
 * Shows a list of song credits in a RecyclerView, one item_attribution row each, with the credit's
 * title in one text view and its attribution in the other. The adapter keeps a reference to the
 * caller's list rather than a copy, so later edits to that list appear only after the caller
 * notifies the adapter.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.models.SongAttribution;
import photo.video.maker.music.slideshow.themes.R;

/**
 * One row per song credit: its title over its attribution text.
 */
public class AttributionAdapter extends RecyclerView.Adapter<AttributionAdapter.AttributionViewHolder> {

    public Context context;
    public ArrayList<SongAttribution> attributions;

    public AttributionAdapter(Context context, ArrayList<SongAttribution> attributions) {
        this.context = context;
        this.attributions = attributions;
    }

    public class AttributionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText, attributionText;

        public AttributionViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvTitle);
            attributionText = itemView.findViewById(R.id.tvAttribution);
        }
    }

    @NonNull
    @Override
    public AttributionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row to the parent itself.
        return new AttributionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_attribution, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AttributionViewHolder holder, int position) {
        // Both texts are set on every bind since rows are recycled; a null title or attribution
        // shows as empty text.
        holder.titleText.setText(attributions.get(position).getTitle());
        holder.attributionText.setText(attributions.get(position).getAttribution());
    }

    @Override
    public int getItemCount() {
        return attributions.size();
    }
}
