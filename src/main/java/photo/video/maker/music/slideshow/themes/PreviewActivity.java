/*
 * Previews a Lottie slideshow theme filled with the user's cropped images and chosen music, and
 * exports it as an MP4 video. onCreate takes the theme from AppState, unzips its image package and
 * downloads the animation JSON. The parsed composition goes to both the on-screen view and an
 * offscreen LottieDrawable, and two image delegates decide which bitmap each Lottie asset gets.
 * Music plays in a bound MediaPlaybackService, kept in step with the animation by animator
 * listeners and by local broadcasts that are registered in onResume and removed in onPause. Export
 * runs from startExport through an optional FFmpeg audio cut, ExportTask, exportVideo and a
 * FrameRenderLoop, and then hands the file to ShareActivity.
 */
package photo.video.maker.music.slideshow.themes;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.airbnb.lottie.RenderMode;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.utils.AppState;

import config.AppConfig;
import config.PremiumChecker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.models.SlideItem;
import app.models.ThemeItem;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import photo.video.maker.music.slideshow.themes.Service.MediaPlaybackService;

import video.recorder.FrameRenderLoop;
import video.recorder.LottieFrameSource;
import video.recorder.VideoRecorder;

import org.apache.commons.io.FilenameUtils;

public class PreviewActivity extends AppCompatActivity {
    /**
     * Shared across instances. startExport sets it to true. ExportTask.onPostExecute or a failed
     * music cut clears it. startExport and the FFmpeg callback check it before launching
     * ExportTask.
     */
    public static boolean isExporting;
    /**
     * Chosen before each export as either the blank or the visible watermark, scaled to 720x1280
     * to match the video size, and passed to VideoRecorder.
     */
    public static Bitmap watermarkBitmap;
    public static PreviewActivity instance;
    public String mimeType = "video/avc";
    public int videoBitRate;
    public int keyFrameInterval;
    /**
     * Starts at 1 but onCreate sets it to 30 before any export can begin.
     */
    public int frameRate = 1;
    public int videoWidth;
    public int videoHeight;
    public PremiumChecker premiumHelper;
    public RewardedAd rewardedAd;
    public LottieAnimationView animationView, loadingAnimationView;
    public LottieDrawable themeDrawable;
    public Dialog exportDialog, watermarkDialog;
    public TextView themeNameText, themeDurationText, defaultMusicText, musicStatusText, videoStatusText;
    public ImageView backIcon, diskIcon, playPauseIcon, musicDoneIcon, videoDoneIcon;
    public String songPath, songName;
    public SeekBar seekBar;
    public LinearLayout exportLayout, changeMusicLayout, replaceLayout, replaceStickerLayout, withWatermarkLayout, withoutWatermarkLayout, premiumLayout;
    public BroadcastReceiver musicLoadReceiver, playbackReceiver;
    public int playbackMessage = 0;
    /**
     * Animation position in milliseconds, computed as duration times progress. For example, 15000
     * ms at progress 0.4 gives 6000. The default-music handler seeks the reloaded song to this
     * value.
     */
    public float playbackPosition;
    public ProgressBar musicProgressBar, videoProgressBar;
    public View rootView;
    public ArrayList<SlideItem> slideItems;
    public ThemeItem currentItem;
    public File outputFile;
    public boolean isRewardEarned = false;
    public boolean isAdLoading;
    /**
     * Stays null until onServiceConnected runs. Most handlers below call it without a check, so
     * they depend on the binding having completed first.
     */
    public MediaPlaybackService playbackService;
    public boolean isServiceBound = false;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaPlaybackService.LocalBinder binder = (MediaPlaybackService.LocalBinder) service;
            playbackService = binder.getService();
            isServiceBound = true;
            Log.e("mmmm", "Preview " + songPath);

            // Loads the song only when a path is known. Playback itself starts later, from
            // onAnimationStart or the composition-loaded listener, whichever clears isFirstPlay
            // first.
            if (songPath != null && !songPath.equals(""))
                playbackService.loadMedia(Uri.fromFile(new File(songPath)), false, "", true, false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isServiceBound = false;
        }
    };
    public JSONObject lottieJson;
    /**
     * isFirstPlay makes the first animation start call play() on the media loaded at bind time;
     * later starts reload the song. isExportStarted stops onResume from restarting music and
     * animation once an export is under way.
     */
    public boolean isFirstPlay = true, isExportStarted = false;
    /**
     * stickerFilePath is an app-asset path opened through AssetManager. It comes from the intent
     * extra or from request 2000. stickerAssetName is the Lottie image name that the sticker
     * replaces.
     */
    public String themeFolder, themeZipPath = "", projectName, stickerFilePath = "", stickerAssetName = "";
    public File extractDir;
    public String sourceScreen;

    /**
     * Extracts every entry of the archive into targetDirectory, creating folders as needed and
     * copying data through an 8 KB buffer. The first entry that fails the path check or a folder
     * creation throws, and files written before it stay on disk.
     */
    public static void unzip(File zipFile, File targetDirectory) throws IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry ze;
            int size;
            byte[] buffer = new byte[8192];
            String targetPath = targetDirectory.getCanonicalPath();
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDirectory, ze.getName());
                String filePath = file.getCanonicalPath();
                // Both paths are canonical, so an entry such as "../x.png" resolves outside the
                // target and is rejected. The separator suffix stops a sibling folder like
                // "themeX" from passing as a prefix of "theme".
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator))
                    throw new IOException("Entry is outside of the target directory: " + ze.getName());
                // A file entry needs its parent folder, a folder entry needs itself. Both are
                // created before any bytes are written.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while ((size = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, size);
                } finally {
                    fout.close();
                }

                // Restores the entry's stored timestamp only when one is present; a value of 0 or
                // less is treated as unknown.
                long time = ze.getTime();
                if (time > 0)
                    file.setLastModified(time);
            }
        } finally {
            zis.close();
        }
    }

    @SuppressLint("VisibleForTests")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so that the insets listener is on the decor view before the
        // layout is attached.
        configureWindowInsets();
        setContentView(R.layout.activity_preview);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        premiumHelper = new PremiumChecker(this);
        // Preloads a rewarded ad so one can be shown from the watermark dialog's "without
        // watermark" choice.
        if (!premiumHelper.isPremium() && AppConfig.isAdEnabled)
            loadRewardedAd();
        stickerFilePath = getIntent().getStringExtra("stickerFilePath");

        Intent intent = new Intent(getApplicationContext(), MediaPlaybackService.class);
        // Binding is asynchronous: playbackService is filled in later by serviceConnection, not
        // before this method returns.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        instance = this;

        animationView = findViewById(R.id.animation_view);
        loadingAnimationView = findViewById(R.id.animation_loading);
        rootView = findViewById(R.id.view);
        exportLayout = findViewById(R.id.lin_export);
        changeMusicLayout = findViewById(R.id.lin_change_music);
        replaceLayout = findViewById(R.id.lin_replace);
        replaceStickerLayout = findViewById(R.id.lin_replace_sticker);
        defaultMusicText = findViewById(R.id.txt_default);
        backIcon = findViewById(R.id.img_back);
        diskIcon = findViewById(R.id.img_disk);
        playPauseIcon = findViewById(R.id.img_playPause);
        themeNameText = findViewById(R.id.tvThemeName);
        themeDurationText = findViewById(R.id.tvThemeDuration);
        seekBar = findViewById(R.id.seekBar);
        playbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The service broadcasts its playback progress under this extra, and the value is
                // mirrored straight onto the seek bar.
                playbackMessage = intent.getIntExtra("com.example.musicplayer.MediaPlaynackService.MESSAGE", 0);
                setSeekProgress(playbackMessage);
            }
        };
        if (AppState.selectedTheme != null) {
            currentItem = AppState.selectedTheme;
        }
        slideItems = AppState.croppedImages;
        // currentItem is used without a null check from here on, so AppState.selectedTheme must
        // already be set when this screen opens.
        stickerAssetName = currentItem.getReplaceStImg();
        themeNameText.setText(currentItem.getThemeName());
        themeDurationText.setText("00:" + currentItem.getDuration());
        // The seek bar runs on duration times 1000, so a 15-second theme gives a maximum of 15000,
        // the same scale as the progress broadcasts.
        seekBar.setMax(currentItem.getDuration() * 1000);
        sourceScreen = getIntent().getStringExtra("from");
        if (currentItem != null) {
            Log.e("mmmm", "Preview != null " + currentItem.getSongUrlOffline());
            AppState.duration = currentItem.getDuration();
            themeZipPath = currentItem.getZipUrlOffline();

            // The "from" extra must be present, since equals is called on it. Coming from crop, or
            // with no custom track chosen, the theme's offline song is used; otherwise the track
            // stored in AppState.selectedMusicPath is used.
            if (sourceScreen.equals("crop")) {
                songPath = currentItem.getSongUrlOffline();
            } else if (AppState.selectedMusicPath.equals("")) {
                songPath = currentItem.getSongUrlOffline();
            } else
                songPath = AppState.selectedMusicPath;
        }
        try {
            // The "default music" link is shown only while a custom track is selected, letting the
            // user switch back to the theme song.
            if (AppState.selectedMusicPath.equals("")) {
                defaultMusicText.setVisibility(View.GONE);
            } else
                defaultMusicText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the service reports that a track finished loading, the animation is started if it
        // is not already running, which in turn fires onAnimationStart.
        musicLoadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("mmmm", " musicLoadComplete" + songPath);
                if (!animationView.isAnimating()) {
                    animationView.playAnimation();
                }
            }
        };
        if (currentItem != null) {
            AppState.assetNames = currentItem.getNoReplaceableImg();
        }
        // Themes whose sticker-support flag is 0 hide the sticker replacement option.
        if (currentItem.getIsStSupport() == 0) {
            replaceStickerLayout.setVisibility(View.GONE);
        }
        AppState.assetNameList.clear();
        // The theme's fixed image names are separated by "$". For example, "bg.png$frame.png"
        // gives [bg.png, frame.png]. These names are loaded from the unzipped theme folder, and
        // all other assets are taken from the slides.
        AppState.assetNameList = new ArrayList<String>(Arrays.asList(AppState.assetNames.split("\\$")));

        // Export settings handed to VideoRecorder: 4 Mbit/s, a key frame interval of 5, 30 frames
        // per second, and a 720x1280 portrait frame.
        videoBitRate = 4000000;
        keyFrameInterval = 5;
        frameRate = 30;
        videoWidth = 720;
        videoHeight = 1280;

        if (!themeZipPath.equals("")) {
            final File packageFile = new File(themeZipPath);
            String zipFilePath = packageFile.getAbsolutePath();
            // The package is unpacked next to itself in a folder named after the zip. For example,
            // "/x/themes/love.zip" extracts to "/x/themes/love" and projectName becomes "love". A
            // failed unzip is only logged, and the folder path is still used. Without a zip,
            // themeFolder stays null.
            String destinationPath = zipFilePath.substring(0, zipFilePath.lastIndexOf("."));
            projectName = FilenameUtils.getBaseName(zipFilePath);
            try {
                unzip(packageFile, new File(destinationPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            extractDir = new File(destinationPath);
            themeFolder = extractDir.getAbsolutePath();
        } else {
            projectName = "slide" + System.currentTimeMillis();
        }

        // Offscreen drawable used only for export rendering. It gets the same composition as the
        // on-screen view but its own image delegate and asset counter.
        themeDrawable = new LottieDrawable();
        themeDrawable.setImagesAssetsFolder(themeFolder);

        if (currentItem != null) {
            // Starts the JSON download. The composition reaches both the view and themeDrawable
            // later, through fetchLottieJson.
            new LottieJsonLoadTask().execute(currentItem.getJsonUrlOnline());
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Supplies a bitmap for each image asset the view asks for. It returns the sticker for the
        // sticker asset, the theme file for a fixed asset, and otherwise the next slide bitmap in
        // order.
        animationView.setImageAssetDelegate(new ImageAssetDelegate() {
            public int assetIndex = 0;

            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {

                // An empty sticker name turns this branch off. The sticker is decoded from app
                // assets and scaled to a square from getImageSize("Text View 2"): 256x256 unless
                // the theme's full-size asset is named "Text View 2", which gives 720x720.
                if (!stickerAssetName.equals("") && stickerAssetName.equals(asset.getFileName())) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = true;
                    options.inDensity = 160;
                    AssetManager assetManager = getAssets();

                    try (InputStream is = assetManager.open(stickerFilePath)) {
                        return Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is), getImageSize("Text View 2"), getImageSize("Text View 2"), false);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }

                } else {

                    if (AppState.assetNameList != null && AppState.assetNameList.contains(asset.getFileName())) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inScaled = true;
                        options.inDensity = 160;
                        try {
                            // Fixed theme images are read from the extracted package folder using
                            // the asset's own file name.
                            return BitmapFactory.decodeFile(themeFolder + File.separator + asset.getFileName(), options);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                    // The asset name must end in "_" followed by a number. For example,
                    // "image_3.png" gives "3.png", then "3". A name such as "bg.png" with no
                    // number before the extension makes parseInt throw NumberFormatException.
                    String tempAsset = asset.getFileName().substring(asset.getFileName().lastIndexOf("_") + 1);
                    Integer.parseInt(tempAsset.substring(0, tempAsset.lastIndexOf(".")));

                    // The slide is picked by the running counter, not by the parsed number. If
                    // more slide assets are requested than slideItems holds, get throws
                    // IndexOutOfBoundsException.
                    Bitmap newImg = slideItems.get(assetIndex).getBitmap();
                    assetIndex++;
                    return newImg;
                }

            }

        });

        // Same selection rules as the view's delegate, with its own counter starting at 0, so the
        // export also takes slides from the first one onward.
        themeDrawable.setImageAssetDelegate(new ImageAssetDelegate() {
            public int assetIndex = 0;

            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {

                // A null sticker name skips the sticker branch here.
                if (stickerAssetName != null && stickerAssetName.equals(asset.getFileName())) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = true;
                    options.inDensity = 160;
                    AssetManager assetManager = getAssets();

                    try (InputStream is = assetManager.open(stickerFilePath)) {
                        return Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is), getImageSize("Text View 2"), getImageSize("Text View 2"), false);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }

                } else {
                    if (AppState.assetNameList != null && AppState.assetNameList.contains(asset.getFileName())) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inScaled = true;
                        options.inDensity = 160;
                        try {
                            return BitmapFactory.decodeFile(themeFolder + File.separator + asset.getFileName(), options);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                    String tempAsset = asset.getFileName().substring(asset.getFileName().lastIndexOf("_") + 1);
                    Integer.parseInt(tempAsset.substring(0, tempAsset.lastIndexOf(".")));

                    Bitmap newImg = slideItems.get(assetIndex).getBitmap();
                    assetIndex++;
                    return newImg;

                }

            }

        });

        exportDialog = new Dialog(PreviewActivity.this);
        exportDialog.setContentView(R.layout.dialog_export);
        exportDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        exportDialog.setCanceledOnTouchOutside(false);
        // The export dialog cannot be dismissed by the user; only ExportTask.onPostExecute or a
        // failed music cut closes it.
        exportDialog.setCancelable(false);

        musicProgressBar = exportDialog.findViewById(R.id.prgMusic);
        musicDoneIcon = exportDialog.findViewById(R.id.img_music_done);
        videoProgressBar = exportDialog.findViewById(R.id.prgVideo);
        videoDoneIcon = exportDialog.findViewById(R.id.img_video_done);
        musicStatusText = exportDialog.findViewById(R.id.txt_music);
        videoStatusText = exportDialog.findViewById(R.id.txt_video);

        musicDoneIcon.setVisibility(View.GONE);
        videoDoneIcon.setVisibility(View.GONE);

        animationView.setRenderMode(RenderMode.HARDWARE);
        animationView.enableMergePathsForKitKatAndAbove(true);

        // Keeps music in step with the animation. The first start plays the media already loaded;
        // each later start reloads the song from the beginning.
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.e("mmmm", "Preview onAnimationStart");
                if (isFirstPlay) {
                    isFirstPlay = false;
                    if (playbackService != null) {
                        playbackService.play();
                    } else
                        Log.e("mmmm", "Preview mediaPlaybackService null");
                } else {
                    Log.e("mmmm", " " + songPath);
                    playbackService.loadMedia(Uri.fromFile(new File(songPath)), false, "", true, true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.e("mmmm", "Preview onAnimationEnd");
                // When the animation ends, the music is stopped and the animation restarted, so
                // the preview loops together with a fresh song load in onAnimationStart.
                playbackService.stop();
                animationView.playAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                Log.e("mmmm", "Preview onAnimationCancel");

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                Log.e("mmmm", "Preview onAnimationRepeat");
                // On a repeat the animation keeps going, so the song is moved back to the start
                // instead of being reloaded.
                playbackService.seekTo(0);
            }
        });
        animationView.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                // Covers the case where the composition arrives after the service is bound.
                // Whichever of this listener and onAnimationStart runs first starts the music.
                if (isFirstPlay) {
                    isFirstPlay = false;
                    if (playbackService != null) {
                        playbackService.play();
                    }
                }
            }
        });

        changeMusicLayout.setOnClickListener(v -> {
            playbackService.pause();
            // Request code 105 is handled in onActivityResult, where the picked song replaces
            // songPath.
            startActivityForResult(new Intent(PreviewActivity.this, MusicActivity.class), 105);
        });

        exportLayout.setOnClickListener(v -> {
            // Premium users export straight away with the blank watermark and skip the watermark
            // dialog.
            if (premiumHelper.isPremium()) {
                watermarkBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.watermark_ic_blank), 720, 1280, false);
                // The watermark dialog is only created for non-premium users
                if (watermarkDialog != null) {
                    watermarkDialog.dismiss();
                }
                playbackService.pause();
                playbackPosition = Math.round(animationView.getDuration() * animationView.getProgress());
                animationView.pauseAnimation();
                startExport();
            } else
                showWatermarkDialog();

        });

        backIcon.setOnClickListener(v -> onBackPressed());

        // Switches back to the theme song and resumes it at the animation's current position, so
        // music and picture stay aligned.
        defaultMusicText.setOnClickListener(v -> {
            AppState.selectedMusicPath = "";
            playbackService.pause();
            playbackPosition = Math.round(animationView.getDuration() * animationView.getProgress());
            if (currentItem != null) {
                songPath = currentItem.getSongUrlOffline();
            }
            Log.e("ppppp3", " " + songPath);
            playbackService.loadMedia(Uri.fromFile(new File(songPath)), false, "", true, true);
            playbackService.seekTo((int) playbackPosition);
            defaultMusicText.setVisibility(View.GONE);
        });

        replaceLayout.setOnClickListener(v -> {
            // Keeps a custom song in AppState so it survives the trip to AdjustImagesActivity and
            // is picked again in onCreate.
            if (currentItem != null) {
                if (!songPath.equals(currentItem.getSongUrlOffline()))
                    AppState.selectedMusicPath = songPath;
            }
            Intent adjustIntent = new Intent(PreviewActivity.this, AdjustImagesActivity.class);
            adjustIntent.putExtra("from", "preview");
            adjustIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(adjustIntent);
        });

        replaceStickerLayout.setOnClickListener(v -> {
            Intent stickerIntent = new Intent(getApplicationContext(), ChangeStickerActivity.class);
            stickerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(stickerIntent);
        });

        // Tapping the preview toggles animation and music together, and shows the play icon while
        // paused.
        animationView.setOnClickListener(v -> {
            if (animationView.isAnimating()) {
                animationView.pauseAnimation();
                playPauseIcon.setVisibility(View.VISIBLE);
                playbackPosition = Math.round(animationView.getDuration() * animationView.getProgress());
                playbackService.pause();
            } else {
                animationView.resumeAnimation();
                playPauseIcon.setVisibility(View.GONE);
                resumeMusic();
            }
        });

    }

    /**
     * Does nothing before the first play, since until then onAnimationStart or the composition
     * listener is responsible for starting the music.
     */
    public final void resumeMusic() {
        if (playbackService != null) {
            if (!isFirstPlay) {
                playbackService.play();
            }
        }
    }

    public void configureWindowInsets() {
        View decorView = getWindow().getDecorView();
        decorView.setOnApplyWindowInsetsListener((v, insets) -> applyWindowInsets(v, insets));
        ViewCompat.requestApplyInsets(decorView);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
    }

    /**
     * Zeroes the top inset while keeping left, right and bottom, so the layout extends under the
     * transparent status bar.
     */
    public static WindowInsets applyWindowInsets(View v, WindowInsets insets) {
        insets = v.onApplyWindowInsets(insets);
        return insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), 0,
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
    }

    /**
     * Returns 720 when assetName is the theme's full size asset name, otherwise 256.
     */
    public int getImageSize(String assetName) {
        int imageSize = 0;
        // currentItem must be set, since its full-size asset name is compared here.
        if (assetName.equals(currentItem.getFullSizeAsset())) {
            imageSize = 720;
        } else {
            imageSize = 256;
        }

        return imageSize;
    }

    @Override
    public void onDestroy() {
        // Releases the binding made in onCreate. The service connection is not used after this.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Back navigation always goes through this dialog. Discard stops the music and closes the
     * screen, and Cancel only closes the dialog.
     */
    public void showDiscardDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_discard);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        CardView btnCancel = (CardView) dialog.findViewById(R.id.btnCancel);
        CardView btnDiscard = (CardView) dialog.findViewById(R.id.btnDiscard);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                dialog.dismiss();
            }
        });

        btnDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                playbackService.stop();
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receivers registered in onResume are registered again at the next resume
        LocalBroadcastManager.getInstance(this).unregisterReceiver(musicLoadReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackReceiver);
        // Records the position so it can be restored later; music is paused while the screen is
        // hidden.
        playbackPosition = Math.round(animationView.getDuration() * animationView.getProgress());
        playbackService.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both receivers listen only while the screen is in the foreground; the intent actions
        // must match what MediaPlaybackService broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(musicLoadReceiver,
                new IntentFilter("com.example.musicplayer.MediaPlaynackService.LOAD_COMPLETE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(playbackReceiver,
                new IntentFilter("com.example.musicplayer.MediaPlaynackService.RESULT"));
        // While an export has started, returning to the screen does not restart the preview or its
        // music.
        if (!isExportStarted)
            resumeMusic();
        if (!animationView.isAnimating() && !isExportStarted) {
            playPauseIcon.setVisibility(View.GONE);
            animationView.resumeAnimation();
        }

    }

    public final void loadRewardedAd() {
        // Starts a load only when no ad is held. The callback stores the loaded ad or clears it on
        // failure.
        if (rewardedAd == null) {
            isAdLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, AppConfig.rewardedAdUnitId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    rewardedAd = ad;
                    isAdLoading = false;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    rewardedAd = null;
                    isAdLoading = false;
                }
            });
        }
    }

    public final void showRewardedAd() {
        // Returns without exporting if no ad is ready. Callers check rewardedAd before calling
        // this.
        if (rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            return;
        }

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                rewardedAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                rewardedAd = null;
                loadRewardedAd();
                // Export starts only after the ad is closed and only if the reward callback fired
                // while it was shown. A fresh ad is requested either way.
                if (isRewardEarned) {
                    startExport();
                } else {
                    isRewardEarned = false;
                }
            }
        });

        rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                isRewardEarned = true;
            }
        });
    }

    public final void setSeekProgress(int progress) {
        seekBar.setProgress(progress);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The music picker returns the chosen file under "songPath". A null path resumes the
        // current song instead of loading a new one.
        if (requestCode == 105) {
            if (resultCode == Activity.RESULT_OK) {
                songName = data.getStringExtra("songName");
                String chosenPath = data.getStringExtra("songPath");
                Log.e("ppppp4", " " + chosenPath);

                if (chosenPath != null) {
                    songPath = chosenPath;
                    playbackService.loadMedia(Uri.fromFile(new File(songPath)), false, "", true, true);
                } else
                    resumeMusic();
                defaultMusicText.setVisibility(View.VISIBLE);
            }
        }
        // A new sticker path is stored, and the image delegates use it the next time they fetch
        // the sticker asset.
        if (requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK) {
                stickerFilePath = data.getStringExtra("stickerPath");
                resumeMusic();
            }
        }
    }

    public void showWatermarkDialog() {

        watermarkDialog = new Dialog(PreviewActivity.this);
        watermarkDialog.setContentView(R.layout.dialog_watermark);
        watermarkDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        watermarkDialog.setCanceledOnTouchOutside(false);
        withWatermarkLayout = watermarkDialog.findViewById(R.id.lin_with_watermark);
        withoutWatermarkLayout = watermarkDialog.findViewById(R.id.lin_without_watermark);
        premiumLayout = watermarkDialog.findViewById(R.id.lin_premium);

        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Returns true for every key, so the dialog consumes all key events. Back closes it and
        // resumes the preview.
        watermarkDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    watermarkDialog.dismiss();
                    resumeMusic();
                    animationView.resumeAnimation();
                }
                return true;
            }
        });

        withWatermarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible watermark is chosen, and export starts at once; startExport closes
                // the dialog and stops music and animation.
                watermarkBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.watermark_icon), 720, 1280, false);
                startExport();
            }
        });

        withoutWatermarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing no watermark shows a rewarded ad first when one is loaded; otherwise
                // export starts directly.
                watermarkBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.watermark_ic_blank), 720, 1280, false);
                watermarkDialog.dismiss();
                playbackService.pause();
                playbackPosition = Math.round(animationView.getDuration() * animationView.getProgress());
                animationView.pauseAnimation();
                if (rewardedAd != null) {
                    showRewardedAd();
                } else {
                    startExport();
                }
            }
        });

        watermarkDialog.show();
    }

    /**
     * Shows the progress dialog, stops the preview, and prepares the audio before ExportTask runs.
     * The status texts are reset so that a repeated export starts from a clean state.
     */
    public void startExport() {
        isExportStarted = true;
        if (watermarkDialog != null) {
            watermarkDialog.dismiss();
        }
        exportDialog.show();
        playbackService.stop();
        animationView.pauseAnimation();
        isExporting = true;
        musicProgressBar.setVisibility(View.VISIBLE);
        videoProgressBar.setVisibility(View.VISIBLE);
        musicDoneIcon.setVisibility(View.GONE);
        videoDoneIcon.setVisibility(View.GONE);
        musicStatusText.setText("Preparing Music\nFile");
        videoStatusText.setText("Exporting Video\nwith Music");
        // The theme's own offline song is exported as it is, with no cut.
        if (songPath.equals(currentItem.getSongUrlOffline())) {
            if (isExporting) {
                new ExportTask().execute();
            }
        } else {
            float fadeStartTime = 0;
            if (AppState.duration != 0) {
                // The fade starts half a second before the end. For example, a duration of 15
                // gives st=14.5 and d=0.5. A duration of 0 leaves the start at 0.
                fadeStartTime = AppState.duration - 0.5f;
            }
            // Loops the chosen song without end, fades it out, cuts it to the theme duration in
            // seconds and overwrites the trimmed file. This lets a song shorter than the theme
            // still fill it.
            FFmpeg.executeAsync(new String[]{
                    "-stream_loop",
                    "-1",
                    "-i",
                    songPath,
                    "-af",
                    "afade=t=out:st=" + fadeStartTime + ":d=" + 0.5,
                    "-t",
                    String.valueOf(AppState.duration),
                    "-y",
                    AppState.trimmedAudioPath
            }, new ExecuteCallback() {
                @Override
                public void apply(long executionId, int returnCode) {
                    if (returnCode == RETURN_CODE_SUCCESS) {
                        // The trimmed file becomes the export audio and is also stored as the
                        // selected track in AppState.
                        songPath = AppState.trimmedAudioPath;
                        AppState.selectedMusicPath = AppState.trimmedAudioPath;

                        if (isExporting) {
                            new ExportTask().execute();
                        }

                        Log.e(Config.TAG, "Async command execution completed successfully.");
                    } else if (returnCode == RETURN_CODE_CANCEL) {
                        Log.e(Config.TAG, "Async command execution cancelled by user.");
                    } else {
                        Log.e(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    }
                    // A failed or cancelled cut ends the export and closes its dialog.
                    if (returnCode != RETURN_CODE_SUCCESS) {
                        isExporting = false;
                        isExportStarted = false;
                        exportDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Runs on ExportTask's worker thread. It records only when songPath ends with ".aac";
     * otherwise nothing is written, although ExportTask still closes the dialog afterwards.
     */
    public void exportVideo() {
        if (songPath != null && songPath.endsWith(".aac")) {
            playbackService.pause();
            playbackPosition = Math.round(animationView.getDuration() * animationView.getProgress());
            DateFormat dfDate = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = dfDate.format(new Date());

            if (currentItem != null) {
                // When no folder is set, Downloads/PhotoVideoMaker/Videos is created and
                // remembered in AppState for later exports.
                if (AppState.videoFolderPath == null) {
                    File downloadsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PhotoVideoMaker");
                    if (!downloadsDir.exists()) {
                        downloadsDir.mkdirs();
                    }
                    File videosDir = new File(downloadsDir.getAbsolutePath(), "Videos");
                    if (!videosDir.exists()) {
                        videosDir.mkdirs();
                    }
                    AppState.videoFolderPath = videosDir.getAbsolutePath();
                }
                // The file is named after the theme followed by a 14-digit timestamp from the
                // format above, for example "Love" plus 14 digits plus ".mp4". outputFile is set
                // only when currentItem is present.
                outputFile = new File(AppState.videoFolderPath + "/" + currentItem.getThemeName() + date + ".mp4");
            }

            VideoRecorder videoRecorder = new VideoRecorder(mimeType, videoBitRate,
                    keyFrameInterval,
                    frameRate, videoWidth, videoHeight,
                    outputFile, songPath, watermarkBitmap);

            // Renders the frames of themeDrawable into the recorder. When the loop reports
            // completion, the finished file is passed to shareVideo.
            FrameRenderLoop frameRenderLoop = new FrameRenderLoop(videoRecorder,
                    new LottieFrameSource(themeDrawable), new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    shareVideo(outputFile);
                    return null;
                }
            });

            frameRenderLoop.start();
        }
    }

    @SuppressLint("WrongConstant")
    public final void shareVideo(File videoFile) {
        // Opens the share screen with the video path and closes this preview.
        final Intent intent = new Intent(PreviewActivity.this, ShareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("videoPath", videoFile.getAbsolutePath());
        startActivity(intent);
        finish();
    }

    /**
     * Marks the music stage done before starting, runs exportVideo off the main thread, then marks
     * the video stage done and closes the export dialog.
     */
    public class ExportTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

            musicProgressBar.setVisibility(View.GONE);
            musicDoneIcon.setVisibility(View.VISIBLE);
            musicStatusText.setText("Music File\nPrepared");
        }

        @Override
        public Void doInBackground(Void... voids) {
            exportVideo();
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            // Clearing the flag lets a later startExport launch another ExportTask.
            isExporting = false;
            videoProgressBar.setVisibility(View.GONE);
            videoDoneIcon.setVisibility(View.VISIBLE);
            videoStatusText.setText("Video Exporting Completed.");
            exportDialog.dismiss();
        }
    }

    public class LottieJsonLoadTask extends AsyncTask<String, Integer, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingAnimationView.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {
            // enqueue only queues the OkHttp call, so this returns at once. The loading animation
            // is hidden later, in the composition callback.
            fetchLottieJson(params[0]);
            return null;
        }

        @Override
        public void onPostExecute(String result) {
        }
    }

    /**
     * Downloads the theme JSON, builds a composition from it, and on the UI thread gives it to
     * both the view and themeDrawable. On a network failure nothing happens, so the loading
     * animation stays visible.
     */
    public final void fetchLottieJson(String url) {
        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body must be a JSON object; a parse or read error is only logged and no
                    // composition is set.
                    lottieJson = new JSONObject(response.body().string());
                    LottieComposition.Factory.fromJsonString(lottieJson.toString(), new OnCompositionLoadedListener() {
                        @Override
                        public void onCompositionLoaded(LottieComposition composition) {
                            // Lottie calls this on OkHttp's thread when the JSON was parsed before it got here
                            runOnUiThread(() -> {
                                // themeDrawable is not attached to a view, so it gets rootView as
                                // its callback before receiving the composition.
                                attachDrawableCallback(themeDrawable);
                                loadingAnimationView.setVisibility(View.GONE);
                                animationView.setComposition(composition);
                                themeDrawable.setComposition(composition);
                            });
                        }
                    });
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    public final LottieDrawable attachDrawableCallback(LottieDrawable drawable) {
        // Invalidation requests from the drawable go to rootView. The same drawable is returned so
        // the call can be chained.
        drawable.setCallback(rootView);
        return drawable;
    }

}
