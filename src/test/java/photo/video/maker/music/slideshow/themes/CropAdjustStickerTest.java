/*
 * Drives the slideshow editing flow under Robolectric. CropActivity crops each picked photo into a
 * 720x1280 slide. AdjustImagesActivity reorders, re-crops, replaces and removes slides and pads
 * them out for the theme. The sticker stage or ChangeStickerActivity then passes a sticker path on
 * to PreviewActivity. Screens share state through the static AppState fields, which setUp fills
 * with three placeholder slides and a theme that supports stickers. The main looper only runs when
 * idled by hand, so posted work, delays and scrolls take effect only after idle or settle.
 */
package photo.video.maker.music.slideshow.themes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.naver.android.helloyako.imagecrop.view.ImageCropView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import app.models.SelectedImageItem;
import app.models.SlideItem;
import app.utils.AppState;

/** Crop the picked photos, adjust the slides, choose a sticker. Photos A, B, C are red, green, blue. */
@RunWith(RobolectricTestRunner.class)
public class CropAdjustStickerTest {
    /**
     * A slide's centre pixel is later compared against these colours to show which photo it came
     * from and that cropping kept its content.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    ArrayList<SelectedImageItem> photos = new ArrayList<>();
    SlideItem a, b, c;

    @Before
    public void setUp() throws Exception {
        // Writes three 400x300 solid-colour PNGs named A, B and C into the temp folder; names()
        // later reads back the first letter of each file name.
        for (int i = 0; i < 3; i++) {
            Bitmap bm = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bm.eraseColor(COLORS[i]);
            File f = dir.newFile("ABC".charAt(i) + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) { bm.compress(Bitmap.CompressFormat.PNG, 100, out); }
            photos.add(new SelectedImageItem(f.getPath(), true));
        }
        // croppedImages starts as 72x128 placeholder slides of the three photos, so the adjust
        // tests can open without cropping first.
        a = slide(photos.get(0).getPath()); b = slide(photos.get(1).getPath()); c = slide(photos.get(2).getPath());
        AppState.croppedImages = new ArrayList<>(Arrays.asList(a, b, c));
        // The padding results CABCA and ABCAB are five slides long, matching this limit.
        AppState.maxImages = 5;
        // The theme supports stickers and has a default sticker path; themeWithoutStickers
        // switches support off.
        AppState.selectedTheme.setIsStSupport(1);
        AppState.selectedTheme.setDefaultStPath("Sticker/DefaultSticker/default.png");
    }

    static SlideItem slide(String path) {
        return new SlideItem(Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888), false, path);
    }

    /**
     * Moves the main looper's clock on by ms and runs everything that falls due, letting posted
     * delays and smooth scrolls finish.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Sleeps on the test thread until the crop view stops changing scale, then drains the main
     * looper so its posted callbacks run before the next click.
     */
    static void settle(ImageCropView view) throws Exception {
        while (view.isChangingScale()) Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins the first letter of each slide's file name, so slides of A, B and C in that order read
     * "ABC".
     */
    static String names(List<SlideItem> list) {
        StringBuilder s = new StringBuilder();
        for (SlideItem i : list) s.append(new File(i.getPath()).getName().charAt(0));
        return s.toString();
    }

    /**
     * Opens CropActivity the way the gallery does, with the picked photos under img_path_arraylist
     * and from set to gallery.
     */
    CropActivity crop() {
        Intent it = new Intent().putExtra("img_path_arraylist", new ArrayList<>(photos)).putExtra("from", "gallery");
        return Robolectric.buildActivity(CropActivity.class, it).setup().get();
    }

    /**
     * Common end check for cropping: AdjustImagesActivity was started, and croppedImages holds
     * 720x1280 slides of A, B and C in order, each still its photo's colour at the centre (360,
     * 640).
     */
    void assertSlidesOfThePhotosInOrder(Activity act) {
        assertEquals(AdjustImagesActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ABC", names(AppState.croppedImages));
        for (int i = 0; i < 3; i++) {
            Bitmap bm = AppState.croppedImages.get(i).getBitmap();
            assertEquals(720, bm.getWidth());
            assertEquals(1280, bm.getHeight());
            assertEquals(COLORS[i], bm.getPixel(360, 640));
        }
    }

    AdjustImagesActivity adjust() {
        return Robolectric.buildActivity(AdjustImagesActivity.class, new Intent().putExtra("from", "crop")).setup().get();
    }

    /**
     * The row must already be laid out, or findViewHolderForAdapterPosition gives null.
     */
    static View item(AdjustImagesActivity act, int pos, int id) {
        return act.imageList.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    /** Presses a slide's drag handle and moves it just past another slide's top, as a finger does. */
    static void drag(AdjustImagesActivity act, int from, int to) {
        RecyclerView rv = act.imageList;
        // The row is the handle's grandparent, and the drag starts at the handle's centre measured
        // from the row's top left corner.
        View handle = item(act, from, R.id.ivDrag), source = (View) handle.getParent().getParent();
        View target = rv.findViewHolderForAdapterPosition(to).itemView;
        float x = source.getLeft() + handle.getWidth() / 2f, y = source.getTop() + handle.getHeight() / 2f;
        // The extra -2 puts the finger 2 px above the target row's top; for an upward drag such as
        // row 2 to row 0, that is just past it.
        float dx = target.getLeft() - source.getLeft(), dy = target.getTop() - source.getTop() - 2;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of one tenth of the distance, 20 ms apart in event time, with 50 ms of looper
        // time after each so the list can react while the finger moves.
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
            idle(50);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle(50);
    }

    @Test
    public void cropOneByOne_labelSteps_thenThreeSlidesInOrder() throws Exception {
        CropActivity act = crop();
        TextView label = act.findViewById(R.id.totalCount);
        // The label shows the current photo out of the total, starting at 1/3.
        assertEquals("1/3", label.getText().toString());
        for (String expected : new String[]{"2/3", "3/3"}) {
            // Settling before each next keeps a photo from being cropped while the view is still
            // scaling.
            settle(act.cropView);
            act.nextButton.performClick();
            assertEquals(expected, label.getText().toString());
        }
        // previous steps back to 2/3; the two nexts after it go to 3/3 and then past the last
        // photo, which finishes the activity.
        act.previousButton.performClick();
        assertEquals("2/3", label.getText().toString());
        for (int i = 0; i < 2; i++) { settle(act.cropView); act.nextButton.performClick(); }
        assertTrue(act.isFinishing());
        assertSlidesOfThePhotosInOrder(act);
    }

    @Test
    public void autoCrop_cropsAllThreeWithItsProgressDialog() throws Exception {
        CropActivity act = crop();
        settle(act.cropView);
        // The clock is moved well past two seconds before auto crop is tapped; the test that taps
        // within two seconds of a crop sees the tap skipped.
        idle(3000);
        act.autoCropLayout.performClick();
        assertTrue(act.autoCropDialog.isShowing());
        // The progress bar has one step per photo, three here.
        assertEquals(3, act.progressBar.getMax());
        // Up to five rounds of settling and one second of looper time, stopping early once auto
        // crop has finished the activity.
        for (int i = 0; i < 5 && !act.isFinishing(); i++) { settle(act.cropView); idle(1000); }
        assertEquals("2/3", act.progressLabel.getText().toString());
        assertSlidesOfThePhotosInOrder(act);
    }

    @Test
    public void autoCrop_whileTheNextPhotoStillLoads_leavesTheMainThreadFree() throws Exception {
        CropActivity act = crop();
        settle(act.cropView);
        idle(3000);
        CountDownLatch slowPhoto = new CountDownLatch(1); // holds the crop view's decoder, at most 3 s
        ((ExecutorService) ReflectionHelpers.getStaticField(ImageCropView.class, "decoder")).execute(() -> {
            try { slowPhoto.await(3, TimeUnit.SECONDS); } catch (InterruptedException e) { }
        });
        // After 1.5 s the label still reads 1/3: auto crop waits for the slow photo, while the
        // looper keeps running its other work.
        act.autoCropLayout.performClick();
        idle(1500);
        assertEquals("1/3", act.progressLabel.getText().toString());
        // Releasing the latch frees the decoder so the remaining crops can complete.
        slowPhoto.countDown();
        for (int i = 0; i < 5 && !act.isFinishing(); i++) { settle(act.cropView); idle(1000); }
        assertSlidesOfThePhotosInOrder(act);
    }

    @Test
    public void autoCrop_tappedWithinTwoSecondsOfACrop_leavesTheScreenUnlocked() throws Exception {
        CropActivity act = crop();
        settle(act.cropView);
        // next followed by previous makes a crop just now, so the auto crop tap falls inside the
        // two-second window.
        act.nextButton.performClick();
        act.previousButton.performClick();
        settle(act.cropView);
        act.autoCropLayout.performClick(); // skipped
        assertFalse(act.autoCropDialog.isShowing());
        assertTrue(act.cropView.isEnabled());
        assertEquals(View.GONE, act.findViewById(R.id.linTemp).getVisibility());
    }

    @Test
    public void back_discardDialog_cancelStays_discardLeaves() {
        CropActivity act = crop();
        // Back opens a discard dialog: cancel closes it and keeps the screen, discard finishes the
        // activity.
        act.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnCancel).performClick();
        assertFalse(d.isShowing());
        assertFalse(act.isFinishing());
        act.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDiscard).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void adjust_hintOnce_drag_padToTheme_remove_needsTwo() {
        // The first opening shows a hint dialog; opening the screen again at the end shows no new
        // one.
        AdjustImagesActivity act = adjust();
        Dialog hint = ShadowDialog.getLatestDialog();
        hint.findViewById(R.id.lin_ok).performClick();
        assertFalse(hint.isShowing());
        assertEquals(3, act.imageList.getAdapter().getItemCount());
        // Dragging the last row to the top turns ABC into CAB.
        drag(act, 2, 0);
        assertEquals("CAB", names(act.selectedImages));
        // next pads CAB out to CABCA by repeating from the start. Because the theme supports
        // stickers, it then shows the sticker stage instead of leaving.
        act.nextButton.performClick();
        assertEquals("CABCA", names(AppState.croppedImages));
        assertEquals(View.VISIBLE, act.stickerSelectView.getVisibility());
        // Back from the sticker stage returns to the adjust view.
        act.onBackPressed();
        assertEquals(View.VISIBLE, act.imageAdjustView.getVisibility());
        // Removing the top row twice takes C and then A, leaving B; each idle lets the list update
        // before the next tap.
        for (int i = 0; i < 2; i++) { item(act, 0, R.id.ivRemove).performClick(); idle(50); }
        assertEquals("B", names(act.selectedImages));
        // With fewer than two slides, next only shows a toast and starts nothing.
        act.nextButton.performClick();
        assertEquals("Please select atleast 2 Images to Proceed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
        adjust();
        assertSame(hint, ShadowDialog.getLatestDialog());
    }

    @Test
    public void stickerStage_categoryFillsCarousel_centredStickerGoesToPreview() {
        AdjustImagesActivity act = adjust();
        act.nextButton.performClick();
        idle(50);
        RecyclerView cats = act.stickerCategoryList;
        // The second category is Hearts. Tapping it moves the selection off the first category and
        // fills the picker with three stickers, while selectedSticker still holds the theme's
        // default.
        assertEquals("Hearts", ((TextView) cats.getChildAt(1).findViewById(R.id.tvStickerCategoryName)).getText().toString());
        cats.getChildAt(1).findViewById(R.id.llStickerCategoryBack).performClick();
        idle(50);
        assertFalse(act.stickerCategory.get(0).isSelected());
        assertTrue(act.stickerCategory.get(1).isSelected());
        assertEquals(3, act.stickerPicker.getAdapter().getItemCount());
        assertEquals("Sticker/DefaultSticker/default.png", act.selectedSticker);
        // Scrolling item 2 into the centre and letting two seconds pass makes it the chosen
        // sticker, whose path the preview intent carries.
        act.stickerPicker.smoothScrollToPosition(2);
        idle(2000);
        act.nextStickerButton.performClick();
        Intent preview = shadowOf(act).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("Sticker/Hearts/2.png", preview.getStringExtra("stickerFilePath"));
    }

    @Test
    public void themeWithoutStickers_goesStraightToPreview() {
        // Without sticker support, next goes straight to preview, with ABC padded to ABCAB.
        AppState.selectedTheme.setIsStSupport(0);
        AdjustImagesActivity act = adjust();
        act.nextButton.performClick();
        assertEquals(PreviewActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ABCAB", names(AppState.croppedImages));
    }

    @Test
    public void reCropOneSlide_replaceOne_changeOnlyTheirSlot() throws Exception {
        // A's and B's bitmaps are kept so that identity checks can show re-cropping C leaves the
        // other slots alone.
        Bitmap aBitmap = a.getBitmap(), bBitmap = b.getBitmap();
        AdjustImagesActivity act = adjust();
        drag(act, 2, 0);
        // crop on the top row starts SingleCropActivity for C's path; the test feeds that
        // activity's result back to the adjust screen by hand.
        item(act, 0, R.id.ivCrop).performClick();
        Intent crop = shadowOf(act).getNextStartedActivity();
        assertEquals(c.getPath(), crop.getStringExtra("filePath"));
        SingleCropActivity single = Robolectric.buildActivity(SingleCropActivity.class, crop).setup().get();
        settle(single.cropView);
        single.doneButton.performClick();
        shadowOf(act).receiveResult(crop, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
        assertEquals("CAB", names(act.selectedImages));
        // The re-cropped slot is a full-size slide that is still blue at the centre.
        assertEquals(Color.BLUE, act.selectedImages.get(0).getBitmap().getPixel(360, 640));
        assertSame(aBitmap, act.selectedImages.get(1).getBitmap());
        assertSame(bBitmap, act.selectedImages.get(2).getBitmap());
        idle(50);
        // replace on row 1 opens the gallery in adjust_single mode. The photo handed back through
        // AppState.galleryImages takes only that slot, turning CAB into CDB.
        item(act, 1, R.id.ivReplace).performClick();
        Intent gallery = shadowOf(act).getNextStartedActivity();
        assertEquals("adjust_single", gallery.getStringExtra("from"));
        AppState.galleryImages = new ArrayList<>(Arrays.asList(slide("D.png")));
        shadowOf(act).receiveResult(gallery, Activity.RESULT_OK, new Intent());
        assertEquals("CDB", names(act.selectedImages));
    }

    @Test
    public void changeSticker_fromPreview_passesTheCentredSticker() {
        // Opened on its own, as from the preview, the picker holds four items. Centring item 1
        // gives the path that is passed on and also kept in AdjustImagesActivity.lastSticker.
        ChangeStickerActivity act = Robolectric.buildActivity(ChangeStickerActivity.class).setup().get();
        idle(50);
        assertEquals(4, act.stickerPicker.getAdapter().getItemCount());
        act.stickerPicker.smoothScrollToPosition(1);
        idle(2000);
        act.nextButton.performClick();
        Intent preview = shadowOf(act).getNextStartedActivity();
        assertEquals("preview", preview.getStringExtra("from"));
        assertEquals("Sticker/ABCD/a.png", preview.getStringExtra("stickerFilePath"));
        assertEquals("Sticker/ABCD/a.png", AdjustImagesActivity.lastSticker);
    }
}
