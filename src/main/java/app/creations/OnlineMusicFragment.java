/*
 * Shows the song list loaded through ThemeDatabaseHelper and drives the shared playback service
 * held by MusicActivity from row actions. onCreateView stops any current playback, loads the songs
 * and binds a SongAdapter that reports row actions to onAction. onAction either stops playback or
 * streams the row's online URL and marks that row through highlightPlaying. playingPosition holds
 * the last started row, so the receiver registered in onResume and removed in onPause can reapply
 * the highlight when the service broadcasts. resetPlayingState clears the playing flag of the last
 * row acted on.
 */
package app.creations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.models.MusicTrack;

import java.util.ArrayList;

import app.database.ThemeDatabaseHelper;
import app.adapters.SongAdapter;
import app.utils.AppState;

import photo.video.maker.music.slideshow.themes.MusicActivity;
import photo.video.maker.music.slideshow.themes.R;
import photo.video.maker.music.slideshow.themes.Service.MediaPlaybackService;

public class OnlineMusicFragment extends Fragment implements SongAdapter.SongActionListener{

    public RecyclerView musicRecyclerView;

    public SongAdapter adapter;

    public ArrayList<MusicTrack> musicTracks = new ArrayList<>();

    public ThemeDatabaseHelper musicLoader;

    public BroadcastReceiver playbackReceiver;

    /**
     * -1 means nothing has been started; highlightPlaying(-1) clears every row, since no index
     * matches.
     */
    public int playingPosition = -1;
    /**
     * Last row passed to onAction, whether stopped or started; resetPlayingState uses it.
     */
    public int selectedPosition=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_online_music, container, false);
        musicLoader = new ThemeDatabaseHelper(getActivity());
        musicLoader.getDatabase();
        playbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both broadcast actions lead here and re-mark the last started row as the only
                // one playing.
                highlightPlaying(playingPosition);
            }
        };
        musicTracks.clear();
        // The service is a static field of MusicActivity and may be null; when present it is
        // stopped, so no earlier track keeps playing while this list opens.
        final MediaPlaybackService playbackService = MusicActivity.playbackService;
        if (playbackService != null) {
            playbackService.stop();}


        musicRecyclerView = rootView.findViewById(R.id.rvOnlineMusic);

        // Replaces the list built at field initialisation, so the clear above only affects the old
        // list.
        musicTracks = musicLoader.getSongs();
        // The adapter is only built while attached to an activity; otherwise it stays null.
        if (getActivity() != null) {
            adapter = new SongAdapter(getActivity(), musicTracks, this,getActivity());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            musicRecyclerView.setLayoutManager(linearLayoutManager);
            musicRecyclerView.setAdapter(adapter);
        }
        return rootView;
    }


    @Override
    public void onAction(final int position, int action) {
      // Marks theme music, not local music, as the active source in the shared AppState.
      AppState.localMusicActive=false;
      AppState.themeMusicActive=true;

        selectedPosition=position;

        // Action 1 stops playback; any other value starts the row's track.
        if(action==1)
        {

            MusicActivity.playbackService.stop();
            musicTracks.get(position).setPlaying(false);
            adapter.notifyDataSetChanged();

        }
        else {
            playingPosition = position;
            // Streams the track's online URL through the shared service, then highlights this row
            // alone.
            MusicActivity.playbackService.play(null, true, musicTracks.get(position).getSongUrlOnline(), false, true);
            highlightPlaying(position);
        }



    }

    public void resetPlayingState() {
        if (musicTracks != null) {
            // The catch covers a selectedPosition that is out of range for the current list, such
            // as 0 on an empty list.
            try {

                musicTracks.get(selectedPosition).setPlaying(false);
            }
            catch (Exception e)
            { e.printStackTrace();
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void highlightPlaying(int position) {
        for (int i = 0; i < musicTracks.size(); i++) {
            if (position == i) {
                musicTracks.get(i).setPlaying(true);

            } else {
                musicTracks.get(i).setPlaying(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume, so broadcasts reach this
        // fragment only while it is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playbackReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.musicplayer.MediaPlaynackService.LOAD_COMPLETE");
        filter.addAction("com.example.musicplayer.MediaPlaynackService.COMPLETED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playbackReceiver, filter);

        super.onResume();
    }
}
