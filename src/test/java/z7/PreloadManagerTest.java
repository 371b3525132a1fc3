/*
 * Runs PreloadManager against a local ThemeServer serving stubs/server, with its copies under the
 * app's cache directory. getPlayUrl returns the original URL until a copy of that video has
 * finished and then the cache file's path. addPreloadTask queues a copy for a page position on the
 * manager's executor, and pausePreload and resumePreload decide which queued positions actually
 * copy. drain() lets each test wait for the queue before it checks.
 */
package z7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import host.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class PreloadManagerTest {
    final ThemeServer server;
    final PreloadManager preload = new PreloadManager(new File(RuntimeEnvironment.getApplication().getCacheDir(), "preload"));

    public PreloadManagerTest() throws Exception {
        server = new ThemeServer(new File("stubs/server"), 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    String url(String name) {
        return server.base() + "files/" + name;
    }

    /** Waits until every copy queued so far has finished (one background thread runs them in turn). */
    void drain() throws Exception {
        preload.executor.submit(() -> { }).get();
    }

    @Test
    public void handsOutTheLocalCopyOnceCompleteAndNeverAFailedOne() throws Exception {
        // Before any task, the original URL comes back unchanged.
        assertEquals(url("love.mp4"), preload.getPlayUrl(url("love.mp4")));
        preload.addPreloadTask(url("love.mp4"), 0);
        // gone.mp4 does not exist on the server, so its failed copy must never be handed out.
        preload.addPreloadTask(url("gone.mp4"), 1);
        drain();
        String copy = preload.getPlayUrl(url("love.mp4"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/love.mp4").toPath()), Files.readAllBytes(new File(copy).toPath()));
        assertEquals(url("gone.mp4"), preload.getPlayUrl(url("gone.mp4")));
    }

    @Test
    public void whileSwipingNothingStartsThenOnlyThePagesAheadGoOn() throws Exception {
        String[] videos = {url("love.mp4"), url("heart.mp4"), url("birthday.mp4")};
        // While paused at position 1, the three queued tasks copy nothing.
        preload.pausePreload(1, false);
        for (int i = 0; i < 3; i++) preload.addPreloadTask(videos[i], i);
        drain();
        for (String v : videos) assertEquals(v, preload.getPlayUrl(v));
        // Resuming at position 1 with false copies only the position after it, so only video 2
        // gets a cache path; the tasks queued during the pause are kept, not dropped.
        preload.resumePreload(1, false);
        drain();
        assertEquals(videos[0], preload.getPlayUrl(videos[0]));
        assertEquals(videos[1], preload.getPlayUrl(videos[1]));
        assertEquals(preload.cacheFile(videos[2]).getPath(), preload.getPlayUrl(videos[2]));
        // Pause and resume with true copies video 0, the position before 1, without re-adding it,
        // while the current position 1 is still never copied.
        preload.pausePreload(1, true);
        preload.resumePreload(1, true);
        drain();
        assertEquals(preload.cacheFile(videos[0]).getPath(), preload.getPlayUrl(videos[0]));
        assertEquals(videos[1], preload.getPlayUrl(videos[1]));
    }
}
