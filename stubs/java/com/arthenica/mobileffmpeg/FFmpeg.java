// Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica.mobileffmpeg), written for this project:
// runs the system's ffmpeg (system property "ffmpeg.path", default "ffmpeg") with the same arguments.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final AtomicLong lastId = new AtomicLong(3000);

    /** Runs ffmpeg on a background thread; the callback gets the exit code on the main thread. */
    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long id = lastId.incrementAndGet();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final int returnCode = execute(arguments);
            main.post(() -> callback.apply(id, returnCode));
        }, "ffmpeg-" + id).start();
        return id;
    }

    static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("ffmpeg.path", "ffmpeg"));
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = out.readLine()) != null; ) {
                    Log.d(Config.TAG, line);
                }
            }
            return process.waitFor();
        } catch (InterruptedException e) {
            return Config.RETURN_CODE_CANCEL;
        } catch (Exception e) {
            Log.e(Config.TAG, "ffmpeg could not run", e);
            return 1;
        }
    }
}
