/*
 * Loads MP3 tracks longer than five seconds from the media store into a vertical list, with each
 * duration turned into text. The adapter reports taps to onAction, which drives
 * MusicActivity.playbackService and updates the playing flags the adapter shows. selectedPosition
 * remembers the last row acted on, so refresh can clear its flag later. Each action also marks
 * local music active and theme music inactive in AppState.
 */
package app.creations;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AudioAdapter;

import app.models.AudioItem;

import app.utils.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import photo.video.maker.music.slideshow.themes.MusicActivity;
import photo.video.maker.music.slideshow.themes.R;

/**
 * Lists MP3 music from the media store and plays or pauses it through MusicActivity.playbackService.
 */
public class LocalMusicFragment extends Fragment implements AudioAdapter.AudioActionListener {
    /**
     * Days, hours and minutes are subtracted in turn, but only minutes and seconds are appended,
     * with no zero padding. 65,000 ms gives "1:5", and 3,725,000 ms (1 h 2 min 5 s) gives "2:5".
     * Zero gives "0:0", and a negative value throws IllegalArgumentException.
     */
    public String formatDuration(long duration) {
        if (duration < 0)
            throw new IllegalArgumentException("Duration must be greater than zero!");

        long days = TimeUnit.MILLISECONDS.toDays(duration);
        duration -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        duration -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);

        StringBuilder sb = new StringBuilder(64);
        sb.append(minutes);
        sb.append(":");
        sb.append(seconds);

        return (sb.toString());
    }

    public Context context;
    public Activity activity;
    public RecyclerView recyclerView;
    public List<AudioItem> songs = new ArrayList<>();
    public AudioAdapter adapter;
    public int selectedPosition;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_music, container, false);
        context = getActivity();
        activity = getActivity();
        recyclerView = view.findViewById(R.id.rvSongList);
        // The old list is emptied, then the field is replaced by a fresh list, which the new
        // adapter receives.
        songs.clear();
        songs = loadSongs();
        adapter = new AudioAdapter(getActivity(), songs, this, getActivity());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        return view;
    }

    public List<AudioItem> loadSongs() {
        List<AudioItem> items = new ArrayList<>();
        Cursor cursor = null;
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION
        };
        // Keeps rows flagged as music with MIME type audio/mpeg and a duration over 5000 ms. No
        // sort order is given.
        String condition = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.MIME_TYPE + " LIKE 'audio/mpeg' AND " + MediaStore.Audio.Media.DURATION + " > 5000";
        // managedQuery leaves the cursor to the activity to manage. Columns are read below by
        // their position in projection: 0 id, 1 artist, 2 title, 3 file path, 4 display name, 5
        // duration.
        cursor = getActivity().managedQuery(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                condition, null, null);
        while (cursor.moveToNext()) {
            // A row that throws, for example one whose duration cannot be parsed as a long, is
            // skipped, and the remaining rows still load.
            try {

                AudioItem item = new AudioItem(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4), formatDuration(Long.parseLong(cursor.getString(5))), false);
                items.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    /**
     * Clears the playing flag of the last row acted on. An index outside the list, as with an
     * empty list, is caught and printed. The adapter is null until onCreateView has run, so the
     * redraw is skipped then.
     */
    public void refresh() {
        if (songs != null) {
            try {
                songs.get(selectedPosition).setPlaying(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAction(int position, int action) {
        selectedPosition = position;
        AppState.localMusicActive = true;
        AppState.themeMusicActive = false;
        // Action 1 pauses the service and clears that row's flag. Any other action plays the file
        // at that row's path, and selectSong makes it the only row marked playing.
        if (action == 1) {
            MusicActivity.playbackService.pause();
            songs.get(position).setPlaying(false);
            adapter.notifyDataSetChanged();
        } else {
            Uri audioUri = Uri.fromFile(new File(songs.get(position).getPath()));
            MusicActivity.playbackService.play(audioUri, false, "", false, true);
            selectSong(position);
        }
    }

    public void selectSong(int position) {
        for (int i = 0; i < songs.size(); i++) {
            if (position == i) {
                songs.get(i).setPlaying(true);
            } else {
                songs.get(i).setPlaying(false);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
