/*
 * Exercises the theme preview and export screen with a three-slide sticker theme placed in
 * AppState, a local ThemeServer for the theme JSON, a bound MediaPlaybackService, and
 * Robolectric's codec, extractor and media player shadows. setUp fills the shared static AppState
 * before any test opens the screen, because PreviewActivity reads the theme, the slides and the
 * music paths from there. open waits until the Lottie composition has loaded and the view is
 * attached. export then drives the watermark dialog through to the share screen, while the fake
 * encoder records one entry per frame in frames. waitFor interleaves real sleeps, so background
 * work can run, with short steps of the main looper.
 */
package photo.video.maker.music.slideshow.themes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import app.models.SlideItem;
import app.models.ThemeItem;
import app.utils.AppState;
import host.ThemeServer;
import photo.video.maker.music.slideshow.themes.Service.MediaPlaybackService;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    static final File FILES = new File("stubs/server/files");
    static final String STICKER = "Sticker/DefaultSticker/default.png", TRACK = new File(FILES, "track1.mp3").getAbsolutePath();
    /**
     * Frames reach the encoder as YUV 4:2:0: W*H luma bytes followed by two quarter-size chroma
     * planes, 720*1280*3/2 = 1382400 bytes in all. MARK indexes luma row 1180, column 600.
     */
    static final int W = 720, H = 1280, MARK = 1180 * W + 600; // a pixel under the watermark's mark
    final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /** The encoder's input: each frame's size and its luma under the mark. */
    final List<int[]> frames = new CopyOnWriteArrayList<>();
    ThemeServer server;
    ActivityController<PreviewActivity> controller;
    MediaPlaybackService service;
    File song;

    @Before
    public void setUp() throws Exception {
        // Serves stubs/server so that jsonUrlOnline below can be fetched over HTTP.
        server = new ThemeServer(new File("stubs/server"), 0);
        File dir = tmp.newFolder("data");
        // The 3-slide sticker theme as VideoActivity leaves it: zip and song downloaded, JSON online
        ThemeItem t = AppState.selectedTheme = new ThemeItem();
        t.themeName = "Birthday Glow";
        t.duration = 3;
        t.isStSupport = 1;
        t.replaceStImg = "sticker.png";
        t.noReplaceableImg = "bar.png";
        t.jsonUrlOnline = server.base() + "files/birthday.json";
        // The zip and the song are copied into the temporary folder, and the theme's offline paths
        // point at these copies.
        for (String f : new String[]{"birthday.zip", "birthday.aac"})
            Files.copy(new File(FILES, f).toPath(), new File(dir, f).toPath());
        t.zipUrlOffline = dir + "/birthday.zip";
        t.songUrlOffline = (song = new File(dir, "birthday.aac")).getPath();
        // AppState is static and outlives a single test in the JVM, so the slide list is cleared
        // before the three 720x1280 slides are added; a fresh ARGB_8888 bitmap is all zero, so
        // every slide is transparent black.
        AppState.croppedImages.clear();
        for (int k = 0; k < 3; k++)
            AppState.croppedImages.add(new SlideItem(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888), false, "p" + k));
        // An empty selectedMusicPath means no chosen song, so the theme's own song is used; any
        // trimming writes to trimmedAudioPath.
        AppState.selectedMusicPath = "";
        AppState.trimmedAudioPath = new File(dir, "trimmed.aac").getPath();
        AppState.videoFolderPath = null;

        ShadowChoreographer.setPaused(true); // animation frames only when the clock moves, so idle() ends
        // The activity's bindService is answered with this service's own binder, so tests query
        // and pause the same instance the screen drives.
        service = Robolectric.setupService(MediaPlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MediaPlaybackService.class),
                new ComponentName(app, MediaPlaybackService.class), service.onBind(null));
        // Every media player source reports a 3 s length, matching the theme's duration of 3.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Each input buffer holds one full YUV frame. The callback records the frame's size and
        // the luma byte at MARK, then emits one output byte, which is why the exported file holds
        // one byte per frame before the audio.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(W * H * 3 / 2, 4, (in, out) -> {
            if (in.hasRemaining()) {
                frames.add(new int[]{in.remaining(), in.get(in.position() + MARK) & 0xff});
                out.put((byte) 1);
            }
        }));
        // The extractor returns the song's own bytes as its audio samples, so the muxed output can
        // be checked to end with the song.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), Files.readAllBytes(song.toPath()));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Runs up to 600 rounds of 50 ms of real sleep plus 20 ms of main-looper time, about 30 s of
     * wall clock at most. The sleep lets download, encoding and Lottie threads run, and the looper
     * step delivers what they post; the final assert fails if the condition never held.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // one frame
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The from extra tells the screen whether it was opened from crop or from preview, which
     * decides whether a chosen song is used; stickerFilePath names an asset.
     */
    PreviewActivity open(String from) throws Exception {
        controller = Robolectric.buildActivity(PreviewActivity.class, new Intent(app, PreviewActivity.class)
                .putExtra("from", from).putExtra("stickerFilePath", STICKER)).setup();
        PreviewActivity a = controller.get();
        // Robolectric attaches the window at the first frame, hidden; it is shown as on a device
        waitFor(() -> a.animationView.getComposition() != null && a.animationView.isAttachedToWindow());
        a.animationView.onVisibilityAggregated(true);
        return a;
    }

    /** Exports through the watermark dialog's choice and returns the file the share screen is opened with. */
    File export(PreviewActivity a, boolean watermark) throws Exception {
        a.exportLayout.performClick();
        (watermark ? a.withWatermarkLayout : a.withoutWatermarkLayout).performClick();
        // The screen finishes after starting the share screen, so waiting for it to finish covers
        // encoding and muxing.
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        return new File(next.getStringExtra("videoPath"));
    }

    @Test
    public void compositionParsedBeforeItsListenerReachesViewAndExportDrawableOnTheMainThread() throws Exception {
        // LottieTask.EXECUTOR is static, so it is saved here and restored in finally, leaving
        // later tests to parse compositions normally.
        Executor executor = LottieTask.EXECUTOR;
        LottieTask.EXECUTOR = task -> { // on OkHttp's thread, two frames on: the window is up; the listener comes after
            long start = SystemClock.uptimeMillis();
            while (SystemClock.uptimeMillis() < start + 40) Thread.onSpinWait();
            task.run();
        };
        try {
            PreviewActivity a = open("crop");
            // The view and the export drawable must hold the very same composition object, even
            // when parsing lags behind the window.
            assertSame(a.animationView.getComposition(), a.themeDrawable.getComposition());
        } finally {
            LottieTask.EXECUTOR = executor;
        }
    }

    @Test
    public void previewDrawsSlidesThemeImagesAndStickerAndTapTogglesAnimationAndMusic() throws Exception {
        PreviewActivity a = open("crop");
        assertEquals("Birthday Glow", a.themeNameText.getText().toString());
        assertEquals(View.GONE, a.loadingAnimationView.getVisibility());
        assertEquals(View.VISIBLE, a.replaceStickerLayout.getVisibility());
        // After other screens ran in this JVM the view may hold no drawable; the export drawable has the same images.
        LottieDrawable d = a.animationView.getDrawable() instanceof LottieDrawable ? (LottieDrawable) a.animationView.getDrawable() : a.themeDrawable;
        Canvas canvas = new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)) {
            @Override
            public boolean clipRect(RectF rect) {
                return true; // Robolectric's canvas answers false, and Lottie would then skip every layer
            }
        };
        // Draws at 10%, 50% and 90% of the timeline, passing through the image layers before the
        // assets are read below.
        for (float p : new float[]{0.1f, 0.5f, 0.9f}) {
            d.setProgress(p);
            d.draw(canvas);
        }
        Map<String, LottieImageAsset> images = d.getComposition().getImages();
        // Slides are bound by identity, in order, to img_1.png through img_3.png.
        for (int k = 0; k < 3; k++)
            assertSame(AppState.croppedImages.get(k).getBitmap(), images.get("img_" + (k + 1) + ".png").getBitmap());
        assertEquals(160, images.get("bar.png").getBitmap().getHeight()); // the theme's own, from the unzipped folder
        Bitmap sticker = images.get("sticker.png").getBitmap(), asset = BitmapFactory.decodeStream(app.getAssets().open(STICKER));
        // The sticker named by stickerFilePath becomes a 256-pixel-wide image whose pixel at (128,
        // 128) matches the asset's pixel at (32, 32).
        assertEquals(256, sticker.getWidth());
        assertEquals(asset.getPixel(32, 32), sticker.getPixel(128, 128));

        // Music starts once the preview shows. The first tap pauses both the animation and the
        // service and shows the play icon; the second resumes both and hides the icon.
        waitFor(service::isPlaying);
        assertTrue(a.animationView.isAnimating());
        a.animationView.performClick();
        assertFalse(a.animationView.isAnimating());
        assertFalse(service.isPlaying());
        assertEquals(View.VISIBLE, a.playPauseIcon.getVisibility());
        a.animationView.performClick();
        assertTrue(a.animationView.isAnimating());
        assertTrue(service.isPlaying());
        assertEquals(View.GONE, a.playPauseIcon.getVisibility());
    }

    @Test
    public void exportWithWatermarkEncodesEveryFrameAndMuxesTheThemeSong() throws Exception {
        File out = export(open("crop"), true);
        // Videos go to Downloads/PhotoVideoMaker/Videos, named by the theme name followed by a
        // 14-digit stamp.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PhotoVideoMaker/Videos"),
                out.getParentFile());
        assertTrue(out.getName().matches("Birthday Glow\\d{14}\\.mp4"));
        // Three seconds at 30 frames a second gives 90 frames, each the full 1382400 bytes.
        assertEquals(3 * 30, frames.size());
        for (int[] f : frames)
            assertArrayEquals(new int[]{W * H * 3 / 2, 235}, f); // white mark over a black frame
        // the stand-in muxer writes the samples as they come: 90 one-byte frames, then the song
        assertEquals(90 + song.length(), out.length());
        assertTrue(text(out).endsWith(text(song)));
    }

    @Test
    public void exportWithoutWatermarkFindsNoAdAndRunsAtOnceWithoutTheMark() throws Exception {
        PreviewActivity a = open("crop");
        export(a, false);
        // After the no-watermark choice, rewardedAd is still null once the export has finished.
        assertNull(a.rewardedAd);
        assertEquals(90, frames.size());
        // Without the mark, the pixel keeps the black slide's luma of 16, the bottom of the video
        // range in which 235 is white.
        for (int[] f : frames)
            assertEquals(16, f[1]);
    }

    @Test
    public void chosenSongIsCutToTheThemeLengthAndExported() throws Exception {
        AppState.selectedMusicPath = TRACK;
        // The trimmed file gets its own extractor samples, TRIMMED, so the output shows which
        // audio was muxed.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(AppState.trimmedAudioPath),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), "TRIMMED".getBytes());
        File out = export(open("preview"), true);
        // The trimmed output is measured by counting its ADTS frames, and it must match the
        // theme's 3 s to within 0.1 s.
        assertEquals(3.0, adtsSeconds(new File(AppState.trimmedAudioPath)), 0.1); // the song is 6 s
        // After trimming, the chosen-song path points at the trimmed file.
        assertEquals(AppState.trimmedAudioPath, AppState.selectedMusicPath);
        assertTrue(text(out).endsWith("TRIMMED"));
    }

    @Test
    public void seekBarFollowsThePlayerAndDefaultChipGoesBackToTheThemeSong() throws Exception {
        AppState.selectedMusicPath = TRACK;
        PreviewActivity a = open("preview");
        // Opened from preview, the screen uses the chosen song in place of the theme's.
        assertEquals(AppState.selectedMusicPath, a.songPath);
        // Pausing stops the service's own position reports, so only the broadcast below moves the
        // seek bar.
        service.pause();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(MediaPlaybackService.RESULT).putExtra(MediaPlaybackService.MESSAGE, 1500));
        waitFor(() -> a.seekBar.getProgress() == 1500);
        assertEquals(View.VISIBLE, a.defaultMusicText.getVisibility());
        // The default chip clears the chosen song, hides itself and reloads the theme song into
        // the service's player.
        a.defaultMusicText.performClick();
        assertEquals("", AppState.selectedMusicPath);
        assertEquals(View.GONE, a.defaultMusicText.getVisibility());
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(song)), shadowOf(service.player).getDataSource());
        AppState.selectedMusicPath = TRACK;
        assertEquals(song.getPath(), open("crop").songPath); // from the crop screen the theme's song always wins
    }

    @Test
    public void aChosenSongFfmpegCannotCutClosesTheExportDialog() throws Exception {
        // Three bytes are no audio file, so trimming the chosen song fails; the export dialog must
        // then close and the preview stay open.
        File bad = tmp.newFile("bad.mp3");
        Files.write(bad.toPath(), new byte[]{1, 2, 3});
        AppState.selectedMusicPath = bad.getPath();
        PreviewActivity a = open("preview");
        a.exportLayout.performClick();
        a.withWatermarkLayout.performClick();
        waitFor(() -> !a.exportDialog.isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void pickerWithoutASongKeepsTheSongAndTheClosedScreenGetsNoServiceMessages() throws Exception {
        PreviewActivity a = open("crop");
        // The picker is started for a result, and the screen is stopped while the picker is in
        // front.
        a.changeMusicLayout.performClick();
        controller.pause().stop();
        // RESULT_OK with an empty intent carries no song path, so the theme song must stay.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        controller.restart().resume();
        assertEquals(song.getPath(), a.songPath);
        // Once destroyed, the screen must no longer react to the service's position broadcasts.
        controller.pause().stop().destroy();
        int progress = a.seekBar.getProgress();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(MediaPlaybackService.RESULT).putExtra(MediaPlaybackService.MESSAGE, 2222));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(progress, a.seekBar.getProgress());
    }

    /**
     * ISO-8859-1 maps each byte to one char, so string length equals the byte count and endsWith
     * compares raw bytes.
     */
    static String text(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
    }

    /** Length of an ADTS AAC file: 1024 samples per frame. */
    static double adtsSeconds(File f) throws Exception {
        byte[] b = Files.readAllBytes(f.toPath());
        int n = 0, rate = 0;
        // Walks the file frame by frame while a 7-byte ADTS header still fits. Bits 2 to 5 of byte
        // 2 index the standard sampling-rate table, and the 13-bit frame length spread over bytes
        // 3 to 5 moves i to the next header. With n frames of 1024 samples each, the length is
        // n*1024/rate; for example, 3 s at 44100 Hz is about 129 frames.
        for (int i = 0; i + 7 <= b.length; n++) {
            rate = new int[]{96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000}[(b[i + 2] >> 2) & 15];
            i += ((b[i + 3] & 3) << 11) | ((b[i + 4] & 0xff) << 3) | ((b[i + 5] & 0xff) >> 5);
        }
        return n * 1024.0 / rate;
    }
}
