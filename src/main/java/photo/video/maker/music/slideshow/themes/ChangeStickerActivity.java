/*
 * Standalone sticker picker. A horizontal category list chooses which asset folder fills a
 * carousel of stickers, the centred carousel item becomes the selection, and Next opens
 * PreviewActivity with that sticker path. The first cropped image is shown as a sample, and the
 * choice is shared through the static AdjustImagesActivity.lastSticker. Back simply finishes
 * without changing anything.
 */
package photo.video.maker.music.slideshow.themes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

import app.listeners.ItemClickListener;

import app.models.StickerCategoryItem;
import app.models.StickerItem;

import app.utils.AppState;
import app.utils.StickerCategoryProvider;

import app.adapters.StickerAdapter;
import app.adapters.StickerCategoryAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

public class ChangeStickerActivity extends AppCompatActivity implements ItemClickListener,
        DiscreteScrollView.OnItemChangedListener<StickerAdapter.StickerViewHolder> {

    public RecyclerView stickerCategoryList;
    public StickerCategoryAdapter stickerCategoryAdapter;
    public DiscreteScrollView stickerPicker;
    public LinearLayout nextButton, backButton;
    public ImageView sampleImage;
    public List<StickerCategoryItem> stickerCategory = new ArrayList<>();
    /**
     * Backing list of the carousel. Index 0 is always the default sticker, and carousel positions
     * index straight into this list.
     */
    public List<StickerItem> items = new ArrayList<>();

    @Override
    public void onItemClick(View view, int position) {
        // Reloads the carousel from the tapped category's folder, then flags only that category as
        // selected so the adapter redraws the highlight.
        if (view.getId() == R.id.llStickerCategoryBack) {
            try {
                loadStickerAssets(getApplicationContext(), stickerCategory.get(position).getPath());
            } catch (IOException e) {
                // A failed asset listing is rethrown unchecked rather than handled.
                throw new RuntimeException(e);
            }

            for (int i = 0; i < stickerCategory.size(); i++) {
                if (i == position) {
                    stickerCategory.get(i).setSelected(true);
                } else {
                    stickerCategory.get(i).setSelected(false);
                }
            }
            stickerCategoryAdapter.notifyDataSetChanged();
        }
    }


    public final List<String> loadStickerAssets(Context context, String assetFolder) throws IOException {
        String[] files = context.getAssets().list(assetFolder);
        List<String> stickerFiles = Arrays.asList(files);
        items.clear();
        items.add(new StickerItem("file:///android_asset/Sticker/DefaultSticker/default.png", AppState.selectedTheme.getDefaultStPath()));
        for (String item : stickerFiles) {
            items.add(new StickerItem("file:///android_asset/" + assetFolder + "/" + item, assetFolder + "/" + item));
        }
        stickerPicker.setAdapter(new StickerAdapter(items, getApplicationContext()));
        return stickerFiles;
    }

    public String selectedSticker = "";

    @Override
    public void onCurrentItemChanged(@Nullable StickerAdapter.StickerViewHolder viewHolder, int pos) {
        // pos indexes items directly because the carousel adapter was built from that list.
        selectedSticker = items.get(pos).getPath();
    }

    @Override
    public void onBackPressed() {
        // Leaves without touching lastSticker, so the previous choice stays.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_sticker);
        stickerCategoryList = findViewById(R.id.stickerCategory);
        nextButton = findViewById(R.id.linNextSticker);
        backButton = findViewById(R.id.linBackStick);
        sampleImage = findViewById(R.id.ivSampleImageSelected);

        stickerPicker = findViewById(R.id.item_picker);
        stickerPicker.setOrientation(com.yarolegovich.discretescrollview.DSVOrientation.HORIZONTAL);
        stickerPicker.addOnItemChangedListener(this);
        stickerPicker.setItemTransitionTimeMillis(150);
        stickerPicker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.5f)
                .build());

        try {
            // The carousel starts on the Sticker/ABCD folder until a category is tapped.
            loadStickerAssets(getApplicationContext(), "Sticker/ABCD");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The category adapter is bound to this exact list, so the flags set in onItemClick reach
        // it.
        stickerCategory = StickerCategoryProvider.getCategories();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        stickerCategoryList.setLayoutManager(layoutManager);
        stickerCategoryAdapter = new StickerCategoryAdapter(stickerCategory, this);
        stickerCategoryList.setAdapter(stickerCategoryAdapter);

        // Requires AppState.croppedImages to hold at least one item; an empty list throws here.
        sampleImage.setImageBitmap(AppState.croppedImages.get(0).getBitmap());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the choice statically before leaving, so AdjustImagesActivity reuses it
                // when it goes straight to preview.
                AdjustImagesActivity.lastSticker = selectedSticker;
                Intent intent = new Intent(ChangeStickerActivity.this, PreviewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // "preview" tells PreviewActivity the same source value that AdjustImagesActivity
                // uses to skip its sticker stage.
                intent.putExtra("from", "preview");
                intent.putExtra("stickerFilePath", selectedSticker);
                startActivity(intent);
                // Finishing the running preview instance, together with CLEAR_TOP, leaves only the
                // newly started preview.
                if (PreviewActivity.instance != null) {
                    PreviewActivity.instance.finish();
                }
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
