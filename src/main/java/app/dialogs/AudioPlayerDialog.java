/*
 * Opens a dialog that prepares a MediaPlayer on a file path, starts playing at once and mirrors
 * the playback position into a seek bar and a time label. A main-thread Runnable refreshes the
 * display every 200 ms while the player runs and stops reposting itself once it pauses or
 * finishes. Every dismissal, including the one after a failed prepare, passes through the dismiss
 * listener, which stops the refresh and releases the player.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import photo.video.maker.music.slideshow.themes.MusicActivity;
import photo.video.maker.music.slideshow.themes.R;

/**
 * Plays one local song, with play/pause and a progress bar that can be dragged. "Use" picks the
 * song through MusicActivity.selectSong. The player is let go when the dialog closes.
 */
public class AudioPlayerDialog extends Dialog {

    public String path, title, duration;
    public MediaPlayer player;
    public ImageView playButton;
    public SeekBar seekBar;
    public TextView timeText;
    /**
     * Bound to the main looper so the runnable can update the seek bar and label.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Guards against runs after release has set the player to null.
            if (player == null) return;
            seekBar.setProgress(player.getCurrentPosition());
            timeText.setText(formatTime(player.getCurrentPosition()) + " / " + duration);
            // Reposts only while playing, so a pause or finished track ends the loop after one
            // last update.
            if (player.isPlaying()) handler.postDelayed(this, 200);
        }
    };

    public AudioPlayerDialog(Context context, String path, Activity activity, String title, String duration, int number) {
        super(context);
        this.path = path;
        this.title = title;
        this.duration = duration;
    }

    /** Minutes:seconds without padding, as the song list shows durations. */
    public static String formatTime(int ms) {
        // Example: 754000 ms gives 754000 / 60000 = 12 minutes and 754 % 60 = 34 seconds, so
        // "12:34".
        return (ms / 60000) + ":" + (ms / 1000 % 60);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_audio_player);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        playButton = findViewById(R.id.img_play);
        seekBar = findViewById(R.id.seekBar);
        timeText = findViewById(R.id.tvTime);
        Button useButton = findViewById(R.id.btnUse);
        // Set before prepare so that the dismiss on failure, as well as any later close, releases
        // the player.
        setOnDismissListener(d -> release());

        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            release();
            Toast toast = Toast.makeText(getContext(), "Unsupported Media", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            dismiss();
            return;
        }
        // Max is the track length in milliseconds, so progress values and seekTo positions share
        // one unit.
        seekBar.setMax(player.getDuration());
        player.setOnCompletionListener(mp -> {
            playButton.setImageResource(R.drawable.ic_play);
            mp.seekTo(0);
            // Runs the update once to show the rewound position; the player is no longer playing,
            // so it does not repost.
            progressTask.run();
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek; progress set by the refresh task arrives with fromUser
                // false and is ignored.
                if (fromUser && player != null) player.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        playButton.setOnClickListener(v -> {
            if (player.isPlaying()) pause();
            else start();
        });
        useButton.setOnClickListener(v -> {
            // Dismissing first triggers the release before the song's title and path are handed to
            // MusicActivity.
            dismiss();
            MusicActivity.selectSong(title, path, "");
        });
        start();
    }

    public void start() {
        player.start();
        playButton.setImageResource(R.drawable.ic_pause);
        // Removed before posting so repeated starts never leave two refresh loops running
        // together.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void pause() {
        player.pause();
        playButton.setImageResource(R.drawable.ic_play);
        progressTask.run();
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        if (player != null) player.release();
        // Nulling the field makes the refresh task and a repeated release both skip the player.
        player = null;
    }
}
