package video.recorder;

import android.graphics.Canvas;

import com.airbnb.lottie.LottieDrawable;

/**
 * Frames of a Lottie drawable for export: its length comes from the composition, and frame i of a
 * video at a given rate is the drawable at time i / rate, drawn over the whole canvas.
 */
public class LottieFrameSource {
    public final LottieDrawable drawable;

    public LottieFrameSource(LottieDrawable drawable) {
        this.drawable = drawable;
    }

    /** Length of the composition in milliseconds. */
    public float getDurationMs() {
        return drawable.getComposition().getDuration();
    }

    /** Number of video frames at frameRate that cover the composition, e.g. 15 s at 30 fps gives 450. */
    public int getFrameCount(int frameRate) {
        return Math.round(getDurationMs() * frameRate / 1000f);
    }

    public void draw(Canvas canvas, int frame, int frameRate) {
        drawable.setProgress(Math.min(1f, frame * 1000f / frameRate / getDurationMs()));
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
    }
}
