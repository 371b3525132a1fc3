/*
 * Shows a finished video with play, share and home controls. onCreate reads videoPath from the
 * intent, asks the media scanner to index the file, and builds a fresh VideoPlayerView inside the
 * root layout. The player's prepared listener leaves it paused at 1 ms. Tapping the play area
 * toggles playback and the play icon. onPause stores the position of a playing video, which
 * onResume seeks back to. Sharing scans the file again to get a media-store Uri for a chooser, and
 * home returns to MainActivity with CLEAR_TOP.
 */
package photo.video.maker.music.slideshow.themes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import common.VideoPlayerView;

import java.io.File;

import photo.video.maker.music.slideshow.themes.AdCommon.SplashActivity;

public class ShareActivity extends AppCompatActivity {

    public LinearLayout moreButton;
    public ImageView backButton;
    public String videoPath;
    public ViewGroup rootView;
    public VideoPlayerView videoView;
    public AppCompatImageView playButton;
    public RelativeLayout playLayout;
    /**
     * -1 means there is no position to restore; onPause sets a value only when the video was
     * playing.
     */
    public int seekPosition = -1;
    public Context context;
    public ImageView homeButton;
    public RelativeLayout adLayout;

    // Drops the top inset so the content draws under the status bar
    public static WindowInsets applyWindowInsets(View view, WindowInsets windowInsets) {
        WindowInsets insets = view.onApplyWindowInsets(windowInsets);
        return insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
    }

    public final void setClickListeners() {

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        this.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });

        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareVideo("Video", videoPath);
            }
        });
    }

    /**
     * onCreate depends on the videoPath extra, because both the scan broadcast and the player take
     * this path.
     */
    public final void readVideoPath() {
        if (getIntent().hasExtra("videoPath")) {
            videoPath = getIntent().getStringExtra("videoPath");
        }
    }

    /**
     * Pausing shows the play icon over the video; starting playback hides the button.
     */
    @SuppressLint({"WrongConstant"})
    public void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_play_button_new);
            playButton.setVisibility(View.VISIBLE);
            return;
        }
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        playButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindowInsets();
        setContentView(R.layout.activity_share);

        // Ad setup
        adLayout = findViewById(R.id.adView);
        // Banner failures are swallowed so the share screen still opens.
        try {
            SplashActivity.adHelper.loadBanner(this, adLayout);
        } catch (Exception ignored) {
        }

        context = this;

        readVideoPath();

        backButton = findViewById(R.id.img_back);
        rootView = findViewById(R.id.root_view);
        playLayout = findViewById(R.id.rlPlay);
        playButton = findViewById(R.id.ivPlayVideo);
        moreButton = findViewById(R.id.btnMore);
        homeButton = findViewById(R.id.linHome);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Asks the media scanner to add the new video to the media store.
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(videoPath))));

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShareActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        setupVideoView();
        setClickListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a playing video records a position, so a video that was already paused stays paused
        // after resume.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null && seekPosition != -1) {
            try {
                videoView.seekTo(seekPosition);
                videoView.start();
                // Restored once: a video paused later is not started again at the next resume
                seekPosition = -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setupWindowInsets() {
        View decorView = getWindow().getDecorView();
        decorView.setOnApplyWindowInsetsListener((view, windowInsets) -> applyWindowInsets(view, windowInsets));
        ViewCompat.requestApplyInsets(decorView);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
    }

    /**
     * Replaces any earlier player with a new view added at the end of rootView, so it is drawn
     * above the earlier children.
     */
    public final void setupVideoView() {
        if (videoView != null) {
            rootView.removeView(videoView);
        }
        videoView = new VideoPlayerView(this);
        rootView.addView(videoView);
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new PreparedListener());
        videoView.setOnCompletionListener(new CompletionListener());
    }

    /**
     * The listener runs when the scan finishes, not during this call. The Uri it receives from the
     * media store, which is null if the scan failed, is sent as the share stream.
     */
    public void shareVideo(String title, String filePath) {
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("video/*");
                shareIntent.putExtra("android.intent.extra.SUBJECT", title);
                shareIntent.putExtra("android.intent.extra.TITLE", title);
                shareIntent.putExtra("android.intent.extra.STREAM", uri);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                shareIntent.putExtra("android.intent.extra.TEXT", "Create Slideshow with Slideshow Maker - FotoSlidey.\n\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName());
                context.startActivity(Intent.createChooser(shareIntent, "Share Video"));
            }
        });
    }

    public class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Pausing at 1 ms shows a frame without playing. This is skipped once the activity is
            // finishing, and a player in an illegal state is only logged.
            try {
                if (!isFinishing()) {
                    videoView.pause();
                    videoView.seekTo(1);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public class CompletionListener implements MediaPlayer.OnCompletionListener {
        @SuppressLint({"WrongConstant"})
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // When playback ends, the play icon comes back so the user can start the video again.
            if (!isFinishing()) {
                playButton.setImageResource(R.drawable.ic_play_button_new);
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
