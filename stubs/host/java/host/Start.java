// The start (not a test): a device host runs the app from its launcher activity against the theme server
// stand-in, prints the screen's texts and writes target/start.png. Robolectric needs its runner, so main runs
// Start.Run through JUnitCore, in its own JVM (the pom's exec plugin). Start with:
//   mvn -B -q test-compile exec:exec
package host;

import android.app.Application;
import android.content.Intent;

import app.database.ThemeDatabaseHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Run {
        @Test
        public void start() throws Exception {
            try (DeviceHost host = new DeviceHost(true)) {
                System.out.println("[host] theme server at " + host.server.base());
                host.laySamples();
                Application app = host.app;
                Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                host.launch(launch);
                host.run(4000);
                ThemeDatabaseHelper db = new ThemeDatabaseHelper(app);
                System.out.println("Database: " + db.getThemes().size() + " themes, " + db.getSongs().size() + " songs");
                System.out.println("Screen: " + host.top().get().getClass().getSimpleName());
                for (String t : host.texts()) System.out.println("  " + t);
                System.out.println("Picture: " + host.screenshot(new File("target/start.png")).getPath());
            }
        }
    }
}
