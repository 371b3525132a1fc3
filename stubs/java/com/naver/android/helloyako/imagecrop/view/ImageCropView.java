// Stand-in for ImageCropView of the imagecropview library (com.naver.android.helloyako.imagecrop),
// written for this project: shows an image file under a centred frame of the set aspect ratio and
// crops the decoded image to the largest centred region of that ratio.
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCropView extends ImageView {
    private static final int MAX_SIDE = 2048;
    private static final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint shade = new Paint();
    private final Paint border = new Paint();
    private final RectF frame = new RectF();
    private int ratioX;
    private int ratioY;
    private int generation;
    private volatile Bitmap source;
    private volatile boolean loading;

    public ImageCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        shade.setColor(0x99000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Decodes the file on a background thread; isChangingScale() is true until it is done. */
    public void setImageFilePath(final String path) {
        final int current;
        synchronized (this) {
            current = ++generation;
            source = null;
            loading = true;
        }
        setImageBitmap(null);
        decoder.execute(() -> {
            final Bitmap bitmap = decode(path);
            synchronized (this) {
                if (current != generation) {
                    return;
                }
                source = bitmap;
                loading = false;
            }
            main.post(() -> {
                if (current == generation) {
                    setImageBitmap(bitmap);
                    fitImageToFrame();
                }
            });
        });
    }

    /** The file's bitmap, scaled down to at most MAX_SIDE, or null when it can't be read. */
    private static Bitmap decode(String path) {
        try {
            return decodeScaled(path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Bitmap decodeScaled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** True while a newly set image is still being decoded, before it can be cropped. */
    public boolean isChangingScale() {
        return loading;
    }

    /** Crop aspect ratio; 0 for either side crops the whole image. */
    public void setAspectRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        fitImageToFrame();
    }

    /** Resets the image so that its crop region fills the crop frame. */
    public void fitImageToFrame() {
        Bitmap bitmap = source;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || width <= 0 || height <= 0) {
            frame.setEmpty();
            invalidate();
            return;
        }
        Rect crop = cropRegion(bitmap.getWidth(), bitmap.getHeight());
        float scale = Math.min(width / crop.width(), height / crop.height());
        float left = getPaddingLeft() + (width - crop.width() * scale) / 2;
        float top = getPaddingTop() + (height - crop.height() * scale) / 2;
        frame.set(left, top, left + crop.width() * scale, top + crop.height() * scale);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(crop), frame, Matrix.ScaleToFit.FILL);
        setImageMatrix(matrix);
        invalidate();
    }

    /** The largest centred region of the decoded image at the aspect ratio, or null before it is decoded. */
    public Bitmap getCroppedImage() {
        Bitmap bitmap = source;
        if (bitmap == null) {
            return null;
        }
        Rect crop = cropRegion(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    private Rect cropRegion(int width, int height) {
        int w = width;
        int h = height;
        if (ratioX > 0 && ratioY > 0) {
            h = (int) ((long) width * ratioY / ratioX);
            if (h > height) {
                h = height;
                w = (int) ((long) height * ratioX / ratioY);
            }
        }
        w = Math.max(1, w);
        h = Math.max(1, h);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImageToFrame();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame.isEmpty()) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), frame.top, shade);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shade);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shade);
        canvas.drawRect(frame, border);
    }
}
