/*
 * Launches the app through its launcher intent and checks what a first and a later start leave in
 * the theme database and on the home screen, with the theme server running, stopped after one
 * sync, or absent from the start. Each test builds its own DeviceHost before calling start(), and
 * close() stops that host's server after every test. The expected counts of 4 themes, 3 songs and
 * 2 categories are what a sync from the served catalogue must store.
 */
package photo.video.maker.music.slideshow.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.database.ThemeDatabaseHelper;
import app.models.ThemeItem;
import host.DeviceHost;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Starting the app: splash, theme sync from the server stand-in, home. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    /**
     * Assigned inside each test, because whether a server runs differs per test; start() and
     * close() both read it.
     */
    private DeviceHost host;

    @After
    public void close() {
        host.close();
    }

    private MainActivity start() {
        host.launch(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        // Three seconds of device clock let the splash hand over to the home, which must be the
        // top activity for the cast below.
        host.run(3000);
        return (MainActivity) host.top().get();
    }

    /** The home lists every category and the first one's theme names, and nothing of the others. */
    private void assertHomeShows(ThemeDatabaseHelper db) {
        // The texts are every visible non-empty TextView of the top window plus the last toast, so
        // category tabs and theme names both show up here.
        List<String> texts = host.texts(), categories = db.getCategoryNames();
        assertTrue(texts.containsAll(categories));
        // A theme's name must be on screen exactly when its category is the first one, so a theme
        // of the second category fails the test if it shows; the theme name is the failure
        // message.
        for (ThemeItem t : db.getThemes())
            assertEquals(t.getThemeName(), t.getCategoryName().equals(categories.get(0)), texts.contains(t.getThemeName()));
    }

    @Test
    public void freshInstallStoresTheCatalogueAndShowsTheHome() throws Exception {
        host = new DeviceHost(true);
        ThemeDatabaseHelper db = new ThemeDatabaseHelper(start());
        assertEquals(4, db.getThemes().size());
        assertEquals(3, db.getSongs().size());
        assertEquals(2, db.getCategoryNames().size());
        assertHomeShows(db);
    }

    @Test
    public void secondStartAddsNoDuplicatesAndTakesTheServersViewCounts() throws Exception {
        host = new DeviceHost(true);
        start();
        OkHttpClient http = new OkHttpClient();
        // Two view posts for theme 3 go straight to the server, so the server's count no longer
        // matches the stored one; the second start must take the server's figure, 22 here, and
        // still add no rows.
        for (int k = 0; k < 2; k++)
            http.newCall(new Request.Builder().url(host.server.base() + "getThemeViewCount.php")
                    .post(new FormBody.Builder().add("theme_id", "3").build()).build()).execute().close();
        ThemeDatabaseHelper db = new ThemeDatabaseHelper(start());
        assertEquals(4, db.getThemes().size());
        assertEquals(3, db.getSongs().size());
        assertEquals(22, db.getTheme(3).getViewsCount());
    }

    @Test
    public void withTheServerStoppedTheHomeShowsWhatTheDatabaseHolds() throws Exception {
        host = new DeviceHost(true);
        start();
        // The server goes away only after the first sync has filled the database, so the second
        // start can only show stored data.
        host.server.stop();
        ThemeDatabaseHelper db = new ThemeDatabaseHelper(start());
        assertEquals(4, db.getThemes().size());
        assertHomeShows(db);
    }

    @Test
    public void freshInstallWithoutServerOpensAnEmptyHome() throws Exception {
        // No server on a fresh install leaves nothing to sync, so the home must have no tabs and
        // show the no_themes text.
        host = new DeviceHost(false);
        MainActivity home = start();
        assertEquals(0, home.tabLayout.getTabCount());
        assertTrue(host.texts().contains(home.getString(R.string.no_themes)));
    }
}
