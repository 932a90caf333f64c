/*
 * Runs the app's whole start-up under Robolectric against a local AppListServer. The launch
 * activity is resolved from the package manager rather than named. The main looper is polled until
 * the apps grid fills, then the decor view is rendered into a bitmap and saved as a PNG.
 */
package sylara.neonphotoeffect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import example.apps.AppListServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sylara.neonphotoeffect.splash.AdHelper;

/**
 * The start command (README): starts the more-apps stand-in server, launches the app through its
 * launcher intent in Robolectric, lets the list load and writes the screen to
 * target/start-screen.png. Not part of the test run (pom.xml excludes it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppListServer server = new AppListServer();
        // serviceUrl is a static field, so it must point at the local server before the activity
        // starts loading.
        AdHelper.serviceUrl = server.url();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class name comes from the launch intent. It is loaded and narrowed with
        // asSubclass so buildActivity accepts it.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        GridView apps = activity.findViewById(R.id.gridview11);
        // Polls up to 100 times at 100 ms, about ten seconds, until the grid has an adapter and at
        // least one laid-out child. The sleep gives background loading time, and idle delivers its
        // results on the main thread.
        for (int i = 0; i < 100 && (apps.getAdapter() == null || apps.getChildCount() == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();

        View screen = activity.getWindow().getDecorView();
        // The decor view is already laid out, so the bitmap has the screen's size, and drawing
        // into a Canvas over it captures the view tree.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // Quality 100 is ignored for PNG, which is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
