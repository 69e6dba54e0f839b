/*
 * Robolectric tests of the locker chain. ServiceStarter starts LockerScreenService, which on
 * screen-off starts LockScreenViewService to draw the lock overlay. Helpers read the services
 * Robolectric records on the application and build them from those intents; send delivers
 * broadcasts and runs the main looper so receivers fire. The tests cover: screen-off until the
 * locker is stopped; restarts governed by the lock-was-on flag; missing overlay permission;
 * dismissing the system keyguard while the lock shows; and the boot, package-replaced and
 * user-present receivers.
 */
package com.talvelor.library.main.services;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.talvelor.library.main.activities.CloseSecurityActivity;
import com.talvelor.library.main.activities.NoOverlayPermissionActivity;
import com.talvelor.library.util.LockPreferences;
import com.talvelor.library.util.ServiceStarter;
import com.zalvabex.userinterface.customviews.LockRootLayout;
import com.zalvabex.userinterface.services.LockScreenViewService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import static com.zalvabex.userinterface.customviews.LockRootLayoutTest.overlays;
import static com.zalvabex.userinterface.customviews.LockRootLayoutTest.showLock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockerScreenServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String component(Intent intent) {
        // Null when no intent was recorded, so assertNull(nextService()) asserts that nothing was
        // started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private String nextService() {
        // getNextStartedService removes the intent it returns, so successive calls walk the starts
        // in order.
        return component(shadowOf(app).getNextStartedService());
    }

    private ServiceController<LockerScreenService> runLocker() {
        // Starting through ServiceStarter checks the real start intent, which is then used to
        // create and start the service.
        ServiceStarter.getInstance().startLockerScreen(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LockerScreenService.class.getName(), component(start));
        return Robolectric.buildService(LockerScreenService.class, start).create().startCommand(0, 1);
    }

    private void send(String... actions) {
        for (String action : actions) {
            app.sendBroadcast(new Intent(action));
        }
        // Broadcasts are delivered on the main looper, so it is idled before the caller inspects
        // started services.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void screenOffShowsTheLockUntilTheLockerIsDisabled() {
        ServiceController<LockerScreenService> locker = runLocker();
        // Starting the locker alone must not show the lock; only screen-off does.
        assertNull(nextService());
        send(Intent.ACTION_SCREEN_OFF);
        Intent show = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenViewService.class.getName(), component(show));
        // The flag is saved when the lock is requested;
        // restartedLockerShowsAgainOnlyALockThatWasUp relies on it.
        assertTrue(LockPreferences.isLockWasOn(app));
        // With overlay permission the view service adds its LockRootLayout instead of opening the
        // permission screen.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(LockScreenViewService.class, show).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(overlays().get(0) instanceof LockRootLayout);
        shadowOf(app).clearStartedServices(); // the ad load the lock asked for

        ServiceStarter.getInstance().stopLockerScreen(app);
        assertEquals(LockerScreenService.class.getName(), component(shadowOf(app).getNextStoppedService()));
        // After stop and destroy the screen-off receiver is gone, so a further screen-off starts
        // nothing.
        locker.destroy();
        send(Intent.ACTION_SCREEN_OFF);
        assertNull(nextService());
    }

    @Test
    public void restartedLockerShowsAgainOnlyALockThatWasUp() {
        LockPreferences.setLockWasOn(app, true);
        // With the flag true a freshly started locker shows the lock at once; with it false, it
        // waits for screen-off.
        runLocker();
        assertEquals(LockScreenViewService.class.getName(), nextService());
        LockPreferences.setLockWasOn(app, false);
        runLocker();
        assertNull(nextService());
    }

    @Test
    public void withoutOverlayAccessThePermissionScreenOpensAndTheLockStops() {
        LockPreferences.setLockWasOn(app, true);
        ShadowSettings.setCanDrawOverlays(false);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // Created without overlay permission, the service must add no window, stop itself, clear
        // the lock-was-on flag and send the user to NoOverlayPermissionActivity.
        LockScreenViewService service = Robolectric.buildService(LockScreenViewService.class).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        assertTrue(overlays().isEmpty());
        // the rotation saved by an earlier lock (none: 0) does not replace the user's
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(LockPreferences.isLockWasOn(app));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NoOverlayPermissionActivity.class.getName(), component(open));

        // The screen forwards straight to the system overlay-permission page for this package and
        // finishes during create.
        Activity screen = Robolectric.buildActivity(NoOverlayPermissionActivity.class, open).create().get();
        Intent grant = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, grant.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), grant.getData());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shownLockHasTheSystemKeyguardDismissed() {
        View lock = showLock();
        // CloseSecurityActivity is expected to have been started once the shown lock view is laid
        // out.
        lock.layout(0, 0, lock.getWidth(), lock.getHeight());
        Intent close = shadowOf(app).getNextStartedActivity();
        assertEquals(CloseSecurityActivity.class.getName(), component(close));
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // The activity stays open while the keyguard reports locked and finishes as soon as it
        // reports unlocked.
        shadowOf(keyguard).setKeyguardLocked(true);
        Activity activity = Robolectric.buildActivity(CloseSecurityActivity.class, close).create().get();
        assertFalse(activity.isFinishing());
        shadowOf(keyguard).setKeyguardLocked(false);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bootUpdateAndUserPresentStartTheLockerAsTheirRulesSay() {
        // With the lockscreen not enabled, none of the three broadcasts starts a service.
        send(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED, Intent.ACTION_USER_PRESENT);
        assertNull(nextService());

        LockPreferences.setLockscreenEnabled(app, true);
        send(Intent.ACTION_BOOT_COMPLETED);
        // Boot starts the locker and then the lock view, so the device comes up already locked.
        assertEquals(LockerScreenService.class.getName(), nextService());
        assertEquals(LockScreenViewService.class.getName(), nextService());
        send(Intent.ACTION_MY_PACKAGE_REPLACED, Intent.ACTION_USER_PRESENT);
        // Package replaced and user present each start only the locker, one intent apiece.
        assertEquals(LockerScreenService.class.getName(), nextService());
        assertEquals(LockerScreenService.class.getName(), nextService());
        // While the lock's root layout is marked visible, user present starts nothing.
        LockPreferences.setRootLayoutVisible(app, true);
        send(Intent.ACTION_USER_PRESENT);
        assertNull(nextService());
    }
}
