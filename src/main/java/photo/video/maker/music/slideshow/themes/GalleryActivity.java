package photo.video.maker.music.slideshow.themes;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.File;
import java.util.ArrayList;

import app.adapters.SelectedImageAdapter;
import app.creations.FolderImagesFragment;
import app.listeners.ItemClickListener;
import app.models.ImageItem;
import app.models.SelectedImageItem;
import app.utils.AppState;

/**
 * Picks photos from the device's image folders, one FolderImagesFragment page per folder, with the
 * chosen ones in a strip below. The "from" extra is the mode: "view" (a new slideshow: done opens
 * CropActivity), "adjust_multiple" (up to "count" photos, cropped and returned to the adjust screen)
 * and "adjust_single" (a tap crops that photo and returns it). Adjust modes return the crops as
 * AppState.galleryImages.
 */
public class GalleryActivity extends AppCompatActivity implements ItemClickListener {
    public static ArrayList<SelectedImageItem> selectedImages = new ArrayList<>();
    public static SelectedImageAdapter selectedImagesAdapter;
    public static String selectionMode = "view";
    public static TextView selectedCountText;
    public static int multipleImageLimit;
    public static int cropRequestCode = 10001;

    public ArrayList<String> folderNames = new ArrayList<>();
    public ArrayList<String> folderPaths = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        selectionMode = getIntent().hasExtra("from") ? getIntent().getStringExtra("from") : "view";
        multipleImageLimit = getIntent().getIntExtra("count", 0);
        // Each visit starts with nothing chosen.
        selectedImages.clear();
        FolderImagesFragment.selectedCount = 0;

        selectedCountText = findViewById(R.id.tvCount);
        selectedCountText.setText("0/" + (selectionMode.equals("adjust_multiple") ? multipleImageLimit : AppState.maxImages));
        TextView noImages = findViewById(R.id.tvNoImages);
        RecyclerView strip = findViewById(R.id.rvSelected);
        strip.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedImagesAdapter = new SelectedImageAdapter(this, selectedImages, this);
        selectedImagesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                noImages.setVisibility(selectedImages.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        strip.setAdapter(selectedImagesAdapter);
        if (selectionMode.equals("adjust_single")) {
            // A tap crops at once: no strip, count or done.
            findViewById(R.id.llSelected).setVisibility(View.GONE);
            selectedCountText.setVisibility(View.GONE);
            findViewById(R.id.btnDone).setVisibility(View.GONE);
        }
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btnDone).setOnClickListener(v -> done());

        loadFolders();
        ViewPager2 pager = findViewById(R.id.vpFolders);
        pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return FolderImagesFragment.newInstance(folderPaths.get(position), AppState.maxImages, folderNames.get(position));
            }

            @Override
            public int getItemCount() {
                return folderNames.size();
            }
        });
        new TabLayoutMediator((TabLayout) findViewById(R.id.tabFolders), pager, (tab, position) -> tab.setText(folderNames.get(position))).attach();
    }

    /** One entry per image folder (bucket) that holds a photo other than a GIF, by folder name. */
    public void loadFolders() {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + " not like ?", new String[]{"%.gif"}, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String name = cursor.getString(1);
            if (name != null && !folderNames.contains(name)) {
                folderNames.add(name);
                folderPaths.add(new File(cursor.getString(0)).getParent());
            }
        }
        cursor.close();
    }

    /** Done: the chosen photos go to CropActivity; in adjust mode the crops come back here. */
    public void done() {
        if (selectedImages.isEmpty()) {
            Toast toast = Toast.makeText(this, getString(R.string.image_selection_zero), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("img_path_arraylist", new ArrayList<>(selectedImages));
        if (selectionMode.equals("view")) {
            intent.putExtra("from", "gallery");
            startActivity(intent);
        } else {
            intent.putExtra("from", "Previewgallery");
            startActivityForResult(intent, cropRequestCode);
        }
    }

    /** The strip's remove button: drops the photo from the selection and unmarks it in its folder. */
    @Override
    public void onItemClick(View view, int position) {
        String path = selectedImages.get(position).getPath();
        FolderImagesFragment.updateSelection(path, false);
        FolderImagesFragment.selectedCount--;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FolderImagesFragment) {
                FolderImagesFragment folder = (FolderImagesFragment) fragment;
                for (ImageItem image : folder.images) {
                    if (image.getPath().equals(path)) {
                        image.setSelected(false);
                    }
                }
                if (folder.adapter != null) {
                    folder.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == cropRequestCode && resultCode == RESULT_OK) {
            AppState.galleryImages = new ArrayList<>(AppState.previewCroppedImages);
            setResult(RESULT_OK);
            finish();
        } else if (selectionMode.equals("adjust_single")) {
            // The crop was left: the next tap starts a new single selection.
            selectedImages.clear();
        }
    }
}
