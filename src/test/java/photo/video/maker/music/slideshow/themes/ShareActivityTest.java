/*
 * Checks ShareActivity, which shows the exported video in a VideoView, shares it and returns home.
 * MediaScannerConnection is shadowed so that the scan turning the file path into a media store URI
 * completes on the main looper. Tests build the activity with a videoPath extra and tap its play
 * layout, share and home buttons.
 */
package photo.video.maker.music.slideshow.themes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareActivityTest.Scanner.class)
public class ShareActivityTest {
    /**
     * The content URI that every scan reports back; sharing must send this rather than the file
     * path.
     */
    static final Uri SCANNED = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7");

    /** The device's media scanner (Robolectric's never answers): each file comes back as a media store entry. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener l) {
            // The answer is posted rather than given inside scanFile, so a test must idle the main
            // looper before the share intent exists. Only the first path is answered.
            new Handler(Looper.getMainLooper()).post(() -> l.onScanCompleted(paths[0], SCANNED));
        }
    }

    @Test
    public void aVideoPausedByTapStaysPausedWhenTheScreenComesBackAgain() {
        // A pause and resume must restore what the user chose: playing stays playing, and a tapped
        // pause stays paused with the play button shown.
        ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("videoPath", "/sdcard/v.mp4")).setup();
        ShareActivity s = c.get();
        s.playLayout.performClick();
        c.pause().resume();
        assertTrue(s.videoView.isPlaying());
        s.playLayout.performClick();
        c.pause().resume();
        assertFalse(s.videoView.isPlaying());
        assertEquals(View.VISIBLE, s.playButton.getVisibility());
    }

    @Test
    public void playsPausedAtFirstTogglesSharesTheScannedVideoAndGoesHome() {
        String path = "/sdcard/Download/PhotoVideoMaker/Videos/Birthday Glow20261216120000.mp4";
        ShareActivity s = Robolectric.buildActivity(ShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("videoPath", path)).setup().get();
        // The VideoView is given the path from the extra unchanged.
        assertEquals(path, shadowOf(s.videoView).getVideoPath());
        // No banner (the ads stand-in finds no fill): the video area fills the space between the bar and Share
        shadowOf(Looper.getMainLooper()).idle();
        View bar = s.findViewById(R.id.bar), area = s.findViewById(R.id.root_view), share = s.findViewById(R.id.btnMore);
        assertEquals(View.GONE, s.findViewById(R.id.adView).getVisibility());
        // With the ad view gone, the video area runs from the bar's bottom to the Share button's
        // top, and the button sits at the bottom of its parent.
        assertEquals(bar.getBottom(), area.getTop());
        assertEquals(share.getTop(), area.getBottom());
        assertEquals(((View) share.getParent()).getHeight(), share.getBottom());
        // Prepared by hand with a null player, the video does not start on its own and the play
        // button stays shown.
        shadowOf(s.videoView).getOnPreparedListener().onPrepared(null);
        assertFalse(s.videoView.isPlaying());
        assertEquals(View.VISIBLE, s.playButton.getVisibility());
        s.playLayout.performClick();
        assertTrue(s.videoView.isPlaying());
        assertEquals(View.GONE, s.playButton.getVisibility());
        s.playLayout.performClick();
        assertFalse(s.videoView.isPlaying());
        assertEquals(View.VISIBLE, s.playButton.getVisibility());

        s.moreButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(s).getNextStartedActivity(), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(SCANNED, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Home goes back to MainActivity with CLEAR_TOP and finishes the share screen.
        s.homeButton.performClick();
        Intent home = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(s.isFinishing());
    }
}
