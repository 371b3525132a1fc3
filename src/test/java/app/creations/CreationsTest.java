/*
 * Robolectric tests of CreationsActivity and ThemeDatabaseHelper. The videos tab is tested with
 * empty files placed in the Downloads folder: listing them, opening ShareActivity, and
 * multi-selecting and deleting behind a confirm dialog. The favourites tab gets theme rows whose
 * files a local ThemeServer serves from stubs/server; its tests check thumbnail loading, the
 * download that opens GalleryActivity, unfavouriting, and a failed download. The remaining tests
 * cover the empty state and the helper's handling of missing rows. Background work is waited out
 * by idling the main looper, either in await or after DeviceHost.waitForBackground.
 */
package app.creations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.database.ThemeDatabaseHelper;
import app.models.ThemeItem;
import app.utils.AppState;
import host.DeviceHost;
import host.ThemeServer;
import photo.video.maker.music.slideshow.themes.CreationsActivity;
import photo.video.maker.music.slideshow.themes.GalleryActivity;
import photo.video.maker.music.slideshow.themes.R;
import photo.video.maker.music.slideshow.themes.ShareActivity;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    /**
     * Polls up to 200 times with 25 ms pauses, about five seconds, idling the main looper each
     * time so posted callbacks run. It never fails by itself; the assertions after it fail if done
     * never became true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so the RecyclerView has laid out its rows; findViewHolderForAdapterPosition
     * returns null for a row that is not laid out, and this then throws.
     */
    private static View item(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsOpensAndDeletesVideos() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PhotoVideoMaker/Videos");
        folder.mkdirs();
        File[] files = {new File(folder, "a.mp4"), new File(folder, "b.mp4"), new File(folder, "c.mp4")};
        for (File f : files) f.createNewFile();
        // setup() takes the activity through create, start and resume, so the list is loaded
        // before the first assertion.
        CreationsActivity activity = Robolectric.buildActivity(CreationsActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rvAlbumList);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getAdapter().getItemCount());

        item(grid, 0).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Kept so that step 804 can check that the first row's file is among those deleted.
        String opened = share.getStringExtra("videoPath");

        // The long click starts selection with row 0, and the click on row 1 adds it, hence a
        // count of 2.
        item(grid, 0).performLongClick();
        item(grid, 1).performClick();
        TextView count = activity.findViewById(R.id.txt_delete_count);
        assertEquals("DELETE (2)", count.getText().toString());
        activity.findViewById(R.id.linMultipleDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Declining must leave all three files on disk.
        dialog.findViewById(R.id.btnNo).performClick();
        assertEquals(3, folder.listFiles().length);

        activity.findViewById(R.id.linMultipleDelete).performClick();
        // Confirming deletes the two selected files, leaving one file and one row.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, folder.listFiles().length);
        assertFalse(new File(opened).exists());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void emptyFolderOffersCreateWhichLeaves() {
        CreationsActivity activity = Robolectric.buildActivity(CreationsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoVideoLayout).getVisibility());
        activity.findViewById(R.id.llBtnCreateVideo).performClick();
        // Asserts that the create button finishes this screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouriteDownloadsThemeOpensGalleryAndUnfavourites() throws Exception {
        ThemeServer server = new ThemeServer(new File("stubs/server"), 0);
        try {
            ThemeDatabaseHelper db = new ThemeDatabaseHelper(RuntimeEnvironment.getApplication());
            // The replaceable image count is id + 2, so theme 2 has 4, which step 847 expects in
            // AppState.maxImages once theme 2 is opened.
            for (int id = 1; id <= 2; id++) {
                ThemeItem theme = new ThemeItem();
                theme.setThemeId(id);
                theme.setThemeName("Theme " + id);
                theme.setReplaceableImgCount(id + 2);
                theme.setZipUrlOnline(server.base() + "files/love.zip");
                theme.setSongUrlOnline(server.base() + "files/love.aac");
                theme.setThumbUrlOnline(server.base() + "files/love.png");
                db.insertTheme(theme);
                db.addFavourite(id);
            }
            AppState.dataFolderPath = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), ".data").getAbsolutePath();
            CreationsActivity activity = Robolectric.buildActivity(CreationsActivity.class).setup().get();
            ((ViewPager) activity.findViewById(R.id.vpCreations)).setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = activity.findViewById(R.id.rvFavourite);
            assertEquals(2, list.getAdapter().getItemCount());
            ImageView picture = item(list, 0).findViewById(R.id.ivAlbumItem);
            // Waits for the thumbnail served by ThemeServer to load into the first row.
            await(() -> picture.getDrawable() != null);
            assertTrue(picture.getHeight() > 0 && picture.getDrawable() != null);

            item(list, 1).findViewById(R.id.ivAlbumItem).performClick();
            // Waits for both stored flags, the download and a non-empty song file in
            // dataFolderPath.
            await(() -> db.isThemeDownloaded(2) && new File(AppState.dataFolderPath, "love.aac").length() > 0);
            ThemeItem stored = db.getTheme(2);
            assertTrue(new File(stored.getZipUrlOffline()).length() > 0);
            assertEquals(new File(AppState.dataFolderPath, "love.aac").getPath(), stored.getSongUrlOffline());
            assertEquals(4, AppState.maxImages);
            Intent gallery = shadowOf(activity).getNextStartedActivity();
            assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
            assertEquals("view", gallery.getStringExtra("from"));

            // Unfavouriting removes the row from the list and the favourite from the database.
            item(list, 0).findViewById(R.id.rlUnFavourite).performClick();
            assertEquals(1, list.getAdapter().getItemCount());
            assertFalse(db.isFavourite(1));
        } finally {
            server.stop();
        }
    }

    @Test
    public void favouritesKeepOneEntryEachAndAFailedDownloadIsNotStored() throws Exception {
        ThemeServer server = new ThemeServer(new File("stubs/server"), 0);
        try {
            ThemeDatabaseHelper db = new ThemeDatabaseHelper(RuntimeEnvironment.getApplication());
            for (int id = 1; id <= 2; id++) {
                ThemeItem theme = new ThemeItem();
                theme.setThemeId(id);
                // Theme 2 points at none.zip, whose download the test expects not to be stored;
                // neither theme has a song URL.
                theme.setZipUrlOnline(server.base() + (id == 1 ? "files/love.zip" : "files/none.zip"));
                theme.setSongUrlOnline("");
                db.insertTheme(theme);
                db.addFavourite(id);
            }
            // With no folder set, the download is expected to go to .data under the external files
            // directory (step 888).
            AppState.dataFolderPath = null;
            CreationsActivity activity = Robolectric.buildActivity(CreationsActivity.class).setup().get();
            ((ViewPager) activity.findViewById(R.id.vpCreations)).setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            FragmentManager fragments = activity.getSupportFragmentManager();
            Fragment favourites = fragments.getFragments().get(1);
            // Detaching and reattaching rebuilds the favourites view; the count of 2 afterwards
            // shows the list does not pick up duplicate rows.
            fragments.beginTransaction().detach(favourites).commitNow();
            fragments.beginTransaction().attach(favourites).commitNow();
            RecyclerView list = activity.findViewById(R.id.rvFavourite);
            assertEquals(2, list.getAdapter().getItemCount());

            item(list, 0).findViewById(R.id.ivAlbumItem).performClick();
            item(list, 1).findViewById(R.id.ivAlbumItem).performClick();
            // Lets both downloads finish before the database and files are checked.
            DeviceHost.waitForBackground();
            shadowOf(Looper.getMainLooper()).idle();
            File zip = new File(activity.getExternalFilesDir(null), ".data/love.zip");
            assertEquals(zip.getPath(), db.getTheme(1).getZipUrlOffline());
            assertTrue(zip.length() > 0);
            assertFalse(db.isThemeDownloaded(2));
            assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Exactly one GalleryActivity start, for theme 1; the failed theme 2 opens nothing.
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void databaseGivesNullForMissingRowsAndAFreshHelperRemovesFavourites() {
        ThemeDatabaseHelper db = new ThemeDatabaseHelper(RuntimeEnvironment.getApplication());
        // A favourite is added for id 3, which has no theme row.
        db.addFavourite(3);
        assertNull(db.getTheme(3));
        assertNull(db.getSong(3));
        // A second helper sees the favourite added through the first and removes it, and the first
        // helper then reports it gone.
        assertTrue(new ThemeDatabaseHelper(RuntimeEnvironment.getApplication()).removeFavourite(3));
        assertFalse(db.isFavourite(3));
    }
}
