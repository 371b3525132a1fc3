/*
 * Shows a vertically paged list of theme preview videos and plays the one on screen. When the user
 * picks a theme, it either opens the gallery directly or first downloads the theme's files.
 * initView reads the theme list from the launching intent, decrypts the server base URL, then
 * wires up the pager, one shared player and the preload manager. Page changes move that player
 * into the selected page via startPlay and pause or resume preloading. create checks the theme
 * database, and ThemeDownloadTask fetches the zip and optional song in the background, records
 * their local paths, sends a view-count request and opens the gallery.
 */
package photo.video.maker.music.slideshow.themes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.models.DownloadInfo;
import app.models.ThemeItem;

import app.adapters.ThemePageAdapter;
import app.creations.FolderImagesFragment;
import app.database.ThemeDatabaseHelper;

import app.listeners.ItemClickListener;

import app.utils.AppState;
import g8.PlaybackController;
import g8.ViewUtils;

import xyz.doikki.videoplayer.render.TextureRenderViewFactory;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import xyz.doikki.videoplayer.player.VideoView;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import photo.video.maker.music.slideshow.themes.AdCommon.App;
import photo.video.maker.music.slideshow.themes.AdCommon.SplashActivity;

import okio.BufferedSink;
import okio.Okio;

import w7.BaseActivity;

import z7.PreloadManager;

public class VideoActivity extends BaseActivity<VideoView> implements ItemClickListener {
    /**
     * Key of the boolean flag, kept in a private preferences file, that records whether this
     * screen has been opened before.
     */
    public static String installPrefName = "install_pref";
    /**
     * Set by createAesKey and passed to decryptString as its key.
     */
    public static SecretKeySpec aesKey;
    /**
     * Points at the live activity from initView on; onDestroy clears it only when it still refers
     * to this instance.
     */
    public static VideoActivity instance;
    /**
     * Empty until initView decrypts the configured address; request paths such as
     * getThemeViewCount.php are appended to it.
     */
    public String baseUrl = "";
    public LinearLayout downloadLayout;
    public RecyclerView recyclerView;
    public OkHttpClient httpClient;
    /**
     * Index of the theme the pager opens on, taken from the "theme_pos" extra.
     */
    public int themePos;
    public Dialog downloadingDialog;
    public ArrayList<ThemeItem> themeList;
    public ViewPager2 viewPager;
    public ThemePageAdapter pagerAdapter;
    /**
     * Index of the page holding the player; starts at 0 and changes only inside startPlay once
     * playback begins.
     */
    public int currentPosition;
    /**
     * Set in create before any download starts, because ThemeDownloadTask reads it when it
     * finishes to update and reload the theme.
     */
    public int currentThemeId;
    public ThemeDatabaseHelper themeDatabase;
    public String catName;
    public PreloadManager preloadManager;
    public PlaybackController playbackController;


    /**
     * These static accessors give the anonymous callbacks below one entry point each into the
     * activity's members.
     */
    public static void playAt(VideoActivity videoActivity, int position) {
        videoActivity.startPlay(position);
    }

    public static ViewPager2 getViewPager(VideoActivity videoActivity) {
        return videoActivity.viewPager;
    }

    public static int getCurrentPosition(VideoActivity videoActivity) {
        return videoActivity.currentPosition;
    }

    public static PreloadManager getPreloadManager(VideoActivity videoActivity) {
        return videoActivity.preloadManager;
    }


    /**
     * Builds an AES key from the UTF-8 bytes of App.secretKey. Cipher.init rejects it unless it is
     * 16, 24 or 32 bytes long, and initView then keeps baseUrl empty.
     */
    public static SecretKey createAesKey() throws UnsupportedEncodingException {
        aesKey = new SecretKeySpec(App.secretKey.getBytes("UTF-8"), "AES");
        return aesKey;
    }

    /**
     * One looping player serves the whole screen and is moved between pages rather than created
     * per page. The controller is set up before it is attached to the player.
     */
    public final void initPlayer() {
        VideoView videoPlayer = new VideoView(this);
        this.player = videoPlayer;
        videoPlayer.setLooping(true);
        this.player.setRenderViewFactory(TextureRenderViewFactory.create());
        this.playbackController = new PlaybackController(this);
        playbackController.setup();
        this.player.setVideoController(this.playbackController);
    }

    public final void initViewPager() {
        this.downloadLayout = (LinearLayout) findViewById(R.id.lin_down);
        this.viewPager = (ViewPager2) findViewById(R.id.vp2);
        // Keeps up to four pages on each side of the current one attached, so startPlay can find
        // their holders among the RecyclerView children.
        this.viewPager.setOffscreenPageLimit(4);
        this.pagerAdapter = new ThemePageAdapter(this, this.themeList, this);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            // Page on screen when the last drag began; onPageScrolled compares against it to work
            // out the scroll direction.
            int lastPage;
            boolean backward;

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Preloading pauses for the whole drag and settle and resumes only when scrolling
                // stops. Each call passes the current position and the last direction seen.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    this.lastPage = VideoActivity.getViewPager(VideoActivity.this).getCurrentItem();
                }
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    VideoActivity.getPreloadManager(VideoActivity.this).resumePreload(VideoActivity.getCurrentPosition(VideoActivity.this), this.backward);
                } else {
                    VideoActivity.getPreloadManager(VideoActivity.this).pausePreload(VideoActivity.getCurrentPosition(VideoActivity.this), this.backward);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // remember whether the user is scrolling back towards earlier pages
                if (position != this.lastPage) {
                    // Example: in a drag starting from page 3, a scroll report for position 2 sets
                    // backward to true, while one for position 3 leaves it unchanged.
                    this.backward = position < this.lastPage;
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Reselecting the page already playing is skipped. Playback is posted so it runs
                // after the pager has laid out the new page's views.
                if (position != VideoActivity.getCurrentPosition(VideoActivity.this)) {
                    VideoActivity.getViewPager(VideoActivity.this).post(new Runnable() {
                        @Override
                        public void run() {
                            VideoActivity.playAt(VideoActivity.this, position);
                        }
                    });
                }
            }
        });
        // ViewPager2 keeps its pages in an internal RecyclerView as its first child, and startPlay
        // searches that view's children.
        this.recyclerView = (RecyclerView) this.viewPager.getChildAt(0);
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which counts as offline.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Stores the theme in AppState for the gallery to read and starts the gallery with CLEAR_TOP
     * and "from" set to "view". It then tries to show an ad; an ad failure is ignored so
     * navigation still goes ahead.
     */
    public void openGallery(ThemeItem themeDetail) {
        AppState.selectedTheme = themeDetail;
        Intent galleryIntent = new Intent(this, GalleryActivity.class);
        galleryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        galleryIntent.putExtra("from", "view");
        startActivity(galleryIntent);
        try {
            SplashActivity.adHelper.showAd(this);
        } catch (Exception e) {
        }
    }

    /**
     * Finds the attached page whose holder position matches. It releases the player, detaches it
     * from its old parent and re-adds it at index 0 of that page's container, beneath the page's
     * control view. If no attached child matches, nothing plays and currentPosition is unchanged.
     */
    public final void startPlay(final int position) {
        int count = this.recyclerView.getChildCount();
        for (int index = 0; index < count; index++) {
            final ThemePageAdapter.ViewHolder containerHolder = (ThemePageAdapter.ViewHolder) this.recyclerView.getChildAt(index).getTag();
            if (containerHolder.position == position) {
                this.player.release();
                ViewUtils.removeFromParent(this.player);
                ThemeItem item = this.themeList.get(position);
                // The preload manager supplies the URL the player should use for the theme's
                // online video.
                String playUrl = this.preloadManager.getPlayUrl(item.getVideoUrlOnline());
                Log.e("PlayURL", "startPlay: position: " + position + "  url: " + playUrl);
                this.player.setUrl(playUrl);
                this.playbackController.addControlComponent(containerHolder.controlView, true);
                containerHolder.playerContainer.addView(this.player, 0);
                this.player.setMute(false);
                this.player.start();
                this.currentPosition = position;
                return;
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // A tap on a page toggles sound on the shared player rather than pausing it.
        this.player.setMute(!this.player.isMute());
    }

    /**
     * Stops preloading and pauses playback before leaving the screen. A theme already in the
     * database opens straight away; otherwise it is downloaded and ThemeDownloadTask opens the
     * gallery. The image limit comes from the theme item in both cases.
     */
    public void create(View view) {
        this.preloadManager.removeAllPreloadTasks();
        this.player.pause();
        boolean downloaded = this.themeDatabase.isThemeDownloaded(this.themeList.get(this.currentPosition).getThemeId());
        int id = this.themeList.get(this.currentPosition).getThemeId();
        this.currentThemeId = id;
        if (downloaded) {
            openGallery(this.themeDatabase.getTheme(id));
        } else {
            downloadTheme(this.currentPosition);
        }
        AppState.maxImages = this.themeList.get(this.currentPosition).getReplaceableImgCount();
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling, then finishes and tries to show an ad, ignoring any ad
        // error.
        super.onBackPressed();
        finish();
        try {
            SplashActivity.adHelper.showAd(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any preload work still queued for this screen.
        this.preloadManager.removeAllPreloadTasks();
        if (instance == this) {
            instance = null;
        }

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Hides the download layout when the user comes back to this screen.
        if (this.downloadLayout.getVisibility() == View.VISIBLE) {
            this.downloadLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the selection state in AppState and in the folder fragment on every resume, so
        // choices made for an earlier theme do not carry over into the next.
        AppState.maxImages = 0;
        AppState.selectedCount = 0;
        AppState.selectedMusicPath = "";
        AppState.selectedTheme = null;
        FolderImagesFragment.selectedCount = 0;
        AppState.outputPath = "";

    }

    @Override
    public void initView() {
        super.initView();

        instance = this;
        this.httpClient = new OkHttpClient();
        // The intro dialog appears only on the first launch, since wasLaunchedBefore sets the flag
        // during that call.
        if (!wasLaunchedBefore()) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_video);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ((LinearLayout) dialog.findViewById(R.id.lin_ok)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        // The theme list has to be read before initViewPager builds the adapter from it.
        this.themeList = (ArrayList) getIntent().getSerializableExtra("cat_list");
        this.catName = getIntent().getStringExtra("cat_name");
        this.themePos = getIntent().getIntExtra("theme_pos", 0);
        // If decryption fails, the error is printed and baseUrl stays empty.
        try {
            this.baseUrl = decryptString(App.encryptedConfig, createAesKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.themeDatabase = new ThemeDatabaseHelper(this);
        this.themeDatabase.getDatabase();
        this.downloadingDialog = new Dialog(this);
        this.downloadingDialog.setContentView(R.layout.downloading_dialog);
        this.downloadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.downloadingDialog.setCancelable(false);
        this.downloadingDialog.setCanceledOnTouchOutside(false);
        initBaseViews();
        initViewPager();
        initPlayer();
        this.preloadManager = PreloadManager.getInstance(this);
        // Runs after layout so the pager's children exist. For position 0, onPageSelected would be
        // skipped because currentPosition already starts at 0, so playback starts directly. Other
        // positions are jumped to without animation, and onPageSelected starts them.
        this.viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (VideoActivity.this.themePos == 0) {
                    playAt(VideoActivity.this, 0);
                    return;
                }
                VideoActivity.getViewPager(VideoActivity.this).setCurrentItem(VideoActivity.this.themePos, false);
            }
        });
    }

    /**
     * Returns false on the very first call and true afterwards. The first call writes the flag
     * with commit, which saves synchronously.
     */
    public final boolean wasLaunchedBefore() {
        SharedPreferences preferences = getSharedPreferences("TIKTOK", MODE_PRIVATE);
        boolean installFlag = preferences.getBoolean(installPrefName, false);
        if (!installFlag) {
            preferences.edit().putBoolean(installPrefName, true).commit();
        }
        return installFlag;
    }

    /**
     * Base64-decodes the input without line wrapping, then decrypts it with AES in ECB mode with
     * PKCS5 padding and reads the bytes as UTF-8. A wrong key or corrupted input throws rather
     * than returning partial text.
     */
    public String decryptString(String encryptedString, SecretKey secretKey) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        //initialize aes cipher
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

        //initialize aes cipher with a secret key
        cipher.init(Cipher.DECRYPT_MODE, secretKey);

        //decode the Base64 encoded string
        byte[] decodedBytes = Base64.decode(encryptedString, Base64.NO_WRAP);

        //decrypt the decoded bytes
        byte[] decryptedBytes = cipher.doFinal(decodedBytes);
        return new String(decryptedBytes, "UTF-8");
    }


    /**
     * Passes the zip URL first and the song URL second when there is one, because
     * ThemeDownloadTask relies on that order to tell the two local files apart. Without a network
     * it shows only a centred toast.
     */
    public void downloadTheme(int pos) {
        if (isNetworkAvailable()) {
            if (this.themeList.get(pos).getSongUrlOnline().equals("")) {

                new ThemeDownloadTask().execute(this.themeList.get(pos).getZipUrlOnline());
            } else {
                new ThemeDownloadTask().execute(this.themeList.get(pos).getZipUrlOnline(), this.themeList.get(pos).getSongUrlOnline());

            }
            return;
        }
        Toast toast = Toast.makeText(this, "Please Turn On your Internet Connection..", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    public int getTitleRes() {
        return R.string.str_tiktok_3;
    }

    /**
     * Posts the theme id as a form field to the server's view-count endpoint. The outcome is only
     * logged, and any failure, including an invalid URL when baseUrl is empty, is caught.
     */
    public class ViewCountTask extends AsyncTask<Void, Void, Void> {
        public final OkHttpClient client;

        public String themeId;

        public ViewCountTask(OkHttpClient client, String id) {
            this.client = client;
            this.themeId = id;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                String url = VideoActivity.this.baseUrl + "getThemeViewCount.php";
                FormBody body = new FormBody.Builder().add("theme_id", this.themeId).build();
                Request request = new Request.Builder().url(url).post(body).build();
                Response response = this.client.newCall(request).execute();
                Log.d("DeleteBulkFromBackEnd", "Code: " + response.code());
                // Reads the body fully before the status check, so the response is consumed
                // whatever the code.
                String result = response.body().string();
                if (response.code() == 200) {
                    Log.e("Success", "" + result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Downloads each given URL in turn into a ".data" folder in the app's external files storage,
     * keeping the local paths in URL order. Returns null on success or the exception text on the
     * first failure.
     */
    public class ThemeDownloadTask extends AsyncTask<String, Integer, String> {
        public ArrayList<String> filePaths;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            this.filePaths = new ArrayList<>();
            this.filePaths.clear();
        }

        @Override
        public String doInBackground(final String... urls) {
            try {
                // Creates the data folder path once, caches it in AppState and reuses it in later
                // downloads.
                if (AppState.dataFolderPath == null) {
                    File folder = new File(VideoActivity.this.getExternalFilesDir(null), ".data");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    AppState.dataFolderPath = folder.getAbsolutePath();
                }
                for (int i = 0; i < urls.length; i++) {
                    // Derives the file name from the URL, so two URLs ending in the same name map
                    // to one local file, and the later download writes over it.
                    final String fileName = URLUtil.guessFileName(urls[i], null, null);
                    String path = AppState.dataFolderPath + "/" + fileName;
                    // Records the path before downloading, so after a failure the list can hold a
                    // path with no complete file; onPostExecute then returns early without using
                    // it.
                    this.filePaths.add(path);
                    final File target = new File(path);

                    // Each file is downloaded before the next one, so the theme is complete when this returns
                    try (Response response = new OkHttpClient().newCall(new Request.Builder().url(urls[i]).build()).execute()) {
                        if (!response.isSuccessful()) {
                            // A non-2xx status throws and ends the loop, so later URLs are not
                            // fetched.
                            throw new IOException("HTTP " + response.code() + " for " + urls[i]);
                        }
                        File dataFolder = new File(AppState.dataFolderPath);
                        if (!dataFolder.exists()) {
                            Log.v("folderCreated", dataFolder.mkdirs() + "");
                        }
                        // createNewFile returns false when the file already exists; the sink below
                        // then replaces its contents.
                        Log.v("fileCreated", target.createNewFile() + "");
                        try (BufferedSink sink = Okio.buffer(Okio.sink(target))) {
                            ResponseBody body = response.body();
                            Objects.requireNonNull(body);
                            sink.writeAll(body.source());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return e.toString();
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute(String result) {
            // A failed download (result holds the error) leaves the theme as it was and opens nothing
            if (result != null) {
                return;
            }
            try {
                DownloadInfo downloadInfo = new DownloadInfo();
                // One path means a theme without a song, recorded with an empty song path. Two
                // paths are zip then song, in the order downloadTheme passed them.
                if (this.filePaths.size() != 2) {
                    downloadInfo.setIsDownloaded(1);
                    downloadInfo.setZipUrlOffline(this.filePaths.get(0));
                    downloadInfo.setSongUrlOffline("");
                } else {
                    downloadInfo.setIsDownloaded(1);
                    downloadInfo.setZipUrlOffline(this.filePaths.get(0));
                    downloadInfo.setSongUrlOffline(this.filePaths.get(1));
                }
                // Updates the database row first, then reads it back, so the gallery receives the
                // theme with its offline paths.
                themeDatabase.updateTheme(currentThemeId, downloadInfo);

                ThemeItem themeDetail = themeDatabase.getTheme(currentThemeId);
                // Sends the view count to the server in the background while the gallery opens.
                new ViewCountTask(VideoActivity.this.httpClient, String.valueOf(currentThemeId)).execute();
                openGallery(themeDetail);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
