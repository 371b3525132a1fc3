/*
 * Checks MediaPlaybackService directly. onBind's LocalBinder gives the instance, and a local
 * broadcast receiver collects every LOAD_COMPLETE, COMPLETED and RESULT intent into heard. run
 * advances the main looper's clock so that Robolectric's media player prepares, plays and
 * completes. Both sources last 8 s and take 50 ms to prepare.
 */
package photo.video.maker.music.slideshow.themes.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the preview and the music lists rely on: loading, starting later, seeking early, the broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Uri song = Uri.fromFile(new File("/sdcard/Music/song.mp3"));
    private final List<Intent> heard = new ArrayList<>();
    private MediaPlaybackService service;

    @Before
    public void bind() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, song), new ShadowMediaPlayer.MediaInfo(8000, 50));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/t.mp3"), new ShadowMediaPlayer.MediaInfo(8000, 50));
        IntentFilter filter = new IntentFilter();
        // The action names use the service's prefix spelled exactly as the service sends it.
        for (String a : new String[]{"LOAD_COMPLETE", "COMPLETED", "RESULT"})
            filter.addAction("com.example.musicplayer.MediaPlaynackService." + a);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                heard.add(i);
            }
        }, filter);
        service = ((MediaPlaybackService.LocalBinder) Robolectric.buildService(MediaPlaybackService.class).create().get()
                .onBind(new Intent())).getService();
    }

    private void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Keeps only the part after the last dot, for example RESULT.
     */
    private List<String> actions() {
        List<String> out = new ArrayList<>();
        for (Intent i : heard) out.add(i.getAction().substring(i.getAction().lastIndexOf('.') + 1));
        return out;
    }

    @Test
    public void loadedSongWaitsForPlayKeepsAnEarlySeekReportsItsPositionAndLoops() {
        // Loading alone does not start playback, and a seek sent before preparation finishes must
        // still hold once play begins.
        service.loadMedia(song, false, "", true, false);
        service.seekTo(3000);
        run(500);
        assertEquals(List.of("LOAD_COMPLETE"), actions());
        assertFalse(service.isPlaying());

        service.play();
        run(1000);
        assertTrue(service.isPlaying());
        Intent last = heard.get(heard.size() - 1);
        assertEquals("com.example.musicplayer.MediaPlaynackService.RESULT", last.getAction());
        int position = last.getIntExtra("com.example.musicplayer.MediaPlaynackService.MESSAGE", 0);
        // Starting from the kept 3000 ms and playing for about 1000 ms, the last reported position
        // must lie between 3900 and 4000.
        assertTrue("position " + position, position >= 3900 && position <= 4000);

        run(10000); // past the end: a looping song goes on
        assertTrue(service.isPlaying());
        assertFalse(actions().contains("COMPLETED"));
        // Once paused, no further broadcasts arrive, so the position reports stop along with
        // playback.
        service.pause();
        heard.clear();
        run(1000);
        assertEquals(List.of(), actions());
    }

    @Test
    public void streamPlaysAtOnceEndsWithCompletedAndStopOrABadSourceLeavesNothingToPlay() {
        // This play overload takes a URL and starts at once, with no separate play call.
        service.play(null, true, "http://127.0.0.1/t.mp3", false, true);
        run(500);
        assertTrue(service.isPlaying());
        assertEquals(DataSource.toDataSource("http://127.0.0.1/t.mp3"), shadowOf(service.player).getDataSource());
        // After its 8 s length this stream ends, and it does not loop: the last broadcast is
        // COMPLETED.
        run(8000);
        assertFalse(service.isPlaying());
        assertEquals("COMPLETED", actions().get(actions().size() - 1));

        // After stop, play alone has nothing prepared to start.
        service.stop();
        service.play();
        run(500);
        assertFalse(service.isPlaying());

        // A source whose loading throws must leave the service not playing, without the calls
        // themselves failing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, song), new IOException("unreadable"));
        service.loadMedia(song, false, "", true, true);
        service.play();
        run(500);
        assertFalse(service.isPlaying());
    }
}
