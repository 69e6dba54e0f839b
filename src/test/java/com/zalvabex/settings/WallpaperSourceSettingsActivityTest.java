/*
 * Robolectric checks of choosing a lock wallpaper. A click on the settings' wallpaper row starts
 * WallpaperSourceSettingsActivity, its pick button asks for ACTION_GET_CONTENT, and the answer is
 * fed back as a file URI. After the storage permission is answered, the picked URI and a blurred
 * copy are stored in LockPreferences, and a fresh LockScreenViewService overlay shows both images.
 * The blur finishes off the main thread, so checks poll with await, which both sleeps and advances
 * the paused main looper. Preferences written through pick are read back by any later showLock
 * call in the same test.
 */
package com.zalvabex.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elio.lock.screen.R;
import com.talvelor.library.util.LockPreferences;
import com.zalvabex.userinterface.customviews.LockRootLayout;
import com.zalvabex.userinterface.services.LockScreenViewService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSourceSettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The stored blurred-wallpaper value until a blurred copy is saved: an android.resource URI of
     * the bundled blurred drawable, so comparing against it tells whether the blur replaced it.
     */
    private final String defaultBlurred = "android.resource://" + app.getPackageName() + "/" + R.drawable.default_wallpaper_blurr;

    /**
     * Polls at most 100 times. Each round sleeps 50 ms of real time so background work can run,
     * then runs 250 ms of main-looper tasks so posted results arrive. After about 5 s it returns
     * without failing, and the caller's own assertion reports the miss.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Waits until the view holds a decoded bitmap; if the wait runs out, the cast or getBitmap
     * fails the test instead.
     */
    private static Bitmap shown(ImageView view) throws InterruptedException {
        await(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The lock overlay as LockScreenViewService puts it on screen: {wallpaper, blurred wallpaper}. */
    private ImageView[] showLock() {
        // Overlay permission must be on before the service is created, or it has no window to add.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(LockScreenViewService.class).create();
        ShadowLooper.idleMainLooper();
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        // The newest window is last, so a second showLock in one test reads the overlay built from
        // the new preferences rather than the first one.
        View lock = views.get(views.size() - 1);
        assertTrue(lock instanceof LockRootLayout);
        // Index 0 is the plain wallpaper and index 1 the blurred one; callers rely on this order.
        return new ImageView[]{lock.findViewById(R.id.l_root_wallpaper_image_view),
                lock.findViewById(R.id.l_root_blurred_wallpaper_image_view)};
    }

    /** Opens the screen from the settings' wallpaper row and answers its pick intent with the image. */
    private Activity pick(File image, int result) {
        // Marks the first run as done before the settings screen is built.
        LockPreferences.setFirstTime(app, false);
        Activity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        settings.findViewById(R.id.preference_wallpaper).performClick();
        // The screen is built from the exact intent the row started, so it receives the same
        // component and extras.
        Activity screen = Robolectric.buildActivity(WallpaperSourceSettingsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.wallpaper_pick_button).performClick();
        Intent pickIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
        // Answers with the given result code; the file URI is attached as data even for
        // RESULT_CANCELED.
        shadowOf(screen).receiveResult(pickIntent, result, new Intent().setData(Uri.fromFile(image)));
        return screen;
    }

    /** 48x36, red with a blue column every third pixel. */
    private File stripedImage() throws Exception {
        // Columns 0, 3, 6 … 45 are blue and the rest red, so 16 of 48 columns are blue and any
        // blur mixes both colours.
        Bitmap bitmap = Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 36; y++) {
                bitmap.setPixel(x, y, x % 3 == 0 ? Color.BLUE : Color.RED);
            }
        }
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The user's answer to the storage permission dialog. */
    private void answerStoragePermission(Activity screen, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Only the first requested permission is checked; it must be the external-storage write
        // permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        if (grant) {
            // The grant is recorded before the callback, so permission checks made during the
            // callback see it as held.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // One result entry, matching the single permission checked above.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void pickedImageBecomesLockWallpaperAndItsBlurredCopyIsSaved() throws Exception {
        ImageView[] lock = showLock();
        assertEquals(90, shown(lock[0]).getWidth()); // default_wallpaper
        assertEquals(160, shown(lock[1]).getHeight()); // default_wallpaper_blurr

        File image = stripedImage();
        answerStoragePermission(pick(image, Activity.RESULT_OK), true);
        // The blurred preference changes only once the background blur has saved its file, so the
        // wait ends on that write.
        await(() -> !LockPreferences.getBlurredWallpaperImage(app).equals(defaultBlurred));

        assertEquals(Uri.fromFile(image).toString(), LockPreferences.getWallpaperImage(app));
        // The stored value is a URI; its path is decoded straight from disk to inspect the saved
        // copy.
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(LockPreferences.getBlurredWallpaperImage(app)).getPath());
        assertEquals(12, saved.getWidth()); // decoded at a quarter of 48x36
        // (6, 4) lies in the middle of the 12x9 copy, away from its edges, so it averages several
        // source columns of both colours.
        int pixel = saved.getPixel(6, 4);
        assertTrue(Color.red(pixel) > 40 && Color.blue(pixel) > 40); // the stripes are blurred together

        // A second overlay reads the new preferences: the full 48-pixel picked image and the
        // 12-pixel blurred copy.
        lock = showLock();
        assertEquals(48, shown(lock[0]).getWidth());
        assertEquals(12, shown(lock[1]).getWidth());
    }

    @Test
    public void cancelledPickChangesNothingAndDeniedStorageKeepsTheDefaultBlur() throws Exception {
        File image = stripedImage();
        // A cancelled pick never asks for storage permission, and the wallpaper stays a bundled
        // resource URI.
        assertNull(shadowOf(pick(image, Activity.RESULT_CANCELED)).getLastRequestedPermission());
        assertTrue(LockPreferences.getWallpaperImage(app).startsWith("android.resource://"));

        // Denying storage still saves the picked wallpaper but skips the blur, keeping
        // defaultBlurred, and shows the denial toast.
        answerStoragePermission(pick(image, Activity.RESULT_OK), false);
        // The toast is posted, so the looper runs before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.settings_wallpaper_blur_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.fromFile(image).toString(), LockPreferences.getWallpaperImage(app));
        assertEquals(defaultBlurred, LockPreferences.getBlurredWallpaperImage(app));
    }

    @Test
    public void anUnreadableImageOrMissingStorageKeepsTheDefaultBlur() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the blur runs at once: its crash reaches the test
        // With the permission already held, pick goes on without a dialog, so no answer is given
        // here.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File storage = Environment.getExternalStorageDirectory();
        assertTrue(storage.delete()); // no storage: ioslock cannot be made
        pick(stripedImage(), Activity.RESULT_OK);
        // Because the executor runs inline, the failed blur has already ended when pick returns.
        assertEquals(defaultBlurred, LockPreferences.getBlurredWallpaperImage(app));

        assertTrue(storage.mkdir());
        // This file is never written, so the picked image cannot be decoded and the default blur
        // stays.
        pick(new File(app.getCacheDir(), "deleted.png"), Activity.RESULT_OK);
        assertEquals(defaultBlurred, LockPreferences.getBlurredWallpaperImage(app));
    }
}
