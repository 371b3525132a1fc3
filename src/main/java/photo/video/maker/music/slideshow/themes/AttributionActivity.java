/*
 * Shows the song attributions stored in the theme database as a vertical list under a toolbar that
 * has the up arrow enabled and its title hidden. onCreate opens the database helper, fetches the
 * attribution list and binds it to the RecyclerView through AttributionAdapter, in that order.
 */
package photo.video.maker.music.slideshow.themes;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AttributionAdapter;
import app.database.ThemeDatabaseHelper;

import app.models.SongAttribution;

import java.util.ArrayList;

public class AttributionActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public RecyclerView attributionList;
    public AttributionAdapter attributionAdapter;
    public ThemeDatabaseHelper attributionStore;
    /**
     * Rows shown by the adapter, as returned by the database helper.
     */
    public ArrayList<SongAttribution> attributions;

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }

    // The toolbar's up arrow goes back to the music screen, as the back button does.
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attribution);
        toolbar = findViewById(R.id.toolBar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        attributionList = findViewById(R.id.rvAttribution);
        attributionStore = new ThemeDatabaseHelper(getApplicationContext());
        // Opens the database before the query below; the return value is not kept.
        attributionStore.getDatabase();
        attributions = new ArrayList<>();
        // Replaces the empty list created on the line above with the query result.
        attributions = attributionStore.getSongAttributions();
        attributionAdapter = new AttributionAdapter(getApplicationContext(), attributions);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        // A vertical LinearLayoutManager gives one attribution per row.
        attributionList.setLayoutManager(layoutManager);
        attributionList.setAdapter(attributionAdapter);
    }
}
