/*
 * Walks through TutorialSetupActivity's pages, one per permission: drawing over apps, writing
 * system settings and notification access, followed by a finish page that opens settings. A grant
 * button opens the matching system screen for a result only when the permission is missing. On
 * return the screen checks the permission itself, ignoring the result code, and ticks the step and
 * flips to the next page only if access is now held. The tests set that state through
 * ShadowSettings, the app-ops mode for WRITE_SETTINGS and the secure
 * enabled_notification_listeners setting.
 */
package com.zalvabex.settings;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ViewFlipper;

import com.elio.lock.screen.R;
import com.talvelor.library.main.services.MainNotificationsService;
import com.zalvabex.settings.tutorial.TutorialSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialSetupActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TutorialSetupActivity activity;

    /**
     * Index of the page the ViewFlipper shows, 0 for the first step.
     */
    private int page() {
        return ((ViewFlipper) activity.findViewById(R.id.tutorial_vf)).getDisplayedChild();
    }

    private ShadowActivity.IntentForResult grant(int button) {
        activity.findViewById(button).performClick();
        // Runs tasks posted up to one second ahead, so a delayed page flip has happened before the
        // check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Null when the grant needed no system screen because access was already held.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void returnFrom(ShadowActivity.IntentForResult request) {
        // Always reports RESULT_CANCELED, so only the actual permission state can move the
        // tutorial on.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void writeSettings(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void grantOpensEachSystemScreenThenTicksAndMovesOn() {
        writeSettings(AppOpsManager.MODE_ERRORED);
        activity = Robolectric.setupActivity(TutorialSetupActivity.class);
        ShadowActivity.IntentForResult overlay = grant(R.id.step_1_grant);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // The overlay screen is opened for this package through a package: URI.
        assertEquals("package:" + app.getPackageName(), overlay.intent.getDataString());
        assertEquals(0, page());
        // The grant is set before the result comes back, because the screen checks access on
        // return.
        ShadowSettings.setCanDrawOverlays(true);
        returnFrom(overlay);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.step_1_granted_icon).getVisibility());
        assertEquals(1, page());

        ShadowActivity.IntentForResult write = grant(R.id.step_2_grant);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, write.intent.getAction());
        // Returning while access is still denied leaves the tutorial on page 1; the same request
        // is returned again once access is allowed.
        returnFrom(write);
        assertEquals(1, page());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        returnFrom(write);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.step_2_granted_icon).getVisibility());
        assertEquals(2, page());

        // Notification access is requested through the step_4 button but ticks the step_3 icon.
        ShadowActivity.IntentForResult notifications = grant(R.id.step_4_grant);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", notifications.intent.getAction());
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MainNotificationsService.class).flattenToString());
        returnFrom(notifications);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.step_3_granted_icon).getVisibility());
        assertEquals(3, page());

        // Finish opens the settings screen and closes the tutorial.
        activity.findViewById(R.id.step_5_finish).performClick();
        assertEquals(MainSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void heldAccessMovesOnWithoutSystemScreenAndSkipPassesNotifications() {
        // Both permissions are held before the screen opens, so their grant buttons start nothing
        // and only move on.
        ShadowSettings.setCanDrawOverlays(true);
        writeSettings(AppOpsManager.MODE_ALLOWED);
        activity = Robolectric.setupActivity(TutorialSetupActivity.class);
        assertNull(grant(R.id.step_1_grant));
        assertEquals(1, page());
        assertNull(grant(R.id.step_2_grant));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.step_2_granted_icon).getVisibility());
        assertEquals(2, page());
        // Skip moves past notification access without it being granted.
        activity.findViewById(R.id.step_4_skip).performClick();
        assertEquals(3, page());
    }
}
