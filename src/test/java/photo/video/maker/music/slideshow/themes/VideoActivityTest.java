/*
 * Opens VideoActivity on three themes whose files the test server serves, then checks preview
 * playback per page, the mute and favourite toggles, page switching, and the create flow that
 * downloads a theme's zip and song and opens GalleryActivity. It also covers a missing file, a
 * closed screen and a missing network. open() stores the themes and launches the screen with them,
 * page() finds a page's view holder among the list's attached children, and assertPlays ties the
 * single player to the current page.
 */
package photo.video.maker.music.slideshow.themes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.adapters.ThemePageAdapter;
import app.database.ThemeDatabaseHelper;
import app.models.ThemeItem;
import app.utils.AppState;
import host.DeviceHost;
import photo.video.maker.music.slideshow.themes.Views.TikTokView;
import xyz.doikki.videoplayer.player.VideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * Theme id i+1 uses NAMES[i], so theme 3 is "birthday", whose files the create test expects on
     * disk.
     */
    static final String[] NAMES = {"love", "heart", "birthday"};
    /**
     * The served files on disk, compared byte for byte with what the app downloads or copies.
     */
    final File served = new File("stubs/server/files");

    /** Three themes of the server stand-in as the home hands them over, stored as its sync stores them. */
    VideoActivity open(DeviceHost host, int pos) {
        // The screen is launched directly without the splash, so the data folder it downloads into
        // must be set here first.
        AppState.dataFolderPath = new File(host.app.getExternalFilesDir(null), ".data").getPath(); // as SplashActivity sets it
        ThemeDatabaseHelper db = new ThemeDatabaseHelper(host.app);
        ArrayList<ThemeItem> themes = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            ThemeItem t = new ThemeItem();
            String url = host.server.base() + "files/" + NAMES[i];
            t.setThemeId(i + 1);
            // Theme i+1 gets i+2 replaceable images, so theme 3 has 4, the value
            // AppState.maxImages must take when it is created.
            t.setReplaceableImgCount(i + 2);
            t.setVideoUrlOnline(url + ".mp4");
            t.setThumbUrlOnline(url + ".png");
            t.setZipUrlOnline(url + ".zip");
            t.setSongUrlOnline(url + ".aac");
            // Each theme is stored as well as passed, because the favourite and download flags are
            // read back from the database by id.
            db.insertTheme(t);
            themes.add(t);
        }
        return (VideoActivity) host.launch(new Intent(host.app, VideoActivity.class)
                .putExtra("cat_list", themes).putExtra("cat_name", "Love").putExtra("theme_pos", pos));
    }

    static ThemePageAdapter.ViewHolder page(VideoActivity a, int pos) {
        for (int i = 0; i < a.recyclerView.getChildCount(); i++) {
            // Every page view carries its ViewHolder as its tag; only attached children are
            // searched, so a page that is not laid out ends in the AssertionError below.
            ThemePageAdapter.ViewHolder h = (ThemePageAdapter.ViewHolder) a.recyclerView.getChildAt(i).getTag();
            if (h.position == pos) return h;
        }
        throw new AssertionError("no page " + pos);
    }

    /** The page plays its theme's preview: the player sits in its container and has the video's URL or a copy of it. */
    void assertPlays(VideoActivity a, int pos) throws Exception {
        assertEquals(pos, a.currentPosition);
        // The screen has a single player, which must have moved into the current page's container.
        assertSame(page(a, pos).playerContainer, a.player.getParent());
        assertEquals(VideoView.STATE_PLAYING, a.player.getCurrentPlayState());
        // mUrl is read reflectively: a local path means the screen played a preloaded copy, whose
        // bytes must equal the served video; otherwise it must be the server URL itself.
        String url = ReflectionHelpers.getField(a.player, "mUrl");
        File video = new File(served, NAMES[pos] + ".mp4");
        if (!url.startsWith("http")) assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(url).toPath()));
        else assertTrue(url, url.endsWith("/files/" + video.getName()));
    }

    @Test
    public void browseTheCategoryThenCreateDownloadsOnceAndOpensTheGallery() throws Exception {
        try (DeviceHost host = new DeviceHost(true)) {
            VideoActivity a = open(host, 1);
            assertEquals(1, a.viewPager.getCurrentItem());
            assertPlays(a, 1);

            // Two clicks check that mute toggles both ways on the shared player.
            page(a, 1).muteButton.performClick();
            assertTrue(a.player.isMute());
            page(a, 1).muteButton.performClick();
            assertFalse(a.player.isMute());

            ThemeDatabaseHelper db = new ThemeDatabaseHelper(host.app);
            page(a, 1).favouriteIcon.performClick();
            // Position 1 holds theme id 2, so the favourite flag is checked for id 2; the tint
            // goes red when set and back to white when cleared.
            assertEquals(Color.parseColor("#FF4633"), page(a, 1).favouriteIcon.getImageTintList().getDefaultColor());
            assertTrue(db.isFavourite(2));
            page(a, 1).favouriteIcon.performClick();
            assertFalse(db.isFavourite(2));
            assertEquals(Color.WHITE, page(a, 1).favouriteIcon.getImageTintList().getDefaultColor());

            // After the swipe, page 1 must have lost the player and shown its thumbnail again.
            a.viewPager.setCurrentItem(2);
            host.run(1000);
            assertPlays(a, 2);
            assertEquals(0, page(a, 1).playerContainer.getChildCount());
            assertEquals(View.VISIBLE, page(a, 1).controlView.thumbView.getVisibility());

            // Create on page 2 picks theme 3, opens GalleryActivity marked as coming from "view",
            // and starts the downloads.
            page(a, 2).controlView.creationLayout.performClick();
            host.run(500);
            GalleryActivity gallery = (GalleryActivity) host.top().get();
            assertEquals("view", gallery.getIntent().getStringExtra("from"));
            assertEquals(4, AppState.maxImages);
            assertEquals(3, AppState.selectedTheme.getThemeId());
            File zip = new File(AppState.dataFolderPath, "birthday.zip"), song = new File(AppState.dataFolderPath, "birthday.aac");
            // Downloads finish on another thread, so this polls up to 100 × 50 ms = 5 s until the
            // zip is non-empty and the song has the served length.
            for (int k = 0; k < 100 && !(zip.length() > 0 && song.length() == new File(served, song.getName()).length()); k++) Thread.sleep(50);
            assertArrayEquals(Files.readAllBytes(new File(served, zip.getName()).toPath()), Files.readAllBytes(zip.toPath()));
            assertArrayEquals(Files.readAllBytes(new File(served, song.getName()).toPath()), Files.readAllBytes(song.toPath()));
            ThemeItem stored = db.getTheme(3);
            assertEquals(1, stored.getIsThemeDownloaded());
            assertEquals(zip.getPath(), stored.getZipUrlOffline());
            assertEquals(song.getPath(), stored.getSongUrlOffline());
            // The server must have counted exactly one view for theme 3 from this creation.
            assertEquals(Integer.valueOf(1), host.server.views.get(3));

            // One step destroys the finished gallery and brings the video screen back on top.
            gallery.finish();
            host.step();
            assertSame(a, host.top().get());
            // With the zip deleted but the theme still stored as downloaded, a second create must
            // go to the gallery at once with the stored offline path and fetch nothing, so the zip
            // is still absent after 500 ms.
            assertTrue(zip.delete());
            page(a, 2).controlView.creationLayout.performClick();
            Intent again = shadowOf(host.app).peekNextStartedActivity();
            assertEquals(GalleryActivity.class.getName(), again.getComponent().getClassName());
            assertEquals(zip.getPath(), AppState.selectedTheme.getZipUrlOffline());
            host.run(500);
            assertFalse(zip.exists());
        }
    }

    @Test
    public void aThemeFileTheServerDoesNotHaveLeavesTheThemeNotDownloadedAndOpensNothing() throws Exception {
        try (DeviceHost host = new DeviceHost(true)) {
            VideoActivity a = open(host, 0);
            // Theme 1's zip now points at a file the server lacks, so its download must fail.
            a.themeList.get(0).setZipUrlOnline(host.server.base() + "files/gone.zip");
            page(a, 0).controlView.creationLayout.performClick();
            host.run(500);
            assertSame(a, host.top().get());
            // A failed download must leave the theme's stored flag unset and the screen on top.
            assertFalse(new ThemeDatabaseHelper(host.app).isThemeDownloaded(1));
        }
    }

    @Test
    public void aClosedScreensPageStopsItsCountdown() throws Exception {
        try (DeviceHost host = new DeviceHost(true)) {
            VideoActivity a = open(host, 0);
            TikTokView v = page(a, 0).controlView;
            // The step after finish destroys the screen; the text is then cleared, and after 2 s
            // it must still be empty, so the page's countdown no longer writes to it.
            a.finish();
            host.step();
            v.durationView.setText("");
            host.run(2000);
            assertEquals("", v.durationView.getText().toString());
        }
    }

    @Test
    public void withoutNetworkCreateOnlyAsksForIt() throws Exception {
        try (DeviceHost host = new DeviceHost(true)) {
            VideoActivity a = open(host, 0);
            // No active network, so create must only show the toast and neither download nor open
            // anything.
            shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            page(a, 0).controlView.creationLayout.performClick();
            host.run(500);
            assertEquals("Please Turn On your Internet Connection..", ShadowToast.getTextOfLatestToast());
            assertSame(a, host.top().get());
            assertFalse(new ThemeDatabaseHelper(host.app).isThemeDownloaded(1));
            assertFalse(new File(AppState.dataFolderPath, "love.zip").exists());
        }
    }
}
