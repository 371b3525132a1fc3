/*
 * Walks the user through cropping each selected image to one fixed aspect ratio, one image at a
 * time, and passes the results on. onCreate reads the image list and the caller tag from the
 * intent, fills croppedList with one placeholder per image, and loads the first image into the
 * crop view. A crop-and-next tap, or the auto-crop chain, stores a 720x1280 bitmap at currentIndex
 * and moves to the next image. After the last image the list goes into AppState, and the activity
 * either returns a result or opens AdjustImagesActivity. currentIndex, totalCount and isCropping
 * are shared by the button handlers, the auto-crop chain and the discard dialog.
 */
package photo.video.maker.music.slideshow.themes;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.naver.android.helloyako.imagecrop.view.ImageCropView;

import app.models.SelectedImageItem;
import app.models.SlideItem;

import app.utils.AppState;

import java.util.ArrayList;

public class CropActivity extends AppCompatActivity {

    /**
     * Input images read from the intent extra; index i here is the same image as index i in
     * croppedList.
     */
    public ArrayList<SelectedImageItem> imageList;
    /**
     * Holds one entry per input image. Each entry is created with a null bitmap in onCreate and
     * replaced when that image is cropped.
     */
    public ArrayList<SlideItem> croppedList;
    public Dialog autoCropDialog;
    public ImageView previousButton;
    public ImageView nextButton;
    public TextView totalCountText;
    public LinearLayout backLayout;
    public ImageCropView cropView;
    /**
     * Set while a crop is being handled; the discard dialog will not close the activity while it
     * is true.
     */
    public boolean isCropping;
    public SeekBar progressBar;
    public TextView progressLabel;
    public LinearLayout autoCropLayout;
    public LinearLayout progressLayout;
    /**
     * Caller tag from the "from" extra. "Previewgallery" makes the last crop return a result
     * instead of opening the adjust screen.
     */
    public String source;
    /**
     * Index of the image shown in cropView, kept between 0 and totalCount - 1 by the handlers.
     */
    public int currentIndex = 0;
    /**
     * cropWidth and cropHeight are copied from AppState in onCreate and passed to cropView as its
     * aspect ratio.
     */
    public int cropHeight = 0;
    public int cropWidth = 0;
    /**
     * Elapsed-realtime stamp of the last crop-and-next tap or auto-crop start; the auto-crop
     * button ignores taps within 2 seconds of it.
     */
    public long lastClickTime = 0;
    public int totalCount = 0;


    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Manual mode. The crop is scaled to 720x1280 without filtering, so crops of any ratio are
     * stretched to that size, and stored at currentIndex. It then loads the next image, or at the
     * last index publishes croppedList through AppState and leaves. With 3 images, crops at
     * indexes 0 and 1 advance; the crop at index 2 takes the hand-off branch.
     */
    public void saveCroppedAndNext(Bitmap res) {
        try {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(res, 720, 1280, false);
            SlideItem slideItem = new SlideItem(scaledBitmap, false, this.imageList.get(this.currentIndex).getPath());
            this.croppedList.set(this.currentIndex, slideItem);
            if (this.currentIndex < this.totalCount - 1) {
                this.currentIndex++;
                this.cropView.setImageFilePath(this.imageList.get(this.currentIndex).getPath());
                this.cropView.fitImageToFrame();
                this.progressLayout.setVisibility(View.GONE);
            } else if (this.source.equals("Previewgallery")) {
                Intent replyIntent = new Intent();
                AppState.previewCroppedImages = this.croppedList;
                setResult(RESULT_OK, replyIntent);
                finish();
            } else {
                // Other callers get the list in AppState.croppedImages before AdjustImagesActivity
                // opens.
                AppState.croppedImages = this.croppedList;
                openAdjustImages();
            }
            // This is reset only after the branch. If anything above throws, the crop-and-next tap
            // resets it, so the discard dialog can still close the activity.
            this.isCropping = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Automatic mode. Storing and hand-off match saveCroppedAndNext, but after advancing it
     * schedules the next crop one second later and calls itself again with the result. The chain
     * stops only at the last image or on a null crop, which unlocks the screen. It writes to
     * progressLabel and progressBar, so showAutoCropDialog must have run first.
     */
    public void cropAndAdvance(Bitmap bitmap) {
        try {
            Bitmap croppedBitmap = Bitmap.createScaledBitmap(bitmap, 720, 1280, false);
            croppedList.set(currentIndex, new SlideItem(croppedBitmap, false, imageList.get(currentIndex).getPath()));

            if (currentIndex < totalCount - 1) {
                currentIndex++;
                // The label shows the new index: after cropping index 0 of 5 it reads "1/5", and
                // the bar sits at 1 out of a max of 5.
                String progress = currentIndex + "/" + totalCount;
                progressLabel.setText(progress);
                progressBar.setProgress(currentIndex);
                cropView.setImageFilePath(imageList.get(currentIndex).getPath());
                cropView.fitImageToFrame();

                // Waits one second after the next image is loaded before trying to crop it.
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        // Wait until the crop view is ready before cropping the next image, without
                        // holding up the main thread: look again a little later
                        if (cropView.isChangingScale()) {
                            new Handler().postDelayed(this, 100);
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                final Bitmap bitmap = cropView.getCroppedImage();
                                if (bitmap != null) {
                                    cropAndAdvance(bitmap);
                                    return;
                                }
                                Toast toast = Toast.makeText(CropActivity.this, "Failed to crop image", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                stopAutoCrop();
                            }
                        });
                    }
                }, 1000);
            } else if (source.equals("Previewgallery")) {
                Intent returnIntent = new Intent();
                AppState.previewCroppedImages = croppedList;
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                AppState.croppedImages = croppedList;
                openAdjustImages();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            stopAutoCrop();
        }
    }

    /**
     * Opens the adjust screen with from=crop and CLEAR_TOP, then finishes so back does not return
     * to cropping.
     */
    public void openAdjustImages() {
        Intent intent = new Intent(this, AdjustImagesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", "crop");
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        cropView = findViewById(R.id.image);
        backLayout = findViewById(R.id.linBack);
        autoCropLayout = findViewById(R.id.linAutoCrop);
        progressLayout = findViewById(R.id.linProgress);
        previousButton = findViewById(R.id.btnPrevious);
        nextButton = findViewById(R.id.btnCropAndNext);
        totalCountText = findViewById(R.id.totalCount);

        // The raw cast is unchecked, so a list of another element type fails only when an element
        // is read as SelectedImageItem.
        imageList = (ArrayList) getIntent().getSerializableExtra("img_path_arraylist");
        source = getIntent().getStringExtra("from");
        croppedList = new ArrayList<>();

        progressLayout.setVisibility(View.GONE);
        isCropping = false;

        cropWidth = AppState.cropWidth;
        cropHeight = AppState.cropHeight;
        totalCount = imageList.size();


        if (imageList != null && imageList.size() > 0) {
            cropView.setImageFilePath(imageList.get(0).getPath());
            cropView.setAspectRatio(cropWidth, cropHeight);
        }

        // Placeholders keep croppedList the same size as imageList, so set(currentIndex, ...)
        // works at any index; entries never cropped keep a null bitmap.
        for (int i = 0; i < totalCount; i++) {
            croppedList.add(new SlideItem(null, false, imageList.get(i).getPath()));
        }

        // Steps back one image. The label is written before the decrement, so it shows the new
        // index plus one: from index 3 of 10 it shows "3/10" and moves to index 2.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentIndex != 0) {
                    String progress = currentIndex + "/" + totalCount;
                    totalCountText.setText(progress);
                    currentIndex--;
                    cropView.setImageFilePath(imageList.get(currentIndex).getPath());
                    cropView.fitImageToFrame();
                } else {
                    Toast.makeText(getApplicationContext(), "No Previous Image", Toast.LENGTH_SHORT).show();
                }
                // Auto-crop is shown only at index 0, so a chain started there covers every image.
                if (currentIndex == 0) {
                    autoCropLayout.setVisibility(View.VISIBLE);
                    autoCropLayout.setEnabled(true);
                } else {
                    autoCropLayout.setVisibility(View.GONE);
                }
            }
        });

        // Crops the current image and moves on. Auto-crop stays hidden after this until the
        // previous button brings the index back to 0.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoCropLayout.setEnabled(false);
                autoCropLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                lastClickTime = SystemClock.elapsedRealtime();
                isCropping = true;
                // When cropView.isChangingScale() returns true, the tap crops nothing; the progress
                // layout and isCropping set above are reset below.
                if (!cropView.isChangingScale()) {
                    final Bitmap res = cropView.getCroppedImage();
                    if (res != null) {
                        saveCroppedAndNext(res);
                        // saveCroppedAndNext has already advanced, so currentIndex + 1 is the
                        // one-based number of the image now shown. Cropping index 0 of 4 shows
                        // "2/4". At the last index currentIndex stays put and the label reads
                        // "4/4" while the activity finishes.
                        String progress = (currentIndex + 1) + "/" + totalCount;
                        totalCountText.setText(progress);
                    } else {
                        Toast toast = Toast.makeText(CropActivity.this, "Failed to crop image", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                // A tap that cropped nothing leaves the screen unlocked, so discard still works
                if (isCropping) {
                    progressLayout.setVisibility(View.GONE);
                    isCropping = false;
                }
            }
        });

        // Locks the crop view and shows the linTemp layout and the progress dialog, then starts
        // the chain from currentIndex.
        autoCropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.setEnabled(false);
                findViewById(R.id.linTemp).setVisibility(View.VISIBLE);
                autoCropLayout.setEnabled(false);
                showAutoCropDialog();
                progressBar.setMax(totalCount);
                // Taps within 2 seconds of the last stamp skip the crop; stopAutoCrop then closes
                // the dialog shown above and enables the crop view again.
                if (SystemClock.elapsedRealtime() - lastClickTime >= 2000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    isCropping = true;
                    // Progress starts at the current index before any crop is done, e.g. "0/5" at
                    // the first image.
                    String progress = currentIndex + "/" + totalCount;
                    progressLabel.setText(progress);
                    progressBar.setProgress(currentIndex);
                    if (!cropView.isChangingScale()) {
                        final Bitmap res = cropView.getCroppedImage();
                        if (res != null) {
                            cropAndAdvance(res);
                        } else {
                            Toast toast = Toast.makeText(CropActivity.this, "Failed to crop image", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            stopAutoCrop();
                        }
                    } else {
                        stopAutoCrop();
                    }
                } else {
                    stopAutoCrop();
                }
            }
        });

        backLayout.setOnClickListener(view -> onBackClick(view));
        // One-based position of the first image, e.g. "1/5".
        String progress = (currentIndex + 1) + "/" + totalCount;
        totalCountText.setText(progress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window.
        if (autoCropDialog != null && autoCropDialog.isShowing()) {
            autoCropDialog.dismiss();
        }
        imageList.clear();
    }

    /**
     * Builds a new dialog on each call and rebinds progressBar and progressLabel to its views,
     * which the auto-crop handler and cropAndAdvance then write to. Back and outside taps cannot
     * dismiss it.
     */
    public void showAutoCropDialog() {
        autoCropDialog = new Dialog(this);
        autoCropDialog.setContentView(R.layout.dialog_auto_crop);
        autoCropDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        autoCropDialog.setCancelable(false);
        progressBar = autoCropDialog.findViewById(R.id.seekBar);
        progressLabel = autoCropDialog.findViewById(R.id.progressText);
        autoCropDialog.show();
    }

    /**
     * Closes the auto-crop dialog and unlocks the screen when no crop runs or the chain stops
     * before the last image, so the user can go on.
     */
    public void stopAutoCrop() {
        // Dismisses the dialog last created by showAutoCropDialog, so that method must have run
        // before this.
        autoCropDialog.dismiss();
        cropView.setEnabled(true);
        findViewById(R.id.linTemp).setVisibility(View.GONE);
        autoCropLayout.setEnabled(true);
        isCropping = false;
    }

    /**
     * Creates a fresh dialog on each back press. Cancel only closes it; Discard finishes without
     * handing any crops on.
     */
    public void showDiscardDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_discard);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        CardView btnCancel = dialog.findViewById(R.id.btnCancel);
        CardView btnDiscard = dialog.findViewById(R.id.btnDiscard);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While isCropping is set, for example during the auto-crop chain, Discard does
                // nothing and the dialog stays open.
                if (!isCropping) {
                    dialog.dismiss();
                    finish();
                }
            }
        });
        dialog.show();
    }
}
