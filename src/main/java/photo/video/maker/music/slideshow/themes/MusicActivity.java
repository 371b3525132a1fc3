/*
 * Hosts two tabs of song pickers and returns the chosen song to the caller. A
 * FragmentStatePagerAdapter supplies a local-music fragment and a theme-music fragment. The static
 * instance and playbackService fields let code without an activity reference reach selectSong and
 * stopPlayback. The playback service is bound in onResume and unbound in onPause, which first
 * stops playback, so audio stops once the screen leaves the foreground. A chosen song is returned
 * only if its file exists.
 */
package photo.video.maker.music.slideshow.themes;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.creations.LocalMusicFragment;
import app.creations.OnlineMusicFragment;

import com.google.android.material.tabs.TabLayout;

import app.utils.AppState;

import java.io.File;

import photo.video.maker.music.slideshow.themes.Service.MediaPlaybackService;

public class MusicActivity extends AppCompatActivity {

    public CharSequence[] tabTitles = {"Local Music", "Theme Music"};
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ImageView backButton;
    public LinearLayout attributionLayout;
    public MusicPagerAdapter pagerAdapter;
    public int tabCount = 2;
    public Activity activity;
    public Context context;
    /**
     * Set when the bound service connects and left in place after unbinding; stopPlayback checks
     * it only for null.
     */
    public static MediaPlaybackService playbackService;
    public boolean serviceBound = false;
    /**
     * Current activity. It is set in onCreate and cleared in onDestroy only if it still points to
     * this one, so a newer instance is not wiped.
     */
    public static MusicActivity instance;

    /**
     * The fragments the pager currently shows, assigned by the adapter; each is null until its
     * page is created.
     */
    public OnlineMusicFragment themeMusicFragment;
    public LocalMusicFragment localMusicFragment;

    /**
     * category is ignored. This needs a live activity, because instance is null before onCreate
     * and after onDestroy.
     */
    public static void selectSong(String songName, String songPath, String category) {
        instance.returnSelectedSong(songName, songPath);
    }

    public static void stopPlayback() {
        if (playbackService != null) {
            playbackService.stop();
        }
    }

    /**
     * True when either storage permission is granted, so one of the two is enough to skip the
     * request.
     */
    public final boolean hasStoragePermission() {
        int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        return writePermission == PackageManager.PERMISSION_GRANTED || readPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for storage, camera and audio in one request under code 1, the code
     * onRequestPermissionsResult checks.
     */
    public final void requestMediaPermissions() {
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        }, 1);
    }

    /**
     * Returns the song only if the file exists: the result carries songName and songPath and the
     * activity finishes. Otherwise a centered toast asks for another song and the screen stays
     * open.
     */
    public void returnSelectedSong(String songName, String songPath) {
        if (new File(songPath).exists()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("songName", songName);
            resultIntent.putExtra("songPath", songPath);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            Toast toast = Toast.makeText(context, "Please Select another Audio.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);

        instance = this;
        context = this;
        activity = this;

        backButton = (ImageView) findViewById(R.id.img_back);
        attributionLayout = (LinearLayout) findViewById(R.id.lin_attrib);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        pagerAdapter = new MusicPagerAdapter(getSupportFragmentManager(), tabTitles, tabCount);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        if (!hasStoragePermission()) {
            requestMediaPermissions();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        attributionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AttributionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("attrib_from", "music");
                startActivity(intent);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // On every tab switch, the AppState flags decide which fragment is touched. The
            // fragment fields hold the fragments the pager shows.
            @Override
            public void onPageSelected(int position) {
                if (AppState.localMusicActive) {
                    localMusicFragment.refresh();
                }
                if (AppState.themeMusicActive) {
                    themeMusicFragment.resetPlayingState();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is stopped before unbinding. onResume binds again, so each bind is paired with
        // one unbind per foreground period.
        stopPlayback();
        unbindService(serviceConnection);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                int audioPermission = grantResults[3];
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = new Intent(getApplicationContext(), MediaPlaybackService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Stores the service taken from its local binder in the static field, so stopPlayback can
     * reach it.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            playbackService = ((MediaPlaybackService.LocalBinder) iBinder).getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };

    /**
     * Creates a new fragment on each getItem call; instantiateItem records the page's fragment in
     * the activity field that the page listener uses. The count is tabCount, 2.
     */
    public class MusicPagerAdapter extends FragmentStatePagerAdapter {

        public CharSequence[] titles;
        public int count;

        public MusicPagerAdapter(FragmentManager fragmentManager, CharSequence[] titles, int count) {
            super(fragmentManager);
            this.titles = titles;
            this.count = count;
        }

        /**
         * Position 0 is local music and 1 is theme music. Any other position returns null, which a
         * count of 2 does not request.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    localMusicFragment = new LocalMusicFragment();
                    return localMusicFragment;
                case 1:
                    themeMusicFragment = new OnlineMusicFragment();
                    return themeMusicFragment;
                default:
                    return null;
            }
        }

        // After the activity is recreated the pager restores its fragments without getItem, so the
        // fields are set from the fragment each page really shows.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (position == 0) {
                localMusicFragment = (LocalMusicFragment) fragment;
            } else {
                themeMusicFragment = (OnlineMusicFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // titles comes from tabTitles, so position 0 is "Local Music" and position 1 is "Theme
            // Music".
            return titles[position];
        }
    }
}
