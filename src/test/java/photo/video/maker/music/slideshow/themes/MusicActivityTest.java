/*
 * Drives the music picker inside a DeviceHost. Songs are written under the external Music folder
 * and registered with host.add, theme tracks are inserted through ThemeDatabaseHelper, and each
 * test then launches MusicActivity and taps rows on one of its two pager pages. The helpers follow
 * one pattern: row switches the pager and lets the host run before reading a laid-out row, click
 * lets the host run again so playback and dialogs settle, and assertReturned checks the result the
 * picker finishes with. The static MusicActivity.playbackService is read directly to see whether
 * anything is playing.
 */
package photo.video.maker.music.slideshow.themes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.database.ThemeDatabaseHelper;
import app.dialogs.AudioPlayerDialog;
import app.models.MusicTrack;
import host.DeviceHost;
import host.ThemeServer;

/** The music picker: device songs, theme music, attributions. */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
    private DeviceHost host;

    @Before
    public void open() throws Exception {
        host = new DeviceHost(false);
        // The device-song list reads shared storage, so the permission is granted before any
        // launch.
        shadowOf(host.app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // Robolectric's MediaPlayer plays any source it is told about: every song here lasts 8 s.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(8000, 0));
    }

    @After
    public void close() {
        host.close();
    }

    private MusicActivity launch() {
        return (MusicActivity) host.launch(new Intent(host.app, MusicActivity.class));
    }

    /**
     * Writes a three-byte file under Music and registers it through host.add with an artist and a
     * duration in milliseconds; the list shows that duration column, not anything read from the
     * bytes.
     */
    private File song(String name, long duration) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        ContentValues v = new ContentValues();
        v.put("artist", "Artist");
        v.put("duration", duration);
        host.add(f, v);
        return f;
    }

    /**
     * Page 0 is the device-song list and any other page is the theme-music list. The 300 ms run
     * lets the pager settle and the list lay out, because findViewHolderForAdapterPosition gives
     * null for a row that is not bound, and the call on it would then throw.
     */
    private View row(MusicActivity a, int page, int position, int id) {
        a.viewPager.setCurrentItem(page);
        host.run(300);
        RecyclerView list = a.findViewById(page == 0 ? R.id.rvSongList : R.id.rvOnlineMusic);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String text(MusicActivity a, int position) {
        return ((TextView) row(a, 0, position, R.id.tvDuration)).getText().toString();
    }

    /**
     * Tells playing from idle by the resource the row's play icon was created from, which
     * Robolectric's drawable shadow records.
     */
    private boolean showsPause(MusicActivity a, int page, int position) {
        ImageView play = (ImageView) row(a, page, position, R.id.img_play);
        return shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause;
    }

    /**
     * The 500 ms run gives posted playback work, downloads and dialogs time to finish before the
     * next assertion.
     */
    private void click(MusicActivity a, int page, int position, int id) {
        row(a, page, position, id).performClick();
        host.run(500);
    }

    /**
     * The picker hands the song back through its result: RESULT_OK with songName and songPath
     * extras, and the activity must already be finishing.
     */
    private void assertReturned(MusicActivity a, String name, String path) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(name, shadowOf(a).getResultIntent().getStringExtra("songName"));
        assertEquals(path, shadowOf(a).getResultIntent().getStringExtra("songPath"));
    }

    @Test
    public void deviceSongsPlayOneAtATimeAndTheDialogsUseButtonReturnsTheSong() throws Exception {
        // Five songs go in but only three are listed: the 4-second song and the .wav file are left
        // out.
        File first = song("first.mp3", 185000);
        song("short.mp3", 4000);
        song("wave.wav", 9000);
        song("second.mp3", 62000);
        song("third.mp3", 3725000);
        MusicActivity a = launch();
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.rvSongList)).getAdapter().getItemCount());
        // Durations show as minutes within the hour and seconds, unpadded: 185000 ms is 3 min 5 s,
        // giving 3:5; 62000 ms gives 1:2; 3725000 ms is 1 h 2 min 5 s, giving 2:5.
        assertEquals(List.of("3:5", "1:2", "2:5"), List.of(text(a, 0), text(a, 1), text(a, 2)));

        click(a, 0, 0, R.id.img_play);
        assertTrue(MusicActivity.playbackService.isPlaying());
        assertTrue(showsPause(a, 0, 0));
        assertFalse(showsPause(a, 0, 1));
        // Starting the second row must stop the first, so only one row shows the pause icon; a
        // second tap on the same row pauses it.
        click(a, 0, 1, R.id.img_play);
        assertFalse(showsPause(a, 0, 0));
        assertTrue(showsPause(a, 0, 1));
        click(a, 0, 1, R.id.img_play);
        assertFalse(MusicActivity.playbackService.isPlaying());
        assertFalse(showsPause(a, 0, 1));

        // Use on a device song first opens a dialog titled with the file name without its
        // extension, already playing; only the dialog's own button returns the song.
        click(a, 0, 0, R.id.lin_use);
        AudioPlayerDialog dialog = (AudioPlayerDialog) ShadowDialog.getLatestDialog();
        assertEquals("first", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(dialog.player.isPlaying());
        dialog.findViewById(R.id.btnUse).performClick();
        assertReturned(a, "first", first.getPath());
    }

    @Test
    public void afterRotationTheTabSwitchReachesTheRestoredFragments() throws Exception {
        song("first.mp3", 185000);
        MusicActivity a = launch();
        click(a, 0, 0, R.id.img_play);
        // Recreating the activity rebuilds the pager's fragments from saved state; the tab switch
        // must then act on the restored local-music fragment, which the field has to point at.
        a = (MusicActivity) host.top().recreate().get();
        host.run(300);
        a.viewPager.setCurrentItem(1);
        host.run(300);
        assertSame(a.localMusicFragment, a.getSupportFragmentManager().getFragments().get(0));
    }

    @Test
    public void themeTrackDownloadsOnceIntoTheDataFolderAndAMissingFileKeepsThePickerOpen() throws Exception {
        host.server = new ThemeServer(new File("stubs/server"), 0);
        ThemeDatabaseHelper db = new ThemeDatabaseHelper(host.app);
        MusicTrack t = new MusicTrack();
        t.setSongId(7);
        t.setSongName("Morning Tone");
        t.setSongUrlOnline(host.server.base() + "files/track1.mp3");
        db.insertSong(t);
        // The downloaded track goes into the hidden .data folder of the app's external files,
        // under the file name taken from its online URL.
        File data = new File(host.app.getExternalFilesDir(null), ".data"), stored = new File(data, "track1.mp3");
        data.mkdirs(); // made by the theme download before the preview opens

        MusicActivity a = launch();
        // Page 1 lists theme tracks from the database, and this one plays before anything has been
        // downloaded.
        click(a, 1, 0, R.id.img_play);
        assertTrue(MusicActivity.playbackService.isPlaying());
        assertTrue(showsPause(a, 1, 0));
        // Use downloads the file, marks song 7 as downloaded with its local path as the offline
        // URL, and returns that local path.
        click(a, 1, 0, R.id.lin_use);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/track1.mp3").toPath()), Files.readAllBytes(stored.toPath()));
        assertTrue(db.isSongDownloaded(7));
        assertEquals(stored.getPath(), db.getSong(7).getSongUrlOffline());
        assertReturned(a, "Morning Tone", stored.getPath());

        Files.write(stored.toPath(), new byte[]{9}); // a second download would overwrite this
        // Because the database now records the song as downloaded, the second Use returns the
        // stored file untouched.
        a = launch();
        click(a, 1, 0, R.id.lin_use);
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(stored.toPath()));
        assertReturned(a, "Morning Tone", stored.getPath());

        // With the record still saying downloaded but the file gone, Use shows a toast and leaves
        // the picker open.
        stored.delete();
        a = launch();
        click(a, 1, 0, R.id.lin_use);
        assertEquals("Please Select another Audio.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aThemeTrackThatFailsToDownloadIsNotRecordedAndItsDialogCloses() throws Exception {
        host.server = new ThemeServer(new File("stubs/server"), 0);
        ThemeDatabaseHelper db = new ThemeDatabaseHelper(host.app);
        MusicTrack t = new MusicTrack();
        t.setSongId(8);
        t.setSongName("Gone");
        // The URL points at a file the download does not succeed on.
        t.setSongUrlOnline(host.server.base() + "files/none.mp3");
        db.insertSong(t);
        new File(host.app.getExternalFilesDir(null), ".data").mkdirs();

        MusicActivity a = launch();
        // The dialog shown for the download must close on failure, no downloaded flag is written,
        // and the picker stays open.
        click(a, 1, 0, R.id.lin_use);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(db.isSongDownloaded(8));
        assertFalse(a.isFinishing());
    }

    @Test
    public void attributionsListEachSongsCreditFromTheDatabase() {
        ThemeDatabaseHelper db = new ThemeDatabaseHelper(host.app);
        // Tracks 1 and 2 carry only an attribution title and credit, which is all the attributions
        // screen needs.
        for (int k = 1; k <= 2; k++) {
            MusicTrack t = new MusicTrack();
            t.setSongId(k);
            t.setAttributionTitle("Title " + k);
            t.setAttribution("Credit " + k);
            db.insertSong(t);
        }
        // The attributions entry opens AttributionActivity, which must show every stored title and
        // credit.
        launch().findViewById(R.id.lin_attrib).performClick();
        host.run(500);
        assertTrue(host.top().get() instanceof AttributionActivity);
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Title 1", "Credit 1", "Title 2", "Credit 2")));
    }
}
