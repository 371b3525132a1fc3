/*
 * Shows two tabbed pages in a ViewPager: page 0 is MyCreationsFragment and page 1 is
 * FavouriteFragment. The pages take their titles from string resources and are linked to the
 * TabLayout. The back button finishes the activity.
 */
package photo.video.maker.music.slideshow.themes;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.creations.FavouriteFragment;
import app.creations.MyCreationsFragment;

/** My Creations and Favourites as two tabs, reached from the home screen. */
public class CreationsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creations);
        ViewPager viewPager = findViewById(R.id.vpCreations);
        // With this behaviour only the visible page is resumed, while the other page stays
        // started.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives Favourites. A new fragment is made on each
                // request, and the state adapter saves and restores page state.
                return position == 0 ? new MyCreationsFragment() : new FavouriteFragment();
            }

            @Override
            public int getCount() {
                // Must stay in step with the two cases in getItem and getPageTitle.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.my_creations : R.string.favourites);
            }
        });
        ((TabLayout) findViewById(R.id.tabCreations)).setupWithViewPager(viewPager);
        findViewById(R.id.imgCreationsBack).setOnClickListener(v -> finish());
    }
}
