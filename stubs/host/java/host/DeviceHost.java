// Host for the start and the runs (not app code): stands in for the device around the app under Robolectric.
// Starts the theme server stand-in, registers the media store stand-in, lays sample photos and songs into it,
// launches activities, starts and stops the services the app asks for, lets bindService create and bind the
// real service, gives the media player something to play, runs the main looper and the background tasks, and
// reads the screen (texts, PNG).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.request.RequestOptions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DeviceHost implements AutoCloseable {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /** The theme server stand-in, or null when the device has no server to reach. */
    public ThemeServer server;
    private int startId;

    public DeviceHost(boolean withServer) throws IOException {
        // Robolectric then creates the real service on bindService and hands its onBind binder to the app.
        System.setProperty("robolectric.bindRealServices", "true");
        // The host draws screens into a software canvas, which can't draw hardware bitmaps.
        Glide.init(app, new GlideBuilder().setDefaultRequestOptions(new RequestOptions().disallowHardwareConfig()));
        // The device's media player: every source prepares at once and plays 3 s (the themes' length).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        if (withServer) server = ThemeServer.start();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
    }

    /** Sample photos in two folders and two songs on the device's storage (made with ffmpeg), in the media store. */
    public void laySamples() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        String[][] photos = {{"DCIM/Camera", "720x1280", "red", "green", "blue"}, {"Pictures/Holiday", "1280x720", "yellow", "cyan"}};
        for (String[] p : photos)
            for (int k = 2; k < p.length; k++)
                add(ffmpeg(new File(root, p[0] + "/" + p[k] + ".jpg"), "color=c=" + p[k] + ":s=" + p[1], "-frames:v", "1"), null);
        for (int k = 1; k <= 2; k++) {
            ContentValues v = new ContentValues();
            v.put("artist", "Sample Artist");
            v.put("album", "Samples");
            v.put("duration", 8000);
            add(ffmpeg(new File(root, "Music/sample" + k + ".mp3"), "sine=f=" + (300 * k) + ":d=8", "-b:a", "32k"), v);
        }
        System.out.println("[host] media store: 5 photos in DCIM/Camera and Pictures/Holiday, 2 songs in Music");
    }

    public void add(File file, ContentValues extra) {
        MediaStoreProvider.add(app.getContentResolver(), file, extra);
    }

    private static File ffmpeg(File out, String source, String... args) throws Exception {
        out.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi", "-i", source));
        cmd.addAll(List.of(args));
        cmd.add(out.getAbsolutePath());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IOException("ffmpeg failed: " + cmd + "\n" + log);
        return out;
    }

    /** Launches an activity as the launcher does and runs the device for a second. */
    public Activity launch(Intent intent) {
        activities.add(Robolectric.buildActivity(activityClass(intent), intent).setup());
        run(1000);
        return top().get();
    }

    public ActivityController<? extends Activity> top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Runs the device for ms of its clock, in steps of 100 ms. */
    public void run(long ms) {
        for (long t = 0; t < ms; t += 100) step();
    }

    /** One step: 100 ms of the main looper, services, activities, then the background tasks. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            ComponentName c = i.getComponent();
            if (c == null || bound(c)) continue; // a bindService call: Robolectric's real bound services run it
            if (!services.containsKey(c)) {
                System.out.println("[host] start service " + c.getShortClassName());
                services.put(c, Robolectric.buildService(serviceClass(c), i).create());
            }
            services.get(c).startCommand(0, ++startId);
        }
        while ((i = shadowOf(app).getNextStoppedService()) != null)
            if (services.containsKey(i.getComponent())) stopService(i.getComponent());
        for (ComponentName c : new ArrayList<>(services.keySet()))
            if (shadowOf(services.get(c).get()).isStoppedBySelf()) stopService(c);
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            ActivityController<? extends Activity> old = top();
            if (old != null) old.pause();
            System.out.println("[host] open " + i.getComponent().getShortClassName());
            activities.add(Robolectric.buildActivity(activityClass(i), i).setup());
            if (old != null) old.stop();
        }
        for (ActivityController<? extends Activity> a : new ArrayList<>(activities))
            if (a.get().isFinishing()) {
                boolean wasTop = a == top();
                (wasTop ? a.pause().stop() : a).destroy();
                activities.remove(a);
                if (wasTop && top() != null) top().restart().resume();
            }
        waitForBackground();
    }

    private void stopService(ComponentName c) {
        System.out.println("[host] service stopped: " + c.getShortClassName());
        services.remove(c).destroy();
    }

    /** Whether the app has this service bound (Robolectric keeps a record per bound component). */
    private static boolean bound(ComponentName c) {
        Object real = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        return ((Map<?, ?>) ReflectionHelpers.getField(real, "records")).containsKey(c);
    }

    /** Waits until every AsyncTask queued so far has run (the serial queue and the pool), then a little for other threads. */
    public static void waitForBackground() {
        try {
            CountDownLatch marker = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(marker::countDown);
            marker.await(60, TimeUnit.SECONDS);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            for (int k = 0; k < 3000 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); k++) Thread.sleep(10);
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The visible texts of the top activity's window, in drawing order, and the last toast. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(top().get().getWindow().getDecorView(), out);
        if (ShadowToast.getLatestToast() != null) out.add("toast: " + ShadowToast.getTextOfLatestToast());
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), out);
    }

    /** Draws the top activity's window into a PNG (real pixels under @GraphicsMode(NATIVE)). */
    public File screenshot(File png) throws IOException {
        View d = top().get().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        png.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return png;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent i) {
        return (Class<? extends Activity>) load(i.getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(ComponentName c) {
        return (Class<? extends Service>) load(c.getClassName());
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        if (server != null) server.stop();
    }
}
