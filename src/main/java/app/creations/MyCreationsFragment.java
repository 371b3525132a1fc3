/*
 * Lists the saved .mp4 videos in a two-column grid, and lets the user open one for sharing or pick
 * several to delete. onCreateView scans two storage folders through loadVideoPaths, wraps each
 * path in an unselected VideoItem and binds the list to a VideoAdapter that calls back into this
 * fragment. A long press starts selection mode. After that, taps toggle items and keep
 * selectedCount and the delete label in step, and the mode ends once nothing is selected. The
 * delete bar opens a confirmation dialog, and confirming removes every selected file from disk and
 * from the list.
 */
package app.creations;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.FavouriteClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.models.VideoItem;

import photo.video.maker.music.slideshow.themes.R;
import photo.video.maker.music.slideshow.themes.ShareActivity;

import app.adapters.VideoAdapter;

public class MyCreationsFragment extends Fragment implements FavouriteClickListener {
    public LinearLayout noVideoLayout;
    /**
     * Decides whether a tap opens the video or toggles its selection; long press sets it, and
     * clearing the last selection or confirming a delete resets it.
     */
    public boolean inSelectionMode = false;
    /**
     * Kept equal to the number of selected items by the click handlers and reset to 0 after a
     * delete; it only feeds the label text.
     */
    public int selectedCount = 0;
    public LinearLayout createVideoLayout;
    public TextView deleteCountText;
    public LinearLayout multipleDeleteLayout;
    public RecyclerView recyclerView;
    public VideoAdapter adapter;
    /**
     * The same list object is handed to the adapter, so edits here followed by
     * notifyDataSetChanged are what the grid shows.
     */
    public ArrayList<VideoItem> videos;

    // Collects the .mp4 files from the Downloads folder and from the folder in the storage root.
    public ArrayList<String> loadVideoPaths() {
        ArrayList<String> result = new ArrayList<>();
        // First source: a Videos folder under the public Downloads directory; the second path is
        // the same folder layout under the external storage root.
        String ExternalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+File.separator+ "PhotoVideoMaker"+File.separator+ "Videos"+File.separator;
        String internalPath = Environment.getExternalStorageDirectory()+"/PhotoVideoMaker/Videos"+File.separator;
        File folderExternal = new File(ExternalPath);
        File folderInternal = new File(internalPath);

        try {
            if (folderExternal.exists()) {
                File[] files = folderExternal.listFiles();
                // listFiles returns null when the path is not a readable directory. That folder is
                // then skipped, and the root folder is still scanned.
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        // The match is a case-insensitive substring test, so "Clip.MP4" is picked
                        // up, and so is any name with ".mp4" anywhere in it.
                        if (files[i].getName().toLowerCase().contains(".mp4")) {
                            result.add(files[i].getPath());
                        }
                    }
                }
            }
            if (folderInternal.exists()) {
                File[] files = folderInternal.listFiles();
                // If listFiles returns null here, this throws; the catch below logs it, and the
                // paths already collected from the Downloads folder are still returned.
                Objects.requireNonNull(files);
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].getName().toLowerCase().contains(".mp4")) {
                            result.add(files[i].getPath());
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onItemClick(View v, int position) {
        if (inSelectionMode) {
            if (videos.get(position).isSelected()) {
                videos.get(position).setSelected(false);
                selectedCount--;
                deleteCountText.setText("DELETE" + " (" + selectedCount + ")");
            } else {
                videos.get(position).setSelected(true);
                selectedCount++;
                deleteCountText.setText("DELETE" + " (" + selectedCount + ")");
            }
            // A full refresh, so the adapter redraws the selection mark of the toggled item.
            adapter.notifyDataSetChanged();
            // Deselecting the last selected item leaves selection mode; for example, with one item
            // selected, tapping it drops the count to 0 and hides the delete bar.
            if (!hasSelectedVideos()) {
                inSelectionMode = false;
                multipleDeleteLayout.setVisibility(View.GONE);
            }
        } else {
            // Outside selection mode a tap opens the share screen, passing the file path under the
            // "videoPath" extra.
            Intent intent = new Intent(getActivity(), ShareActivity.class);

            intent.putExtra("videoPath", videos.get(position).getPath());

            startActivity(intent);

        }
    }

    public void showDeleteDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_delete);

        CardView btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        CardView btnYes = dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected items are gathered first and removed in a second loop, because removing
                // by index while walking the same list would skip the element after each removal.
                List<VideoItem> filteredVideos = new ArrayList<>();
                inSelectionMode = false;
                for (int i = 0; i < videos.size(); i++) {
                    if (videos.get(i).isSelected()) {
                        filteredVideos.add(videos.get(i));
                    }
                }

                for (int i = 0; i < filteredVideos.size(); i++) {
                    File fDelete = new File(filteredVideos.get(i).getPath());
                    // The result of delete is not checked, so the item leaves the list even if the
                    // file stays on disk.
                    fDelete.delete();
                    // remove(Object) takes out the first element equal to this item, so the list
                    // shrinks by one per selected entry.
                    videos.remove(filteredVideos.get(i));
                }

                multipleDeleteLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                // Nothing is selected after the removal, so the counter goes back to 0 to match.
                selectedCount = 0;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onItemLongClick(View v, int position) {
        // A long press marks the item, shows the delete bar and switches taps to selection
        // toggling. The counter only grows when the item was not selected yet.
        if (!videos.get(position).isSelected()) {
            selectedCount++;
        }
        videos.get(position).setSelected(true);
        multipleDeleteLayout.setVisibility(View.VISIBLE);
        deleteCountText.setText("Delete" + " (" + selectedCount + ")");
        inSelectionMode = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true on the first selected item found and false for an empty list.
     */
    public boolean hasSelectedVideos() {
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_creation, container, false);
        videos = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.rvAlbumList);
        noVideoLayout = rootView.findViewById(R.id.llNoVideoLayout);
        multipleDeleteLayout = rootView.findViewById(R.id.linMultipleDelete);
        deleteCountText = rootView.findViewById(R.id.txt_delete_count);
        createVideoLayout = rootView.findViewById(R.id.llBtnCreateVideo);
        ArrayList<String> videoPaths = loadVideoPaths();
        if (videoPaths != null && videoPaths.size() > 0) {
            for (int i = 0; i < videoPaths.size(); i++) {
                // Every scanned video starts unselected.
                videos.add(new VideoItem(videoPaths.get(i), false));
            }
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Passing this as the listener routes taps and long presses to onItemClick and
        // onItemLongClick.
        adapter = new VideoAdapter(getActivity(), videos, this);
        recyclerView.setAdapter(adapter);
        // The empty-state layout is shown only when the scan found no videos.
        if (videos.size() > 0) {
            noVideoLayout.setVisibility(View.GONE);
        } else {
            noVideoLayout.setVisibility(View.VISIBLE);
        }
        multipleDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        createVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity, returning the user to the screen that started it,
                // presumably to make a new video.
                getActivity().finish();
            }
        });
        return rootView;
    }
}
