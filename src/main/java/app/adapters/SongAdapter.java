/*
 * Lists music tracks and plays the chosen one through MusicActivity, downloading it first when the
 * database has no local copy. A row tap stops current playback, marks only that track as playing
 * and stores its id in playingSongId. It then either gives the saved offline path to
 * MusicActivity.selectSong or starts SongDownloadTask. The task shows a dialog in onPreExecute and
 * copies the file into a .data folder under the app's external files directory on a background
 * thread. In onPostExecute it dismisses the dialog, records the path against playingSongId and
 * selects the song. The play button only reports action 1 or 2 to SongActionListener.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import app.database.ThemeDatabaseHelper;
import app.models.DownloadInfo;
import app.models.MusicTrack;
import photo.video.maker.music.slideshow.themes.MusicActivity;
import photo.video.maker.music.slideshow.themes.R;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

    public List<MusicTrack> songs;
    public SongActionListener listener;
    /**
     * Set on each row tap and read by SongDownloadTask.onPostExecute, which stores the download
     * under whatever id it holds at that moment.
     */
    public int playingSongId;
    public Activity activity;
    public Context context;
    public ThemeDatabaseHelper database;
    /**
     * Shared by the download task: onPreExecute creates and shows a new dialog, and onPostExecute
     * dismisses it.
     */
    public Dialog progressDialog;

    public SongAdapter(Context context, List<MusicTrack> songs, SongActionListener listener, Activity activity) {
        this.songs = songs;
        this.context = context;
        this.listener = listener;
        this.activity = activity;
        database = new ThemeDatabaseHelper(context);
        database.getDatabase();
    }

    public interface SongActionListener {
        void onAction(int position, int action);
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText, durationText, artistText;
        public LinearLayout container;
        public ImageView playButton;

        public SongViewHolder(View itemView) {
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
        return songs.size();
    }

    /**
     * Returns false when there is no active network at all, and true while the active one is
     * connected or still connecting.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForColorStateLists"})
    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.nameText.setText(songs.get(position).getSongName());
        // Song rows hide the duration field, and the artist field shows the attribution title
        // instead.
        holder.durationText.setVisibility(View.GONE);
        holder.artistText.setText(songs.get(position).getAttributionTitle());

        if (songs.get(position).isPlaying()) {
            holder.playButton.setImageResource(R.drawable.ic_pause);
        } else {
            holder.playButton.setImageResource(R.drawable.ic_play);
        }
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (songs.get(position).isPlaying()) {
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

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is only stopped when the service reports that it is playing.
                if (MusicActivity.playbackService.isPlaying()) {
                    MusicActivity.stopPlayback();
                }
                playingSongId = songs.get(position).getSongId();
                // This is set before notifyDataSetChanged so the rebind shows the pause icon on
                // this row only.
                for (MusicTrack track : songs) {
                    track.setPlaying(false);
                }
                songs.get(position).setPlaying(true);
                notifyDataSetChanged();

                // For example, tapping a track with id 42 that is recorded as downloaded plays its
                // stored offline path at once. Otherwise the track is downloaded when a network is
                // up, and a toast is shown when none is.
                if (database.isSongDownloaded(playingSongId)) {
                    MusicTrack song = database.getSong(playingSongId);
                    MusicActivity.selectSong(song.getSongName(), song.getSongUrlOffline(), "");
                } else {
                    if (isNetworkConnected()) {
                        // The arguments are the URL and then the name. doInBackground fetches
                        // every argument except the last, so here it fetches only the URL.
                        new SongDownloadTask().execute(songs.get(position).getSongUrlOnline(), songs.get(position).getSongName());
                    } else {
                        Toast toast = Toast.makeText(context, "Please Turn On your Internet Connection..", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_list, null, false);
        return new SongViewHolder(view);
    }

    public class SongDownloadTask extends AsyncTask<String, String, String> {

        public String songName;
        /**
         * Cleared in onPreExecute, filled on the background thread, and read at index 0 in
         * onPostExecute.
         */
        public ArrayList<String> localPaths = new ArrayList<>();

        @Override
        public String doInBackground(String... f_url) {
            int count;
            try {
                // The second argument is the song name, kept for onPostExecute.
                songName = (f_url[1]);
                // The last argument is the name, so it is skipped. With two arguments the loop
                // runs once, for index 0.
                for (int i = 0; i < f_url.length - 1; i++) {
                    URL url = new URL(f_url[i]);
                    URLConnection conection = url.openConnection();
                    conection.connect();

                    // The file name is everything after the last slash, so a URL ending in
                    // /tracks/song.mp3 gives song.mp3. A string with no slash is used whole,
                    // because lastIndexOf returns -1.
                    String downloadedFilename = f_url[i].substring(f_url[i].lastIndexOf('/') + 1);
                    // For song.mp3 this is the external files directory followed by
                    // /.data/song.mp3.
                    String completePath = context.getExternalFilesDir(null) + "/.data" + File.separator + downloadedFilename;
                    // Input stream to read file, output stream to write file. Both are closed
                    // when the copy ends, also when it fails.
                    try (InputStream input = new BufferedInputStream(url.openStream());
                         OutputStream output = new FileOutputStream(context.getExternalFilesDir(null) + "/.data" + File.separator + downloadedFilename)) {
                        // The path is listed before any bytes are copied. If the copy then throws,
                        // the catch returns an error text and onPostExecute stores nothing.
                        localPaths.add(completePath);
                        byte data[] = new byte[1024];

                        // read fills up to 1024 bytes and returns -1 at end of stream. Only the
                        // count actually read is written.
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }

                        output.flush();
                    }
                }
            } catch (Exception e) {
                // The failure goes to onPostExecute, which then records and plays nothing.
                e.printStackTrace();
                // The exception's text is the result; a null result means every file was saved.
                return String.valueOf(e);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        public void onPostExecute(String result) {
            System.out.println("Downloaded");
            // The dialog is dismissed before the result is checked, so it also closes when the
            // download fails.
            progressDialog.dismiss();
            // A non-null result is a failed download.
            if (result != null) {
                return;
            }
            DownloadInfo download = new DownloadInfo();
            // Status 1 and the first saved path are stored against the id in playingSongId.
            download.setSongUrlOffline(localPaths.get(0));
            download.setIsDownloaded(1);

            database.updateSong(playingSongId, download);
            // The song plays from the local file just saved, under the name taken from the task's
            // arguments.
            MusicActivity.selectSong(songName, localPaths.get(0), "");
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            System.out.println("Starting download");
            progressDialog = new Dialog(context);
            progressDialog.setContentView(R.layout.downloading_dialog);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // With these two settings neither the back button nor a touch outside closes the
            // dialog; only onPostExecute does.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.show();
            // Starting from an empty list makes index 0 this run's first saved file.
            localPaths.clear();
        }
    }

}
