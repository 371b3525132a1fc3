package video.recorder;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Renders every frame of the source into the recorder, in the calling thread, and then hands
 * onFinished to the main thread. A failed export is logged and onFinished is not called.
 */
public class FrameRenderLoop {
    public final VideoRecorder recorder;
    public final LottieFrameSource source;
    public final Function0<Unit> onFinished;

    public FrameRenderLoop(VideoRecorder recorder, LottieFrameSource source, Function0<Unit> onFinished) {
        this.recorder = recorder;
        this.source = source;
        this.onFinished = onFinished;
    }

    public void start() {
        int frameRate = recorder.frameRate;
        try {
            recorder.start();
            int frames = source.getFrameCount(frameRate);
            for (int i = 0; i < frames; i++) {
                source.draw(recorder.beginFrame(), i, frameRate);
                recorder.writeFrame(i * 1000000L / frameRate);
            }
            recorder.finish();
        } catch (IOException | RuntimeException e) {
            Log.e("FrameRenderLoop", "Export failed", e);
            recorder.release();
            return;
        }
        new Handler(Looper.getMainLooper()).post(onFinished::invoke);
    }
}
