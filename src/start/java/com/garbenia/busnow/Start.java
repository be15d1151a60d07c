package com.garbenia.busnow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import transitapi.TransitApiServer;

/**
 * The app's start, not a test (see README): it does the phone's part. It starts the transit API stand-in and
 * points the device's http proxy at it, launches the manifest's launcher activity, allows location when the
 * app asks, keeps the main looper running for -Dseconds (20 by default) with the app's log on standard output,
 * and writes a screenshot of the window to target/screenshot.png. The stand-in ends with the run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        TransitApiServer server = new TransitApiServer(Paths.get("stubs/transit-api"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ShadowLog.stream = System.out;

        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 20);
        boolean asked = false;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && !asked) {
                asked = true;
                // The user allows: every result is PERMISSION_GRANTED (0).
                shadowOf(application).grantPermissions(request.requestedPermissions);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            }
        }

        View window = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot written to target/screenshot.png");
    }
}
