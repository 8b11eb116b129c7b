/*
 * Robolectric test that walks the app's start-up screens. It builds the launcher activity, lets
 * its main looper run, saves a PNG of its window, then takes the next activity the app started
 * with a component and repeats, for at most 10 screens. Native graphics mode makes the drawing
 * produce real pixels.
 */
package com.renterel.ble.foloveyou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app the way Robolectric hosts it, launches the
 * manifest's launcher activity, follows each activity that gets started, prints their class
 * names and writes a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Relative to the test run's working directory; mkdirs leaves an existing folder as it is.
        File dir = new File("target/screens");
        dir.mkdirs();
        // The intent the launcher would send, which names the manifest's launcher activity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Stops when no further activity was started, or after 10 screens, so a screen that keeps
        // starting activities cannot loop forever.
        for (int i = 1; intent != null && i <= 10; i++) {
            // setup runs the lifecycle through create, start and resume, so the screen is laid out
            // before it is drawn.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Runs posted work and due delayed tasks, which can start the next activity.
            ShadowLooper.idleMainLooper();
            System.out.println("Started: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            // A window not yet measured has width or height 0, which createBitmap rejects, so each
            // side is at least 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Files are named by step and class, such as "1-LoadingActivity.png", so screens sort
            // in the order seen.
            try (FileOutputStream out = new FileOutputStream(new File(dir, i + "-" + activity.getClass().getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Intents without a component cannot be turned into a class name, so they are skipped;
            // each call removes an intent from the queue.
            do {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
    }
}
