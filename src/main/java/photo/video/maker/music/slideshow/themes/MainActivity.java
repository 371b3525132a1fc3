/*
 * Lists the theme categories from ThemeDatabaseHelper as tabs and the selected category's themes
 * in a two-column grid. Each onResume rebuilds the tabs from a background read in
 * CategoryLoadTask. Adding a tab as selected fires onTabSelected, which stores the tab text in
 * category and calls showThemes to read that category's themes and set a new adapter. A tap on a
 * theme opens VideoActivity with the grid's current list, the category and the tapped position.
 */
package photo.video.maker.music.slideshow.themes;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.adapters.ThemeAdapter;
import app.database.ThemeDatabaseHelper;
import app.listeners.ThemeClickListener;
import app.models.ThemeItem;
import photo.video.maker.music.slideshow.themes.AdCommon.SplashActivity;

/**
 * Home: the theme categories as tabs and the chosen category's themes in a grid; a tap opens the
 * theme feed at that theme.
 */
public class MainActivity extends AppCompatActivity implements ThemeClickListener {
    public ThemeDatabaseHelper dbHelper;
    public TabLayout tabLayout;
    public RecyclerView recyclerView;
    public TextView emptyText;
    public ArrayList<ThemeItem> themes = new ArrayList<>();
    public String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dbHelper = new ThemeDatabaseHelper(this);
        tabLayout = findViewById(R.id.tabLayout);
        recyclerView = findViewById(R.id.rvThemes);
        emptyText = findViewById(R.id.tvEmpty);
        // Two themes per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab text is the category key that showThemes queries and onThemeClick passes
                // on, so tab labels must match the stored category names exactly.
                category = String.valueOf(tab.getText());
                showThemes();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        findViewById(R.id.btnMyCreations).setOnClickListener(v -> startActivity(new Intent(this, CreationsActivity.class)));
        // Depends on SplashActivity having set its static adHelper before this screen opens.
        SplashActivity.adHelper.loadBanner(this, findViewById(R.id.adView));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AsyncTask.execute runs tasks one after another, so this read waits for the sync tasks that
        // ThemeDataService queued before it and shows what they stored.
        new CategoryLoadTask().execute();
    }

    public class CategoryLoadTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        public List<String> doInBackground(Void... voids) {
            return dbHelper.getCategoryNames();
        }

        @Override
        public void onPostExecute(List<String> names) {
            // The category chosen before stays chosen; else the first one.
            boolean keep = names.contains(category);
            tabLayout.removeAllTabs();
            for (String name : names) {
                // getTabCount is read before addTab runs, so when keep is false only the first tab
                // added is selected. Example: with names [A, B, C] and category "B", B is
                // selected; with category "Z", A is selected and its onTabSelected sets category
                // to "A".
                tabLayout.addTab(tabLayout.newTab().setText(name), keep ? Objects.equals(name, category) : tabLayout.getTabCount() == 0);
            }
            emptyText.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
            // With no names, no tab is selected and onTabSelected never fires, so the previous
            // category's grid has to be cleared here.
            if (names.isEmpty()) {
                themes.clear();
                recyclerView.setAdapter(null);
            }
        }
    }

    public void showThemes() {
        // Runs on the main thread, unlike the category read.
        themes = dbHelper.getThemesByCategory(category);
        recyclerView.setAdapter(new ThemeAdapter(this, themes, this) {
            @Override
            public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                ((TextView) holder.itemView.findViewById(R.id.tvThemeName)).setText(themes.get(position).getThemeName());
            }
        });
    }

    @Override
    public void onThemeClick(View view, int position, ThemeItem theme) {
        Intent intent = new Intent(this, VideoActivity.class);
        // The feed gets the same list the grid shows, so position indexes into it.
        intent.putExtra("cat_list", themes);
        intent.putExtra("cat_name", category);
        intent.putExtra("theme_pos", position);
        startActivity(intent);
    }
}
