/*
 * Tests GalleryActivity's photo picking in the three modes named by the from extra. In view mode
 * it picks up to AppState.maxImages and opens CropActivity. In adjust_multiple mode it picks up to
 * the count extra and returns crops as a result. In adjust_single mode it crops each tapped photo
 * on its own. The photos are seven small files in two folders, one a GIF, added to a DeviceHost.
 * Each folder is a tab with a FolderImagesFragment page, and a pick shows as a tick on its cell,
 * an entry in the strip and a change in the count label.
 */
package photo.video.maker.music.slideshow.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.creations.FolderImagesFragment;
import app.models.SelectedImageItem;
import app.models.SlideItem;
import app.utils.AppState;
import host.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Absolute paths in creation order, so paths.get(4) is Trips/e.jpg.
     */
    private final List<String> paths = new ArrayList<>();
    private GalleryActivity gallery;

    /** 7 sample photos in 2 folders, one of them a GIF. */
    @Before
    public void mediaStore() throws Exception {
        DeviceHost device = new DeviceHost(false);
        String[] names = {"Camera/a.jpg", "Camera/b.jpg", "Camera/c.jpg", "Camera/d.gif", "Trips/e.jpg", "Trips/f.jpg", "Trips/g.jpg"};
        for (int i = 0; i < names.length; i++) {
            File f = new File(tmp.getRoot(), names[i]);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{1, 2, 3});
            }
            // Each file is one minute newer than the one before it.
            f.setLastModified(1_000_000_000_000L + i * 60_000L);
            device.add(f, null);
            paths.add(f.getAbsolutePath());
        }
        // The limit of four is below the six photos that are not GIFs, so the limit can be hit.
        AppState.maxImages = 4;
    }

    /**
     * A count of 0 leaves the count extra out; idling after setup lets the folders load before any
     * tap.
     */
    private void open(String from, int count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("from", from);
        if (count > 0) intent.putExtra("count", count);
        gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Selects the tab whose text is the folder name, then returns that folder's resumed page.
     * Pages of other folders can still be held by the fragment manager, so both the name and the
     * resumed state are checked.
     */
    private FolderImagesFragment page(String folder) {
        TabLayout tabs = gallery.findViewById(R.id.tabFolders);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabAt(i).getText().toString().equals(folder)) tabs.getTabAt(i).select();
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : gallery.getSupportFragmentManager().getFragments()) {
            if (f instanceof FolderImagesFragment && ((FolderImagesFragment) f).folderName.equals(folder) && f.isResumed()) {
                return (FolderImagesFragment) f;
            }
        }
        throw new AssertionError("no page " + folder);
    }

    /**
     * Lays the grid out at 720x1280 so its view holders exist, then returns the cell whose photo
     * path ends with name.
     */
    private View cell(FolderImagesFragment page, String name) {
        RecyclerView grid = page.recyclerView;
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        for (int i = 0; i < page.images.size(); i++) {
            if (page.images.get(i).getPath().endsWith(name)) return grid.findViewHolderForAdapterPosition(i).itemView;
        }
        throw new AssertionError("no photo " + name);
    }

    private void tap(String folder, String name) {
        cell(page(folder), name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String label() {
        return ((TextView) gallery.findViewById(R.id.tvCount)).getText().toString();
    }

    /** The paths of the photos an intent hands on. */
    @SuppressWarnings("unchecked")
    private static List<String> pathsOf(Intent intent) {
        // Reads the photo list under img_path_arraylist and returns their paths in the intent's
        // order.
        List<String> out = new ArrayList<>();
        for (SelectedImageItem item : (List<SelectedImageItem>) intent.getSerializableExtra("img_path_arraylist")) out.add(item.getPath());
        return out;
    }

    @Test
    public void newSlideshowPicksUpToTheLimitAndDoneOpensCrop() {
        open("view", 0);
        TabLayout tabs = gallery.findViewById(R.id.tabFolders);
        // One tab per folder. Camera shows three photos because the GIF is left out.
        assertEquals(2, tabs.getTabCount());
        assertEquals(3, page("Camera").images.size());
        assertEquals(3, page("Trips").images.size());
        for (FolderImagesFragment p : new FolderImagesFragment[]{page("Camera"), page("Trips")}) {
            for (int i = 0; i < p.images.size(); i++) assertFalse(p.images.get(i).getPath().endsWith(".gif"));
        }
        // Four taps across both folders reach 4/4; the fifth only shows the limit toast and leaves
        // the count as it was.
        tap("Camera", "a.jpg");
        tap("Camera", "b.jpg");
        tap("Trips", "e.jpg");
        tap("Trips", "f.jpg");
        assertEquals("4/4", label());
        tap("Trips", "g.jpg");
        assertEquals("Maximum Image Selected", ShadowToast.getTextOfLatestToast());
        assertEquals("4/4", label());

        // Remove b.jpg from the strip: unmarked in Camera, label 3/4.
        RecyclerView strip = gallery.findViewById(R.id.rvSelected);
        // measure(0, 0) measures both axes as unspecified, and the layout then gives the strip
        // room so its holders exist. Position 1 in the strip is b.jpg, the second pick.
        strip.measure(0, 0);
        strip.layout(0, 0, 720, 160);
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnRemove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/4", label());
        FolderImagesFragment camera = page("Camera");
        // Removing a photo from the strip also clears the tick on its Camera cell.
        assertEquals(View.GONE, cell(camera, "b.jpg").findViewById(R.id.ivSelected).getVisibility());
        assertEquals(View.VISIBLE, cell(camera, "a.jpg").findViewById(R.id.ivSelected).getVisibility());

        // The freed place can be taken again.
        tap("Trips", "g.jpg");
        assertEquals("4/4", label());
        gallery.findViewById(R.id.btnDone).performClick();
        Intent crop = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop intent lists a, e, f and g: the picks in order, with b gone and g added at the
        // end.
        assertEquals(List.of(paths.get(0), paths.get(4), paths.get(5), paths.get(6)), pathsOf(crop));
        // View mode does not use the Previewgallery value that the adjust modes send.
        assertFalse("Previewgallery".equals(crop.getStringExtra("from")));
    }

    @Test
    public void doneWithNothingSelectedOpensNothing() {
        open("view", 0);
        gallery.findViewById(R.id.btnDone).performClick();
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals(gallery.getString(R.string.image_selection_zero), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adjustMultipleTakesCountMoreAndReturnsTheCrops() {
        // A selection from an earlier visit doesn't count against this one.
        FolderImagesFragment.selectedCount = 3;
        // A count of 2 sets the limit, so the label starts at 0/2 although selectedCount was left
        // at 3, and the third tap is refused.
        open("adjust_multiple", 2);
        assertEquals("0/2", label());
        tap("Camera", "a.jpg");
        tap("Trips", "e.jpg");
        tap("Trips", "f.jpg");
        assertEquals("Maximum Image Selected", ShadowToast.getTextOfLatestToast());
        assertEquals("2/2", label());
        gallery.findViewById(R.id.btnDone).performClick();
        // Done starts crop for a result, with from set to Previewgallery and the two picks in
        // order.
        ShadowActivity.IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.cropRequestCode, crop.requestCode);
        assertEquals("Previewgallery", crop.intent.getStringExtra("from"));
        assertEquals(List.of(paths.get(0), paths.get(4)), pathsOf(crop.intent));

        // The crop output is placed in AppState.previewCroppedImages before the result comes back.
        // After an OK result, galleryImages holds both crops in order, and the gallery sets
        // RESULT_OK and finishes.
        AppState.previewCroppedImages = new ArrayList<>(List.of(new SlideItem(null, false, paths.get(0)), new SlideItem(null, false, paths.get(4))));
        shadowOf(gallery).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals(2, AppState.galleryImages.size());
        assertEquals(paths.get(4), AppState.galleryImages.get(1).getPath());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void adjustSingleCropsTheTappedPhotoOnly() {
        open("adjust_single", 0);
        // In single mode a tap starts crop at once, with only the tapped photo.
        tap("Trips", "f.jpg");
        ShadowActivity.IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(List.of(paths.get(5)), pathsOf(crop.intent));
        // Crop left with back: the next tap is a new single choice.
        shadowOf(gallery).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertFalse(gallery.isFinishing());
        tap("Camera", "c.jpg");
        crop = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.cropRequestCode, crop.requestCode);
        assertEquals(List.of(paths.get(2)), pathsOf(crop.intent));
        AppState.previewCroppedImages = new ArrayList<>(List.of(new SlideItem(null, false, paths.get(2))));
        // An OK result puts that one crop in galleryImages and sets RESULT_OK.
        shadowOf(gallery).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals(paths.get(2), AppState.galleryImages.get(0).getPath());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
    }
}
