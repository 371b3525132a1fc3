/*
 * Keeps finished downloads of video URLs in a cache folder, one file per URL, for pages near the
 * current pager position. Each URL is downloaded by a Copy that runs on a single daemon thread, so
 * copies run one after another. running tracks queued or active copies so a URL is never copied
 * twice at once. getPlayUrl gives the local file only once the download has been renamed into
 * place. pausePreload and resumePreload stop or start copies by page number relative to the swipe.
 */
package z7;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Copies the preview videos of the pages near the current one into a cache folder, one at a time on a
 * background thread, and hands out the local copy once it is complete (else the original URL).
 * While the user swipes, the copies behind the swipe stop and no new one starts; when the pager
 * settles, those ahead of the current page go on.
 */
public class PreloadManager {
    /**
     * One manager per process, so every screen shares the same queue and cache folder.
     */
    private static PreloadManager instance;
    public final File cacheDir;
    public final OkHttpClient client = new OkHttpClient();
    public final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "preload");
        thread.setDaemon(true);
        return thread;
    });
    /** Page of each video the adapter has bound, in binding order. */
    public final LinkedHashMap<String, Integer> pages = new LinkedHashMap<>();
    /**
     * A URL stays here from start until its copy ends or stop removes it.
     */
    public final Map<String, Copy> running = new ConcurrentHashMap<>();
    /**
     * While set, addPreloadTask only records the page and leaves starting to resumePreload.
     */
    public boolean paused;

    public PreloadManager(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static synchronized PreloadManager getInstance(Context context) {
        if (instance == null) instance = new PreloadManager(new File(context.getApplicationContext().getCacheDir(), "preload"));
        return instance;
    }

    public File cacheFile(String url) {
        // The name is a UUID derived from the URL's bytes, so the same URL always maps to the same
        // file.
        return new File(cacheDir, UUID.nameUUIDFromBytes(url.getBytes()) + ".mp4");
    }

    public String getPlayUrl(String url) {
        File file = cacheFile(url);
        return file.exists() ? file.getAbsolutePath() : url;
    }

    public void addPreloadTask(String url, int position) {
        if (url == null || url.isEmpty()) return;
        // Re-adding a known URL updates its page but keeps its first place in the map's order.
        pages.put(url, position);
        if (!paused) start(url);
    }

    public void removePreloadTask(String url) {
        pages.remove(url);
        stop(url);
    }

    public void removeAllPreloadTasks() {
        // Iterating the ConcurrentHashMap's key set while stop removes from it is allowed.
        for (String url : running.keySet()) stop(url);
        pages.clear();
    }

    public void pausePreload(int position, boolean backward) {
        paused = true;
        for (Map.Entry<String, Integer> page : pages.entrySet())
            if (backward ? page.getValue() >= position : page.getValue() <= position) stop(page.getKey());
    }

    public void resumePreload(int position, boolean backward) {
        paused = false;
        // Example at position 5: forward starts pages 6 and up, backward starts pages 4 and down.
        for (Map.Entry<String, Integer> page : pages.entrySet())
            if (backward ? page.getValue() < position : page.getValue() > position) start(page.getKey());
    }

    public void start(String url) {
        if (running.containsKey(url) || cacheFile(url).exists()) return;
        Copy copy = new Copy(url);
        // Registered before it is queued, so a second start for the same URL before the copy runs
        // is skipped.
        running.put(url, copy);
        executor.execute(copy);
    }

    public void stop(String url) {
        // Removing first lets a later start queue a fresh Copy while this one winds down.
        Copy copy = running.remove(url);
        if (copy != null) copy.cancel();
    }

    public class Copy implements Runnable {
        public final String url;
        public volatile boolean cancelled;
        public volatile Call call;

        public Copy(String url) {
            this.url = url;
        }

        public void cancel() {
            cancelled = true;
            // Read once into a local, since the copy thread may set call at any time.
            Call c = call;
            if (c != null) c.cancel();
        }

        @Override
        public void run() {
            File target = cacheFile(url);
            // Data goes to a .part file first, so the cache file only appears when complete.
            File part = new File(target.getPath() + ".part");
            try {
                // Covers a copy that was cancelled or already done while it waited in the queue.
                if (cancelled || target.exists()) return;
                cacheDir.mkdirs();
                call = client.newCall(new Request.Builder().url(url).build());
                // Checked after call is set, so a cancel that came before sees no call and is
                // caught here.
                if (cancelled) return;
                try (Response response = call.execute()) {
                    if (!response.isSuccessful()) return;
                    try (BufferedSink sink = Okio.buffer(Okio.sink(part))) {
                        sink.writeAll(response.body().source());
                    }
                }
                if (!cancelled) part.renameTo(target);
            } catch (IOException e) {
                Log.w("PreloadManager", "preload of " + url + " stopped: " + e);
            } finally {
                // After a successful rename this deletes nothing; otherwise it discards a partial
                // download.
                part.delete();
                // Removes only this copy's entry, leaving a newer Copy for the same URL in place.
                running.remove(url, this);
            }
        }
    }
}
