package photo.video.maker.music.slideshow.themes.Service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Plays one song at a time with a MediaPlayer for the screens bound to it. It tells them through
 * local broadcasts when a song is loaded (LOAD_COMPLETE), when it has played to its end
 * (COMPLETED) and, while playing, where it is (RESULT, the position in ms in MESSAGE). The action
 * names are spelt as the receivers spell them.
 */
public class MediaPlaybackService extends Service {
    public static final String PREFIX = "com.example.musicplayer.MediaPlaynackService.";
    public static final String LOAD_COMPLETE = PREFIX + "LOAD_COMPLETE";
    public static final String COMPLETED = PREFIX + "COMPLETED";
    public static final String RESULT = PREFIX + "RESULT";
    public static final String MESSAGE = PREFIX + "MESSAGE";
    /** How often RESULT is sent while playing, in ms. */
    public static final int PROGRESS_INTERVAL = 100;

    public MediaPlayer player;
    public boolean prepared, startWhenPrepared;
    /** A seek asked for before the song finished loading; -1 for none. */
    public int pendingSeek = -1;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                send(new Intent(RESULT).putExtra(MESSAGE, player.getCurrentPosition()));
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public class LocalBinder extends Binder {
        public MediaPlaybackService getService() {
            return MediaPlaybackService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    public void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** Starts or resumes the loaded song; before it has loaded, it starts once loading ends. */
    public void play() {
        if (player == null) return;
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        player.start();
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void play(Uri uri, boolean isStream, String url, boolean looping, boolean startNow) {
        loadMedia(uri, isStream, url, looping, startNow);
    }

    /**
     * Loads a song in place of the current one: the file at uri, or the address url when isStream.
     * looping repeats it without end; startNow plays it as soon as it has loaded.
     */
    public void loadMedia(Uri uri, boolean isStream, String url, boolean looping, boolean startNow) {
        stop();
        player = new MediaPlayer();
        startWhenPrepared = startNow;
        player.setLooping(looping);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (pendingSeek >= 0) mp.seekTo(pendingSeek);
            pendingSeek = -1;
            send(new Intent(LOAD_COMPLETE));
            if (startWhenPrepared) play();
        });
        player.setOnCompletionListener(mp -> send(new Intent(COMPLETED)));
        player.setOnErrorListener((mp, what, extra) -> {
            Log.e("MediaPlaybackService", "playback error " + what + "/" + extra);
            stop();
            return true;
        });
        try {
            if (isStream) player.setDataSource(url);
            else player.setDataSource(getApplicationContext(), uri);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e("MediaPlaybackService", "cannot load " + (isStream ? url : uri), e);
            stop();
        }
    }

    public void pause() {
        handler.removeCallbacks(progressTask);
        if (isPlaying()) player.pause();
    }

    /** Stops and lets go of the song; play() does nothing until another is loaded. */
    public void stop() {
        handler.removeCallbacks(progressTask);
        if (player != null) player.release();
        player = null;
        prepared = false;
        pendingSeek = -1;
    }

    public void seekTo(int position) {
        if (prepared) player.seekTo(position);
        else if (player != null) pendingSeek = position;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }
}
