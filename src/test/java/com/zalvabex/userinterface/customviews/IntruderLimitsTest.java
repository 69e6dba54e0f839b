/*
 * Robolectric checks of the lock's keypad, intruder photos and forgot-PIN recovery, driven the way
 * the app shows the lock. lock starts LockerScreenService through ServiceStarter, then sends a
 * screen-off broadcast so that this service starts LockScreenViewService, and builds the view
 * service from the queued intent. overlay returns the shown window, or null once the lock has
 * closed, and tests use that null as the unlock signal. swipe and frames feed touch events and
 * draw frames so the ViewPager settles on a page, and type taps keypad digits. setPin always
 * stores "1234", so that is the right entry in every case.
 */
package com.zalvabex.userinterface.customviews;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.design.widget.TextInputLayout;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elio.lock.screen.R;
import com.talvelor.library.domain.notification.Notification;
import com.talvelor.library.domain.security.LockSettings;
import com.talvelor.library.domain.security.PinStyle;
import com.talvelor.library.domain.security.SecurityType;
import com.talvelor.library.main.activities.CloseSecurityActivity;
import com.talvelor.library.main.services.LockerScreenService;
import com.talvelor.library.util.IntentFactory;
import com.talvelor.library.util.LockPreferences;
import com.talvelor.library.util.ServiceStarter;
import com.zalvabex.settings.IntrudersGalleryActivity;
import com.zalvabex.settings.layout.SettingsManager;
import com.zalvabex.userinterface.services.LockScreenViewService;
import com.zalvabex.util.PreferenceKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock as the app shows it (screen off, LockerScreenService starts the view service): keypad, intruder photo, forgot PIN. */
@RunWith(RobolectricTestRunner.class)
public class IntruderLimitsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static LockScreenViewService lock(Application app) {
        ShadowSettings.setCanDrawOverlays(true);
        ServiceStarter.getInstance().startLockerScreen(app);
        // Built from the intent startLockerScreen queued; startCommand(0, 1) passes flags 0 and
        // start id 1, as on a first start.
        Robolectric.buildService(LockerScreenService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Delivers the screen-off broadcast, which makes the locker service start the view service
        // whose intent is taken next.
        ShadowLooper.idleMainLooper();
        LockScreenViewService lock = Robolectric.buildService(LockScreenViewService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // Two seconds of looper time let delayed posts, made while the overlay is added, run
        // before tests touch it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return lock;
    }

    private static View overlay(Application app) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // Only the first window is read; an empty list means the overlay was removed.
        return views.isEmpty() ? null : views.get(0);
    }

    private static void swipe(View root, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Twelve events 10 ms apart. k = 0 is DOWN at the start point, k = 1..10 are MOVEs at f =
        // 0.1..1.0, and k = 11 is UP at f = 1 because min(k, 10) caps it. A swipe from x 20 to 300
        // passes 48, 76, … 300.
        for (int k = 0; k <= 11; k++) {
            float f = Math.min(k, 10) / 10f;
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, k == 0 ? MotionEvent.ACTION_DOWN
                    : k == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
        }
        // The pager snaps to its target page only while drawn, so every swipe ends with frames.
        frames(root);
    }

    /** The screen draws frames; the pager settles while drawn. */
    private static void frames(View root) {
        // Bitmap.createBitmap throws for a zero width or height, so root must already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 60 draws, each after 16 ms of looper time, so about one second; the loop stops
        // early once the lock closes and root leaves its window.
        for (int k = 0; k < 60 && root.isAttachedToWindow(); k++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    public static void swipeToPin(View root) {
        // Left to right: from home page 1 this reaches page 0, the keypad when a PIN is set.
        swipe(root, 20, 200, 300, 200);
    }

    private static void type(View root, String pin) {
        int[] digits = {R.id.pin_digit_0, R.id.pin_digit_1, R.id.pin_digit_2, R.id.pin_digit_3, R.id.pin_digit_4,
                R.id.pin_digit_5, R.id.pin_digit_6, R.id.pin_digit_7, R.id.pin_digit_8, R.id.pin_digit_9};
        // Each char indexes digits by c - '0', so pin may hold only '0' to '9'; any other char
        // fails with an array index error.
        for (char c : pin.toCharArray()) root.findViewById(digits[c - '0']).performClick();
        // Keypad reactions to the last digit run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int page(View root) {
        return ((ViewPager) root.findViewById(R.id.l_root_view_pager)).getCurrentItem();
    }

    /** The next activity started, past the CloseSecurityActivity the overlay starts on layout. */
    private Intent started() {
        Intent next;
        // Keeps pulling until the queue is empty, giving null, or until an intent is not the
        // CloseSecurityActivity; intents with no component are returned as they are.
        do next = shadowOf(app).getNextStartedActivity();
        while (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(CloseSecurityActivity.class.getName()));
        return next;
    }

    private void setPin(PinStyle style) {
        LockPreferences.saveLockSettings(app, LockSettings.createForPin("1234", style));
    }

    @Test
    public void swipeToAuthenticationWithoutPinClosesTheLock() {
        LockScreenViewService lock = lock(app);
        // The lock opens on page 1; with no PIN set, reaching page 0 unlocks it and the service
        // stops itself.
        assertEquals(1, page(overlay(app)));
        swipeToPin(overlay(app));
        assertNull(overlay(app));
        assertTrue(shadowOf(lock).isStoppedBySelf());
    }

    @Test
    public void onlyTheRightPinClosesTheLock() {
        setPin(PinStyle.IOS_STYLE);
        LockPreferences.setVibrationEnabled(app, true);
        LockScreenViewService lock = lock(app);
        View root = overlay(app);
        swipeToPin(root);
        assertEquals(0, page(root));
        type(root, "12");
        // Two of four digits are entered: two filled places, then two empty ones.
        assertEquals("● ● ○ ○", text(root, R.id.pin_dots));
        type(root, "35");
        // "1235" is wrong: the title shows the wrong-PIN text, the dots reset, the phone vibrates
        // 200 ms and the overlay stays.
        assertEquals(app.getString(R.string.lockview_pin_wrong), text(root, R.id.pin_title));
        assertEquals("○ ○ ○ ○", text(root, R.id.pin_dots));
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(root, overlay(app));
        // A partial entry is left in place before the screen turns off.
        type(root, "12");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)); // reset(): entry cleared, home page
        frames(root);
        assertEquals("○ ○ ○ ○", text(root, R.id.pin_dots));
        assertEquals(1, page(root));
        swipeToPin(root);
        type(root, "1234");
        assertNull(overlay(app));
        assertTrue(shadowOf(lock).isStoppedBySelf());
    }

    @Test
    public void shortcutAndNotificationRunOnlyAfterTheRightPin() {
        setPin(PinStyle.IOS_STYLE);
        lock(app);
        View root = overlay(app);
        // Right to left, from home to the control-centre page.
        swipe(root, 300, 200, 20, 200); // to the control centre
        // With a PIN set, the camera shortcut only moves to the keypad on page 0 and starts
        // nothing until the PIN is right.
        root.findViewById(R.id.panel_camera).performClick();
        frames(root);
        assertEquals(0, page(root));
        assertNull(started());
        type(root, "1234");
        // The camera intent held back at the tap starts after the right PIN.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, started().getAction());

        // The first lock has closed, so a new one is shown for the notification case.
        lock(app);
        root = overlay(app);
        PendingIntent open = PendingIntent.getActivity(app, 0,
                new Intent(Intent.ACTION_VIEW).setPackage(app.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        // The notification arrives as a broadcast carrying the Notification object; its
        // PendingIntent opens an ACTION_VIEW activity in this package.
        app.sendBroadcast(new Intent(IntentFactory.notificationPostedAction).putExtra(IntentFactory.postedBundleExtra,
                new Notification(System.currentTimeMillis(), null, "Hi", "Text", app.getPackageName(), open,
                        false, 1, null, "k1", "Mail", null, null)));
        frames(root);
        root.findViewById(R.id.notification_open).performClick();
        frames(root);
        // Tapping open while locked starts nothing; the PendingIntent runs only after the PIN.
        assertNull(started());
        type(root, "1234");
        assertEquals(Intent.ACTION_VIEW, started().getAction());
    }

    @Test
    public void upDirectionPutsTheLollipopKeypadAfterHome() {
        setPin(PinStyle.LOLLIPOP_STYLE);
        // With the unlock direction set to true, the keypad follows home and an upward vertical
        // swipe reaches it.
        LockPreferences.setUnlockDirection(app, true);
        lock(app);
        View root = overlay(app);
        // Bottom to top, from y 400 to 40.
        swipe(root, 160, 400, 160, 40);
        assertEquals(2, page(root));
        View keypad = (View) root.findViewById(R.id.pin_title).getParent().getParent();
        // The keypad's grandparent starts two pager widths in, which puts it on page 2.
        assertEquals(2 * root.findViewById(R.id.l_root_view_pager).getWidth(), keypad.getLeft());
        type(root, "12");
        // The Lollipop style shows one bullet per entered digit, with no spaces or empty places,
        // and its digit buttons have no background.
        assertEquals("\u2022\u2022", text(root, R.id.pin_dots));
        assertNull(root.findViewById(R.id.pin_digit_1).getBackground());
        type(root, "34");
        assertNull(overlay(app));
    }

    @Test
    public void wrongPinWithIntruderSelfieSavesADatedPhotoUpToTheLimit() throws Exception {
        setPin(PinStyle.IOS_STYLE);
        LockPreferences.setIntruderSelfie(app, true);
        // A front-facing camera at index 0 lets the selfie be taken.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // One below maxIntruders, so one wrong entry saves exactly one photo and reaches the
        // limit.
        PreferenceKeys.setIntruderCounter(app, IntruderLimits.maxIntruders - 1);
        lock(app);
        View root = overlay(app);
        swipeToPin(root);
        // Rounded down to a whole second because the file name keeps only seconds: 12:00:05.700
        // becomes 12:00:05.000, which a photo named …_120005 still meets.
        long before = System.currentTimeMillis() / 1000 * 1000;
        type(root, "9999");
        long after = System.currentTimeMillis();
        File[] photos = IntrudersGalleryActivity.getIntrudersDirectory().listFiles();
        assertEquals(1, photos.length);
        String name = photos[0].getName();
        assertTrue(name, name.matches("Intruder_\\d{8}_\\d{6}\\.jpg"));
        // "Intruder_" has 9 characters and "yyyyMMdd_HHmmss" has 15, so characters 9 to 24 hold
        // the timestamp.
        long taken = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).parse(name.substring(9, 24)).getTime();
        assertTrue(name, taken >= before && taken <= after);
        assertEquals(IntruderLimits.maxIntruders, PreferenceKeys.getIntruderCounter(app));

        // At the limit a non-premium user gets no new photo.
        type(root, "9999"); // non-premium: limit reached
        assertEquals(1, IntrudersGalleryActivity.getIntrudersDirectory().listFiles().length);
        PreferenceKeys.setPremium(app, true);
        // Premium lifts the limit, and the counter goes one past maxIntruders.
        type(root, "9999");
        assertEquals(IntruderLimits.maxIntruders + 1, PreferenceKeys.getIntruderCounter(app));
    }

    /**
     * Sets the PIN, shows the lock, moves to the keypad and opens the recovery view; callers set
     * the question and answer before calling it.
     */
    private View forgotPin() {
        setPin(PinStyle.IOS_STYLE);
        lock(app);
        View root = overlay(app);
        swipeToPin(root);
        root.findViewById(R.id.pin_forgot).performClick();
        return root;
    }

    private static void answer(View root, String answer) {
        ((EditText) root.findViewById(R.id.recovery_answer_edit_text)).setText(answer);
        // setText replaces any earlier answer, so each call tests only its own text.
        root.findViewById(R.id.reset_pin_button).performClick();
    }

    @Test
    public void forgotPinRightAnswerInAnyCaseResetsThePinAndUnlocks() {
        SettingsManager.getInstance().setSecurityQuestionNumber(2);
        SettingsManager.getInstance().setSecurityAnswer("Rex");
        View root = forgotPin();
        // Question number 2 must show entry 2 of the security_questions array.
        assertEquals(app.getResources().getStringArray(R.array.security_questions)[2], text(root, R.id.question_text_view));
        // "rEX" matches "Rex", so case is ignored; a right answer removes the PIN, leaving
        // SecurityType.UNDEFINED, and closes the lock.
        answer(root, "rEX");
        assertEquals(SecurityType.UNDEFINED, LockPreferences.getLockSettings(app).getSecurityType());
        assertNull(overlay(app));
    }

    @Test
    public void forgotPinEmptyOrWrongAnswerKeepsTheLockAndCloseGoesBackToTheKeypad() {
        SettingsManager.getInstance().setSecurityAnswer("Rex");
        View root = forgotPin();
        TextInputLayout input = root.findViewById(R.id.recovery_answer);
        // An empty answer sets no error; only the wrong non-empty one shows "Wrong Answer".
        answer(root, "");
        assertNull(input.getError());
        answer(root, "Max");
        assertEquals("Wrong Answer", input.getError().toString());
        assertEquals(root, overlay(app));
        assertEquals(SecurityType.PIN, LockPreferences.getLockSettings(app).getSecurityType());
        // Close removes the recovery view from the overlay, leaving the keypad to take the right
        // PIN.
        root.findViewById(R.id.recovery_close).performClick();
        assertNull(root.findViewById(R.id.recovery_close));
        type(root, "1234");
        assertNull(overlay(app));
    }

    @Test
    public void forgotPinWithoutAnAnswerShowsTheNoQuestionNotice() {
        // No answer is set here, so the recovery form is hidden and the no-question notice is
        // shown.
        View root = forgotPin();
        assertEquals(View.VISIBLE, root.findViewById(R.id.recovery_no_question).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.security_recover_group).getVisibility());
    }
}
