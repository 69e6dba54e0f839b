/*
 * Launches the app the way the home screen would and checks the two paths the splash screen takes.
 * On a first run the splash shows the terms with an accept button: the terms text opens a viewer,
 * and accepting starts the tutorial. Once the first-run flag is cleared in LockPreferences,
 * launching goes straight to the settings screen and finishes the splash.
 */
package com.zalvabex.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.elio.lock.screen.R;
import com.talvelor.library.util.LockPreferences;
import com.zalvabex.LockApplication;
import com.zalvabex.settings.tutorial.TutorialSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockSplashActivityTest {

    /**
     * Resolves the launcher activity from the package manager instead of naming a class, so the
     * tests follow whatever the manifest declares. setup() then takes that activity through
     * create, start and resume with the launcher intent.
     */
    private Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // Runs main-looper tasks posted up to three seconds ahead, so any work the splash
        // schedules with a delay has happened before the caller asserts.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void firstRunShowsTermsAndAcceptOpensTutorial() throws Exception {
        // Checks that the manifest's application class is LockApplication before the splash is
        // launched.
        assertTrue(RuntimeEnvironment.getApplication() instanceof LockApplication);
        Activity splash = launch();
        assertTrue(splash instanceof LockSplashActivity);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.button_accept).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.termsDescriptions).getVisibility());

        splash.findViewById(R.id.termsDescriptions).performClick();
        // getNextStartedActivity removes the intent it returns, so the accept click below is
        // checked against its own start only.
        assertEquals(Intent.ACTION_VIEW, shadowOf(splash).getNextStartedActivity().getAction());
        splash.findViewById(R.id.button_accept).performClick();
        assertEquals(TutorialSetupActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRunOpensSettings() throws Exception {
        // Clearing the first-time flag before launch is what sends the splash to settings. Left at
        // its default, the terms screen of the first test shows instead.
        LockPreferences.setFirstTime(RuntimeEnvironment.getApplication(), false);
        Activity splash = launch();
        assertEquals(MainSettingsActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
