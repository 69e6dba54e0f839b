/*
 * Starts the app from its own manifest: the launch intent names the launcher class, which is
 * loaded by name and built with that intent. The main looper then runs the work the activity posts
 * over a span of fake time, and the decor view is walked to print visible texts. In native
 * graphics mode the same view is drawn into a bitmap and written as a PNG.
 */
package com.zalvabex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does - LockApplication, then the manifest's launcher activity - under
 * Robolectric and prints the texts on the screen; with -Drobolectric.graphicsMode=NATIVE (x86-64)
 * it also saves a picture of it to target/start.png. Not a test: it asserts nothing.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage resolves the manifest's launcher entry; without one it returns
        // null and the next lines would throw.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Launcher: " + launch.getComponent().getClassName());
        // The cast cannot be checked, because the class is known to be an activity only from the
        // manifest at run time.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs main-looper tasks due within that many seconds of fake time, 3 unless
        // -Dstart.seconds says otherwise, so work posted with a delay has run before the screen is
        // read.
        ShadowLooper.idleMainLooper(Long.getLong("start.seconds", 3), java.util.concurrent.TimeUnit.SECONDS);
        Activity shown = activity;
        // A further activity the launcher starts is only reported by name; it is never built, so
        // the texts and the picture still come from the launcher activity.
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("Started: " + next.getComponent().getClassName());
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("Screen texts of " + shown.getClass().getSimpleName() + ":");
        printTexts(root);
        // Drawing gives real pixels only in native graphics mode; in any other mode the run ends
        // after the texts.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) return;
        // Sized from the decor view's laid-out size; a width or height of zero makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    /**
     * Depth-first walk; a view that is not VISIBLE is skipped together with all its children, and
     * a TextView with empty text prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
