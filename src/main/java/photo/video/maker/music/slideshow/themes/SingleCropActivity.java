/*
 * Lets the user crop one image at a fixed aspect ratio and hands the result back to the activity
 * that launched it. onCreate reads the file path and slot position from the launching intent and
 * the ratio from AppState, then loads the crop view. The done button crops the image. On success,
 * finishWithBitmap scales the bitmap into a static field on AdjustImagesActivity and returns
 * RESULT_OK with the position. Back returns RESULT_CANCELED.
 */
package photo.video.maker.music.slideshow.themes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.naver.android.helloyako.imagecrop.view.ImageCropView;

import app.utils.AppState;

public class SingleCropActivity extends AppCompatActivity {

    public int position;
    public LinearLayout doneButton;
    public ImageCropView cropView;
    public String filePath;
    public static final byte[] hashMarker =
            {'#', '#', '#', '#', '#', '#', '#', '#',
                    '#', '#',
                    '#', '#', '#', '#', '#', '#',
                    '#', '#',
                    '#', '#', '#', '#', '#', '#',
                    '#', '#',
                    '#', '#', '#', '#'};

    /**
     * Filled from AppState.cropWidth and cropHeight in onCreate; 0 until then.
     */
    public int ratioY = 0;
    public int ratioX = 0;

    /**
     * Scales to a fixed 720 by 1280 whatever the crop ratio was. It returns the same intent it was
     * started with, plus the position under "key", so the caller can tell which slot to replace.
     * An exception leaves the activity open with no result set.
     */
    public void finishWithBitmap(Bitmap bitmap) {
        try {
            AdjustImagesActivity.pendingBitmap = Bitmap.createScaledBitmap(bitmap, 720, 1280, false);

            Intent intent = getIntent();
            intent.putExtra("key", position);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_crop);

        filePath = getIntent().getStringExtra("filePath");
        // Defaults to 0 if the caller sent no position.
        position = getIntent().getIntExtra("position", 0);
        ratioX = AppState.cropWidth;
        ratioY = AppState.cropHeight;

        cropView = (ImageCropView) findViewById(R.id.imageCropView);
        doneButton = (LinearLayout) findViewById(R.id.btnDone);

        cropView.setImageFilePath(filePath);
        cropView.setAspectRatio(ratioX, ratioY);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap croppedImage = cropView.getCroppedImage();
                // A null crop keeps the screen open so the user can adjust the frame and try
                // again.
                if (croppedImage != null) {
                    finishWithBitmap(croppedImage);
                } else {
                    Toast toast = Toast.makeText(SingleCropActivity.this, "Failed to crop image", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

}
