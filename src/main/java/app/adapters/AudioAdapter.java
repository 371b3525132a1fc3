/*
 * Shows a list of AudioItem rows, each with title, duration, artist and a play or pause icon
 * picked from the item's playing flag. The play button reports the row position and an action code
 * to AudioActionListener: 1 when the item is marked playing, 2 otherwise. Tapping the row body
 * first stops MusicActivity playback and sends code 1 if the item was playing. It then probes the
 * file with isReadable and opens an AudioPlayerDialog for it. A failure while probing or opening
 * the dialog ends in an "Unsupported Media" toast.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.AudioPlayerDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.models.AudioItem;
import app.utils.AppState;
import photo.video.maker.music.slideshow.themes.MusicActivity;
import photo.video.maker.music.slideshow.themes.R;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {

    /**
     * Backing list, read by position on every bind and click. The adapter keeps the list it was
     * given, so whoever changes it must also call the notify methods.
     */
    public List<AudioItem> audios;
    public AudioActionListener listener;
    /**
     * Passed on to AudioPlayerDialog. The separate context is the one used for the metadata probe,
     * toasts and the dialog.
     */
    public Activity activity;
    public Context context;

    public AudioAdapter(Context context, List<AudioItem> audios, AudioActionListener listener, Activity activity) {
        this.audios = audios;
        this.context = context;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Receives a row position and an action code. This adapter only ever sends 1 or 2.
     */
    public interface AudioActionListener {
        void onAction(int position, int action);
    }

    /**
     * Used as a readability probe. It returns false only for a null Uri. setDataSource throws for
     * a file it cannot open, and the row handler turns that into the "Unsupported Media" toast.
     * The retriever is released either way.
     */
    public final boolean isReadable(Uri uri) throws IOException {
        if (uri != null) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(context, uri);
            } finally {
                mmr.release();
            }
            return true;
        } else {
            return false;
        }

    }

    public class AudioViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView durationText;
        public TextView artistText;
        public LinearLayout container;
        public ImageView playButton;

        public AudioViewHolder(View itemView) {
            super(itemView);
            playButton = itemView.findViewById(R.id.img_play);
            nameText = itemView.findViewById(R.id.tvAudioName);
            durationText = itemView.findViewById(R.id.tvDuration);
            artistText = itemView.findViewById(R.id.tvArtist);
            container = itemView.findViewById(R.id.lin_use);

        }
    }

    @Override
    public int getItemCount() {
        return audios.size();
    }


    @Override
    public void onBindViewHolder(@NonNull AudioViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.nameText.setText(audios.get(position).getTitle());
        // Appending an empty string turns the duration into text before it goes to setText.
        holder.durationText.setText(audios.get(position).getDuration() + "");
        holder.artistText.setText(audios.get(position).getArtist());

        // The icon only follows the item's flag at bind time, so a changed flag shows once the row
        // is rebound.
        if (audios.get(position).isPlaying()) {
            holder.playButton.setImageResource(R.drawable.ic_pause);
        } else {
            holder.playButton.setImageResource(R.drawable.ic_play);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Playback in MusicActivity is stopped first. The inner try keeps an exception
                    // thrown by the listener from stopping the dialog from opening.
                    MusicActivity.stopPlayback();
                    try {
                        if (audios.get(position).isPlaying()) {
                            listener.onAction(position, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A null path makes the File constructor throw, and a file the retriever
                    // cannot open makes isReadable throw. Both cases reach the outer catch and
                    // show the toast.
                    if (isReadable(Uri.fromFile(new File(audios.get(position).getPath())))) {
                        AudioPlayerDialog audioPlayerDialog = new AudioPlayerDialog(context, audios.get(position).getPath(),
                                activity, audios.get(position).getTitle(), audios.get(position).getDuration(), AppState.counter + 1);
                        audioPlayerDialog.show();
                    }

                } catch (Exception e) {
                    Toast toast = Toast.makeText(context, "Unsupported Media", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        // The adapter never flips the playing flag itself. For the icon to change, the listener
        // has to update the item and rebind the row.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (audios.get(position).isPlaying()) {
                        listener.onAction(position, 1);
                    } else {
                        listener.onAction(position, 2);
                    }
                } catch (Exception e) {
                    Toast toast = Toast.makeText(context, "Unsupported Media", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    @NonNull
    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Because the parent is null, the layout_ attributes on the item's root view are not
        // applied, and the layout manager's default params are used instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_list, null, false);
        return new AudioViewHolder(view);
    }

}
