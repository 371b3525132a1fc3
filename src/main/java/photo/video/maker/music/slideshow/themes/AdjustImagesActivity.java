/*
 * Lets the user review the chosen slideshow images and then pick a sticker before PreviewActivity
 * opens. In the image stage, selectedImages is listed with drag reordering, removal, replacement
 * and cropping; gallery and crop activities are started for a result, and onActivityResult folds
 * their output back into the list. shift moves forward: it checks the image count, publishes the
 * list to AppState, pads AppState.croppedImages up to AppState.maxImages, and then either shows
 * the sticker panel or goes straight to preview. The sticker panel fills a carousel from the asset
 * folder picked in a category list, and the centred item becomes the sticker passed on. State is
 * shared with other screens through AppState and static fields.
 */
package photo.video.maker.music.slideshow.themes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

import app.listeners.DragStartListener;
import app.listeners.ImageItemTouchCallback;
import app.listeners.ItemClickListener;
import app.listeners.RemoveListener;
import app.listeners.ReplaceListener;
import app.listeners.StickerSelectionListener;

import app.adapters.ImageAdapter;
import app.adapters.StickerAdapter;
import app.adapters.StickerCategoryAdapter;

import app.models.SlideItem;
import app.models.StickerCategoryItem;
import app.models.StickerItem;

import app.utils.AppState;
import app.utils.StickerCategoryProvider;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photo.video.maker.music.slideshow.themes.Views.CustomRecyclerView;

/**
 * The activity is its own listener for image-list drags, removals, replacements, item clicks and
 * carousel changes, so the adapters call back into the methods below.
 */
public class AdjustImagesActivity extends AppCompatActivity implements DragStartListener, RemoveListener, ReplaceListener, StickerSelectionListener, ItemClickListener,
        DiscreteScrollView.OnItemChangedListener<StickerAdapter.StickerViewHolder> {
    /**
     * Key in the "ADJUST" preferences file that marks the adjust hint as already shown.
     */
    public static String installPrefKey = "install_pref";
    public Context context;
    public LinearLayout nextButton, backButton, addImageButton, stickerBackButton, nextStickerButton;
    /**
     * Working list behind the image list; shift publishes it to AppState only when the user moves
     * on.
     */
    public ArrayList<SlideItem> selectedImages = new ArrayList<>();
    public ImageAdapter imageAdapter;

    public RecyclerView stickerCategoryList;
    public StickerCategoryAdapter stickerCategoryAdapter;

    public ItemTouchHelper dragHelper;


    public LinearLayout emptyView, stickerSelectView, imageAdjustView;
    /**
     * Request codes matched in onActivityResult; the crop screen uses the literal 10001 instead.
     */
    public int replaceImageRequest = 1;
    public int addImagesRequest = 2;
    /**
     * Slot chosen in onReplace, read back when the gallery returns a replacement.
     */
    public int selectedPosition;
    /**
     * Value of the "from" extra. "crop" loads images from AppState.croppedImages, "preview" skips
     * the sticker stage in shift, and the value is forwarded to PreviewActivity.
     */
    public String sourceFrom;
    public DiscreteScrollView stickerPicker;
    /**
     * Backing list of the sticker carousel. Index 0 is always the default sticker, and carousel
     * positions index straight into this list.
     */
    public List<StickerItem> items = new ArrayList<>();

    public CustomRecyclerView imageList;
    public ImageView sampleImage;
    public int selectedCategory = 0;

    public List<StickerCategoryItem> stickerCategory = new ArrayList<>();


    @Override
    public void onReplace(View v, int position, int action) {
        // Stores the slot so onActivityResult knows which image the gallery's pick replaces.
        selectedPosition = position;
        Intent it = new Intent(AdjustImagesActivity.this, GalleryActivity.class);
        it.putExtra("from", "adjust_single");
        startActivityForResult(it, replaceImageRequest);

    }

    @Override
    public void onItemClick(View view, int position) {
        // onActivityResult later reads the slot back from the result's "key" extra.
        if (view.getId() == R.id.ivCrop) {
            Intent intent = new Intent(getApplicationContext(), SingleCropActivity.class);
            intent.putExtra("filePath", selectedImages.get(position).getPath());
            intent.putExtra("position", position);
            startActivityForResult(intent, 10001);
        } else if (view.getId() == R.id.llStickerCategoryBack) {
            // Reloads the carousel from the tapped category's asset folder, then marks only that
            // category as selected so the adapter redraws the highlight.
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

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Hands the drag to the ItemTouchHelper built in setupImageList; dragHelper is null until
        // that has run.
        dragHelper.startDrag(viewHolder);
    }

    @Override
    public void onRemove(int position) {
        selectedImages.remove(position);
        imageAdapter.notifyDataSetChanged();
        // Removing the last image returns the now-empty list as the result and finishes. The
        // visibility update below still runs after finish().
        if (selectedImages.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("img_path_arraylist", selectedImages);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        // The add button shows only while below AppState.maxImages; for example, with a maximum of
        // 5 and 4 images left, it is visible.
        if (selectedImages.size() < AppState.maxImages) {
            addImageButton.setVisibility(View.VISIBLE);
        } else {
            addImageButton.setVisibility(View.GONE);
        }

    }

    // Returns whether the adjust hint was already shown, and records it as shown.
    public final boolean getIsFirstTime() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "ADJUST", Context.MODE_PRIVATE);
        boolean ranBefore = sharedPreferences.getBoolean(installPrefKey,
                false);
        if (!ranBefore) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(installPrefKey, true);
            // commit() writes synchronously, so a second call in the same session already reads
            // true.
            editor.commit();
        }
        return ranBefore;
    }

    /**
     * Static hand-off slot for a cropped bitmap; onActivityResult applies it when request 10001
     * returns.
     */
    public static Bitmap pendingBitmap;
    /**
     * Static, so the chosen sticker path outlives this instance; ChangeStickerActivity writes it
     * too.
     */
    public static String lastSticker = "";

    @SuppressLint("WrongConstant")
    public void shift() {
        // A hidden sticker panel means the user is still in the image stage.
        if (stickerSelectView.getVisibility() == View.GONE) {
            // At least two images are required; zero and one each get their own message and stop
            // here.
            if (selectedImages.isEmpty()) {
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.image_selection_zero), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            } else if (selectedImages.size() <= 1) {
                Toast toast = Toast.makeText(getApplicationContext(), "Please select atleast 2 Images to Proceed.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // Publishes this list object itself, not a copy, so later edits here are visible
            // through AppState.
            AppState.selectedImages = selectedImages;

            AppState.croppedImages = new ArrayList<>();
            AppState.croppedImages.clear();

            // Pads the list to maxImages by cycling through the selection; for example, A,B,C with
            // a maximum of 5 gives A,B,C,A,B. The checks above guarantee at least two images, so
            // counter wraps before it leaves the range.
            if (selectedImages.size() < AppState.maxImages) {
                int counter = 0;
                int maxSize = selectedImages.size();
                for (int i = 0; i < AppState.maxImages; i++) {
                    // Add duplicate Image till AppState.maxImages
                    AppState.croppedImages.add(selectedImages.get(counter));
                    ++counter;
                    if (maxSize == counter){
                        counter =0;
                    }
                }
            } else {
                // At or above the limit, the same list object is shared and nothing is trimmed to
                // maxImages.
                AppState.croppedImages = selectedImages;
            }


            // With no stickers available, or when returning to preview, the sticker stage is
            // skipped and the last chosen sticker path is reused.
            if (AppState.selectedTheme.getIsStSupport() == 0 || sourceFrom.equals("preview")) {
                Intent intent = new Intent(this, PreviewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from", sourceFrom);
                intent.putExtra("stickerFilePath", lastSticker);
                startActivity(intent);
                // Empties the gallery's static selection before this screen closes.
                GalleryActivity.selectedImages.clear();
                // Finishing the running PreviewActivity instance, together with CLEAR_TOP, leaves
                // only the newly started preview.
                if (PreviewActivity.instance != null) {
                    PreviewActivity.instance.finish();
                }
                finish();
                return;
            }
            // Otherwise swaps the panels, so the next shift call takes the sticker branch below.
            imageAdjustView.setVisibility(View.GONE);
            stickerSelectView.setVisibility(View.VISIBLE);
            return;
        }
        // Sticker stage: opens preview with the path of the item currently centred in the
        // carousel.
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", sourceFrom);
        intent.putExtra("stickerFilePath", selectedSticker);
        startActivity(intent);
        if (PreviewActivity.instance != null) {
            PreviewActivity.instance.finish();
        }
        finish();
        GalleryActivity.selectedImages.clear();
    }


    public final void loadImagesFromIntent() {
        // Images come from AppState.croppedImages when "from" is "crop" and from
        // AppState.selectedImages otherwise. Without the extra, sourceFrom stays null and the list
        // stays empty.
        if (getIntent().hasExtra("from")) {
            sourceFrom = getIntent().getStringExtra("from");
            if (sourceFrom.equals("crop")) {
                if (AppState.croppedImages != null && AppState.croppedImages.size() > 0) {
                    selectedImages.addAll(AppState.croppedImages);
                }
            } else {
                if (AppState.selectedImages != null && AppState.selectedImages.size() > 0) {
                    selectedImages.addAll(AppState.selectedImages);
                }
            }

            if (selectedImages.size() == 1) {
                nextButton.callOnClick();
            }
        }

        if (selectedImages.size() < AppState.maxImages) {
            addImageButton.setVisibility(View.VISIBLE);
        } else {
            addImageButton.setVisibility(View.GONE);
        }

    }

    public final List<String> loadStickerAssets(Context context, String assetFolder) throws IOException {
        String[] files = context.getAssets().list(assetFolder);
        List<String> stickerFiles = Arrays.asList(files);
        System.out.println(stickerFiles.size() + " Sizeeeeeeee");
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
        // pos indexes items directly because the carousel adapter was built from that list;
        // lastSticker keeps the choice for later visits.
        selectedSticker = items.get(pos).getPath();
        lastSticker = selectedSticker;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Puts the first image from AppState.galleryImages into the slot stored by onReplace; an
        // empty result leaves the slot unchanged.
        if (requestCode == replaceImageRequest && resultCode == Activity.RESULT_OK) {
            if (AppState.galleryImages.size() > 0) {
                selectedImages.set(selectedPosition, AppState.galleryImages.get(0));
                imageAdapter.setImages(selectedImages);
            }
        } else if (requestCode == addImagesRequest && resultCode == Activity.RESULT_OK) {
            // Appends every returned gallery image marked as selected, then empties the shared
            // gallery list once it has been consumed.
            for (int i = 0; i < AppState.galleryImages.size(); i++) {
                AppState.galleryImages.get(i).setSelected(true);
                selectedImages.add(AppState.galleryImages.get(i));
            }
            imageAdapter.setImages(selectedImages);

            if (selectedImages.size() < AppState.maxImages) {
                addImageButton.setVisibility(View.VISIBLE);
            } else {
                addImageButton.setVisibility(View.GONE);
            }
            AppState.galleryImages.clear();
        }

        // Uses the slot from the "key" extra (default 0) and the static pendingBitmap. The slide in
        // that slot gets the bitmap in place, also where AppState.croppedImages holds that slide.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            int position = data.getIntExtra("key", 0);
            selectedImages.get(position).setBitmap(pendingBitmap);
            imageAdapter.setImages(selectedImages);
        }

    }

    @Override
    public void onBackPressed() {
        // Back from the sticker panel returns to image adjustment; from the image stage it asks
        // before discarding.
        if (stickerSelectView.getVisibility() == View.VISIBLE) {
            stickerSelectView.setVisibility(View.GONE);
            imageAdjustView.setVisibility(View.VISIBLE);
        } else {
            showDiscardDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_images);
        context = AdjustImagesActivity.this;
        // getIsFirstTime is false only on the first run, so the hint shows once and can be closed
        // only with its OK button.
        if (!getIsFirstTime()) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_adjust_image);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(false);
            LinearLayout ll_ok = dialog.findViewById(R.id.lin_ok);

            ll_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

        nextButton = findViewById(R.id.linNext);
        nextStickerButton = findViewById(R.id.linNextSticker);
        backButton = findViewById(R.id.linBack);
        addImageButton = findViewById(R.id.linAddImage);
        imageList = findViewById(R.id.rvImages);
        emptyView = findViewById(R.id.llEmptyViewMain);
        stickerBackButton = findViewById(R.id.linBackStick);
        stickerSelectView = findViewById(R.id.llStickerSelectView);
        imageAdjustView = findViewById(R.id.llImageAdjustView);
        stickerCategoryList = findViewById(R.id.stickerCategory);

        // Must run after the findViewById calls, since it toggles addImageButton.
        loadImagesFromIntent();
        nextButton.setVisibility(View.VISIBLE);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shift();
            }
        });

        nextStickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shift();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        stickerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Number of remaining slots passed to the gallery; for example, a maximum of 10
                // with 7 images gives 3, and the count is 0 at or over the limit.
                int count = 0;
                if (selectedImages.size() < AppState.maxImages) {
                    count = AppState.maxImages - selectedImages.size();
                }
                Intent it = new Intent(AdjustImagesActivity.this, GalleryActivity.class);
                it.putExtra("from", "adjust_multiple");
                it.putExtra("count", count);
                startActivityForResult(it, addImagesRequest);
            }
        });

        // Needs imageList found and selectedImages already filled.
        setupImageList();
        sampleImage = findViewById(R.id.ivSampleImageSelected);
        // Requires AppState.croppedImages to hold at least one item; an empty list throws here.
        sampleImage.setImageBitmap(AppState.croppedImages.get(0).getBitmap());


        stickerPicker = findViewById(R.id.item_picker);
        stickerPicker.setOrientation(com.yarolegovich.discretescrollview.DSVOrientation.HORIZONTAL);
        stickerPicker.addOnItemChangedListener(this);
        stickerPicker.setItemTransitionTimeMillis(150);
        stickerPicker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.5f)
                .build());

        try {
            // The carousel starts on the Sticker/ABCD asset folder before any category is tapped.
            loadStickerAssets(getApplicationContext(), "Sticker/ABCD");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // The category adapter is bound to this exact list, so the selection flags set in
        // onItemClick reach it.
        stickerCategory = StickerCategoryProvider.getCategories();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        stickerCategoryList.setLayoutManager(layoutManager);
        stickerCategoryAdapter = new StickerCategoryAdapter(stickerCategory, this);
        stickerCategoryList.setAdapter(stickerCategoryAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void setupImageList() {
        imageList.setEmptyMessage(getString(R.string.no_images_added), false);
        imageAdapter = new ImageAdapter(this, this, this, this, this, this);
        // ImageItemTouchCallback drives drag reordering on the adapter, and onStartDrag depends on
        // this helper.
        ItemTouchHelper.Callback callback = new ImageItemTouchCallback(imageAdapter);
        dragHelper = new ItemTouchHelper(callback);
        dragHelper.attachToRecyclerView(imageList);
        imageList.setAdapter(imageAdapter);
        imageAdapter.setImages(selectedImages);
    }


    public void showDiscardDialog() {
        // Neither outside taps nor back dismiss the dialog. Cancel closes only the dialog, while
        // Discard also finishes the activity.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_discard);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        CardView btnCancel = dialog.findViewById(R.id.btnCancel);
        CardView btnDiscard = dialog.findViewById(R.id.btnDiscard);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
