package app.creations;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FavouriteAdapter;
import app.database.ThemeDatabaseHelper;

import app.listeners.FavouriteClickListener;

import app.models.DownloadInfo;
import app.models.ThemeItem;

import app.utils.AppState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import photo.video.maker.music.slideshow.themes.GalleryActivity;
import photo.video.maker.music.slideshow.themes.R;

/**
 * Grid of favourite themes read from ThemeDatabaseHelper. Tapping a theme opens the gallery, or
 * first downloads its files when the database says they are not downloaded.
 */
public class FavouriteFragment extends Fragment implements FavouriteClickListener {
    public ArrayList<ThemeItem> themes = new ArrayList<>();
    public FavouriteAdapter gridAdapter;
    public ThemeDatabaseHelper database;
    public RecyclerView recyclerView;
    public List<Integer> ids = new ArrayList<>();
    public LinearLayout emptyLayout;
    public int selectedId;

    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.ivAlbumItem) {
            boolean downloaded = database.isThemeDownloaded(themes.get(position).getThemeId());
            // Kept in a field because a DownloadTask created next takes it as the theme it
            // updates and reopens.
            selectedId = themes.get(position).getThemeId();
            if (downloaded) {
                ThemeItem theme = database.getTheme(selectedId);
                openGallery(theme);
            } else {
                downloadTheme(position);
            }
            // Set on both branches, after openGallery or the download has been started.
            AppState.maxImages = themes.get(position).getReplaceableImgCount();
        } else if (view.getId() == R.id.rlUnFavourite) {
            // The database row is removed first, then the list entry. The position indexes themes,
            // the list the adapter shows.
            database.removeFavourite(themes.get(position).getThemeId());
            themes.remove(position);
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
    public void downloadTheme(int position) {
        if (isNetworkAvailable()) {
            // With an empty song URL the task gets only the zip URL. Otherwise it gets zip
            // first, then song.
            if (themes.get(position).getSongUrlOnline().equals("")) {
                new DownloadTask().execute(themes.get(position).getZipUrlOnline());
            } else {
                new DownloadTask().execute(themes.get(position).getZipUrlOnline(), themes.get(position).getSongUrlOnline());
            }
        } else {
            Toast toast = Toast.makeText(getActivity(), "Please Turn On your Internet Connection..", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // activeNetworkInfo is null when no network is active.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void openGallery(ThemeItem theme) {
        AppState.selectedTheme = theme;
        Intent gallery = new Intent(getActivity(), GalleryActivity.class);
        // If a GalleryActivity is already in the task, the activities above it are closed instead
        // of a new copy being stacked.
        gallery.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        gallery.putExtra("from", "view");
        startActivity(gallery);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);
        database = new ThemeDatabaseHelper(getActivity());
        database.getDatabase();
        recyclerView = view.findViewById(R.id.rvFavourite);
        emptyLayout = view.findViewById(R.id.llNoVideoLayout);
        ids = database.getFavouriteThemeIds();
        // Cleared because the list outlives the view when the fragment's view is recreated.
        themes.clear();
        // Themes are added in the order of the favourite ids. With no ids, only the empty-state
        // layout is shown.
        if (ids.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            for (int i = 0; i < ids.size(); i++) {
                themes.add(database.getTheme(ids.get(i)));
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        gridAdapter = new FavouriteAdapter(getActivity(), themes, this);
        recyclerView.setAdapter(gridAdapter);
        return view;
    }

    /**
     * Takes one or two URLs, zip first. Each URL's file path under AppState.dataFolderPath is
     * added to fileNames in the same order.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {
        public ArrayList<String> fileNames;
        // The theme tapped when this task was created, so a later tap cannot redirect its files.
        public int themeId = selectedId;

        @Override
        public String doInBackground(String... sUrl) {
            try {
                // When no download folder is set, this uses a hidden .data folder inside the
                // app's external files directory. It is set before the paths below are built.
                if (AppState.dataFolderPath == null) {
                    File f = new File(getContext().getExternalFilesDir(null), ".data");
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    AppState.dataFolderPath = f.getAbsolutePath();
                }

                for (int i = 0; i < sUrl.length; i++) {
                    // The name is guessed from the URL alone. For example, ".../clip.mp4" gives
                    // "clip.mp4".
                    String filename = URLUtil.guessFileName(sUrl[i], null, null);
                    String outPutLoc = AppState.dataFolderPath + "/" + filename;
                    fileNames.add(outPutLoc);
                    final File outPut = new File(outPutLoc);
                    Request request = new Request.Builder()
                            .url(sUrl[i])
                            .build();
                    OkHttpClient client = new OkHttpClient();
                    Call call = client.newCall(request);
                    // execute waits for the response, so each file is written before the next URL
                    // and before doInBackground returns. The response and the sink are closed
                    // whether or not the write succeeds.
                    try (Response response = call.execute()) {
                        // A response other than 2xx fails the download like a network error.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " for " + sUrl[i]);
                        }
                        File outputFolder = new File(AppState.dataFolderPath);
                        if (!outputFolder.exists()) {
                            boolean folderCreated = outputFolder.mkdirs();
                            Log.v("folderCreated", folderCreated + "");
                        }
                        // createNewFile returns false if the file already exists. The body is
                        // written either way and replaces the old contents.
                        boolean fileCreated = outPut.createNewFile();
                        Log.v("fileCreated", fileCreated + "");
                        try (BufferedSink sink = Okio.buffer(Okio.sink(outPut))) {
                            ResponseBody body = response.body();
                            // A response without a body throws here, before anything is written.
                            Objects.requireNonNull(body);
                            sink.writeAll(body.source());
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // The failure goes to onPostExecute, which then leaves the theme as it was.
                return String.valueOf(ex);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Each execution gets a new list. It is filled in doInBackground and read in
            // onPostExecute.
            fileNames = new ArrayList<>();
            fileNames.clear();
        }

        @Override
        public void onPostExecute(String result) {
            // A non-null result is a failed download: nothing is stored and the gallery stays
            // closed.
            if (result != null) {
                return;
            }
            try {
                DownloadInfo info = new DownloadInfo();
                // Every case sets type 1, and entry 0 is always the zip path. The song path is
                // entry 1 for sizes 2 and 4, and empty otherwise. With an empty list, get(0)
                // throws, and the catch leaves the theme unchanged.
                switch (fileNames.size()) {
                    case 4:
                        info.setIsDownloaded(1);
                        info.setZipUrlOffline(fileNames.get(0));
                        info.setSongUrlOffline(fileNames.get(1));
                        break;
                    case 3:
                        info.setIsDownloaded(1);
                        info.setZipUrlOffline(fileNames.get(0));
                        info.setSongUrlOffline("");
                        break;
                    case 2:
                        info.setIsDownloaded(1);
                        info.setZipUrlOffline(fileNames.get(0));
                        info.setSongUrlOffline(fileNames.get(1));
                        break;
                    default:
                        info.setIsDownloaded(1);
                        info.setZipUrlOffline(fileNames.get(0));
                        info.setSongUrlOffline("");
                }
                // Stores the paths against this task's theme, then reloads that theme so the
                // gallery receives the updated item.
                database.updateTheme(themeId, info);
                ThemeItem theme = database.getTheme(themeId);
                openGallery(theme);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
