/*
 * Shows the images of one folder from the device media store in a three-column grid and lets the
 * user pick them for GalleryActivity. newInstance packs a path, a folder name and a selectable
 * count into the arguments, and onCreateView reads them back before loadImages queries the media
 * store. Picks and unpicks go through updateSelection into GalleryActivity's static selected list,
 * adapter and counter text. The static selectedCount is shared by every instance, so the count
 * carries over from folder to folder. GalleryActivity.selectionMode decides which limit applies,
 * or whether a tap opens CropActivity instead.
 */
package app.creations;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.GalleryImageAdapter;

import app.listeners.ItemClickListener;

import app.models.ImageItem;
import app.models.SelectedImageItem;

import app.utils.AppState;

import java.util.ArrayList;
import java.util.List;

import photo.video.maker.music.slideshow.themes.CropActivity;
import photo.video.maker.music.slideshow.themes.GalleryActivity;
import photo.video.maker.music.slideshow.themes.R;

public class FolderImagesFragment extends Fragment implements ItemClickListener {
    public RecyclerView recyclerView;
    public Cursor cursor;
    public String folderName, filePath;
    public List<ImageItem> images = new ArrayList<>();
    public GalleryImageAdapter adapter;
    /**
     * Static, so every instance reads and writes the same values; maxSelectable holds the
     * arguments of whichever instance last built its view.
     */
    public static int selectedCount, maxSelectable;

    /**
     * The keys written here must match the ones onCreateView reads back.
     */
    public static FolderImagesFragment newInstance(String path, int imgSelectable, String folderName) {
        Bundle args = new Bundle();
        args.putString("filePath", path);
        args.putInt("imgSelectable", imgSelectable);
        args.putString("folderName", folderName);
        FolderImagesFragment fragment = new FolderImagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adding appends a new entry without looking for an existing one, and removing compares paths
     * with equals. The counter then shows the list size over the current mode's limit: 3 selected
     * with a limit of 5 shows "3/5".
     */
    public static void updateSelection(String path, boolean isSelect) {
        if (isSelect) {
            GalleryActivity.selectedImages.add(new SelectedImageItem(path, false));
        } else {
            for (int i = 0; i < GalleryActivity.selectedImages.size(); i++) {
                if (GalleryActivity.selectedImages.get(i).getPath().equals(path)) {
                    GalleryActivity.selectedImages.remove(i);
                }
            }
        }
        GalleryActivity.selectedImagesAdapter.notifyDataSetChanged();
        if (GalleryActivity.selectionMode.equals("adjust_multiple")) {
            GalleryActivity.selectedCountText.setText(GalleryActivity.selectedImages.size() + "/" + GalleryActivity.multipleImageLimit);
        } else {
            GalleryActivity.selectedCountText.setText(GalleryActivity.selectedImages.size() + "/" + maxSelectable);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder, container, false);
        recyclerView = view.findViewById(R.id.rvImageList);
        // Cleared because the list field outlives the view when it is recreated, and loadImages
        // only appends to it.
        images.clear();
        filePath = getArguments().getString("filePath");
        folderName = getArguments().getString("folderName");
        maxSelectable = getArguments().getInt("imgSelectable");
        loadImages();
        // Marks images that are already in GalleryActivity.selectedImages, so picks made earlier
        // or in other folders show as selected; paths are compared as exact strings.
        for (int j = 0; j < GalleryActivity.selectedImages.size(); j++) {
            for (int k = 0; k < images.size(); k++) {
                if (GalleryActivity.selectedImages.get(j).getPath().equals(images.get(k).getPath())) {
                    images.get(k).setSelected(true);
                }
            }
        }
        adapter = new GalleryImageAdapter(getActivity(), images, this);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        return view;
    }

    @SuppressLint("Range")
    public void loadImages() {
        // The cursor is queried once and kept in the field. A later call reuses it, and
        // moveToFirst rewinds it so it is read from the start again.
        if (cursor == null) {
            String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.SIZE};
            // The LIKE pattern wraps folderName in %, so any image whose file path contains the
            // name anywhere matches, newest modified first; "Camera" also matches a path under
            // "MyCamera2".
            cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + " like ? ", new String[]{"%" + folderName + "%"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        }
        if (cursor.moveToFirst()) {
            do {
                // Paths ending in ".gif" are left out, and the check is case-sensitive.
                if (!cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)).endsWith(".gif")) {

                    images.add(new ImageItem(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)), false));
                }
            } while (cursor.moveToNext());
        }
    }

    @Override
    public void onDestroy() {
        // The cursor kept by loadImages is released with the fragment.
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        // In adjust_single a tap adds the image and opens CropActivity at once with the whole
        // selected list. The activity gets the result under cropRequestCode, and neither the
        // selected flag nor selectedCount changes here.
        if (GalleryActivity.selectionMode.equals("adjust_single")) {
            GalleryActivity.selectedImages.add(new SelectedImageItem(images.get(position).getPath(), false));
            Intent intent = new Intent(getActivity(), CropActivity.class);
            intent.putExtra("img_path_arraylist", GalleryActivity.selectedImages);
            intent.putExtra("from", "Previewgallery");
            requireActivity().startActivityForResult(intent, GalleryActivity.cropRequestCode);
        } else if (GalleryActivity.selectionMode.equals("adjust_multiple")) {
            // An unselected image is added only while selectedCount is below multipleImageLimit; a
            // selected one is removed and the count lowered. With a limit of 2 and two already
            // picked, a third tap only shows the toast.
            if (!images.get(position).isSelected()) {
                if (selectedCount < GalleryActivity.multipleImageLimit) {
                    images.get(position).setSelected(true);
                    updateSelection(images.get(position).getPath(), true);
                    selectedCount = (selectedCount + 1);
                } else {
                    Toast toast = Toast.makeText(getContext(), "Maximum Image Selected", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                images.get(position).setSelected(false);
                updateSelection(images.get(position).getPath(), false);
                selectedCount = (selectedCount - 1);
            }
            // Redraws the whole grid so the changed selected flag shows.
            adapter.notifyDataSetChanged();
        } else {
            // Same toggle as adjust_multiple, checked against a different limit.
            if (!images.get(position).isSelected()) {
                // Other modes are limited by AppState.maxImages, which FavouriteFragment sets
                // from the tapped theme's replaceable image count.
                if (selectedCount < AppState.maxImages) {
                    images.get(position).setSelected(true);
                    updateSelection(images.get(position).getPath(), true);
                    selectedCount = (selectedCount + 1);
                } else {
                    Toast toast = Toast.makeText(getContext(), "Maximum Image Selected", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                images.get(position).setSelected(false);
                updateSelection(images.get(position).getPath(), false);
                selectedCount = (selectedCount - 1);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
