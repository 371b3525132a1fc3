package photo.video.maker.music.slideshow.themes.AdCommon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.utils.AppState;
import photo.video.maker.music.slideshow.themes.MainActivity;
import photo.video.maker.music.slideshow.themes.R;
import photo.video.maker.music.slideshow.themes.Service.ThemeDataService;

/**
 * Launcher: sets the folders and the slide crop aspect the other screens read, starts the theme and
 * music sync, loads an interstitial for later, and opens the home after a short splash.
 */
public class SplashActivity extends AppCompatActivity {
    public static AdHelper adHelper = new AdHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        File data = new File(getExternalFilesDir(null), ".data");
        data.mkdirs();
        AppState.dataFolderPath = data.getAbsolutePath();
        AppState.trimmedAudioPath = new File(data, "trimmed_audio.aac").getAbsolutePath();
        startService(new Intent(this, ThemeDataService.class));
        adHelper.loadInterstitial(this);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }, 1500);
    }
}
