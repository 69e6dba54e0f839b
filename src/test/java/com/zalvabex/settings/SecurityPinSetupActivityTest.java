/*
 * Follows the PIN flows from the settings screen into the screens it starts and back again.
 * SecurityPinSetupActivity asks for the PIN twice: matching entries save a PIN lock with the iOS
 * keypad style and finish, while a mismatch shows a toast, saves nothing and starts over. Choosing
 * a keypad style keeps the PIN, and changing the PIN keeps the style. The follow helper pauses and
 * stops settings and builds the started screen from its intent, and back restarts and resumes
 * settings so it rereads LockPreferences.
 */
package com.zalvabex.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.elio.lock.screen.R;
import com.talvelor.library.domain.security.LockSettings;
import com.talvelor.library.domain.security.PinStyle;
import com.talvelor.library.domain.security.SecurityType;
import com.talvelor.library.util.LockPreferences;
import com.zalvabex.userinterface.customviews.PinSecurityStyleActivity;

import com.zalvabex.util.MeasuringPaint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeasuringPaint.class)
public class SecurityPinSetupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept between follow and back, so the same settings instance is stopped and later restarted.
     */
    private ActivityController<MainSettingsActivity> settings;

    @After
    public void clearFeed() {
        System.clearProperty("homeads.url");
    }

    private MainSettingsActivity openSettings() {
        // Set on every open because the After method clears it; it keeps the ad banner's feed on a
        // closed loopback port.
        System.setProperty("homeads.url", "http://127.0.0.1:9/feed.json");
        settings = Robolectric.buildActivity(MainSettingsActivity.class).setup();
        return settings.get();
    }

    /** Opens the screen the settings started, then returns to the settings once it is closed. */
    private <T extends Activity> T follow(Class<T> type) {
        Intent started = shadowOf(settings.get()).getNextStartedActivity();
        // Fails if settings started a different screen. getNextStartedActivity also removes the
        // intent, so each follow takes the next start in order.
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Stops settings as real navigation would, so back can run the restart and resume path.
        settings.pause().stop();
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private void back() {
        // restart() runs onRestart and onStart, then resume() lets the screen refresh its rows
        // from the stored settings.
        settings.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    private static void enter(Activity pinSetup, String pin) {
        ((EditText) pinSetup.findViewById(R.id.pin_setup_edit_text)).setText(pin);
        // Each click submits one entry, and one attempt takes two clicks: the entry, then its
        // confirmation.
        pinSetup.findViewById(R.id.pin_setup_button).performClick();
    }

    private CompoundButton pinSwitch() {
        return settings.get().findViewById(R.id.preference_enable_pin).findViewById(R.id.preference_switch);
    }

    @Test
    public void pinTypedTwiceIsSavedAndDifferentEntriesAreRefused() {
        MainSettingsActivity main = openSettings();
        pinSwitch().performClick();
        SecurityPinSetupActivity setup = follow(SecurityPinSetupActivity.class);
        enter(setup, "1234");
        // A confirmation that differs shows the mismatch toast and leaves the security type
        // UNDEFINED.
        enter(setup, "4321");
        assertEquals(app.getString(R.string.settings_pin_mismatch), ShadowToast.getTextOfLatestToast());
        assertEquals(SecurityType.UNDEFINED, LockPreferences.getLockSettings(app).getSecurityType());
        // After a mismatch the next entry is taken as a new first entry, which is why this pair
        // saves.
        enter(setup, "1234");
        enter(setup, "1234");
        assertTrue(setup.isFinishing());
        LockSettings saved = LockPreferences.getLockSettings(app);
        assertEquals(SecurityType.PIN, saved.getSecurityType());
        assertEquals("1234", saved.getPin());
        assertEquals(PinStyle.IOS_STYLE, saved.getPinStyleType());

        back();
        assertTrue(pinSwitch().isChecked());
        // With a PIN set, the change PIN, keypad style, recovery and intruders rows all show.
        for (int row : new int[]{R.id.preference_change_pin, R.id.preference_keypad_style,
                R.id.preference_pin_recovery, R.id.preference_intruders_gallery}) {
            assertEquals(View.VISIBLE, main.findViewById(row).getVisibility());
        }
        pinSwitch().performClick();
        assertEquals(SecurityType.UNDEFINED, LockPreferences.getLockSettings(app).getSecurityType());
        assertEquals(View.GONE, main.findViewById(R.id.preference_change_pin).getVisibility());
    }

    @Test
    public void keypadStyleIsStoredAndKeptByChangePin() {
        // Marking the app as not first-time makes settings open as on a later run, with the saved
        // PIN 1111 in the iOS style as the starting state.
        LockPreferences.setFirstTime(app, false);
        LockPreferences.saveLockSettings(app, LockSettings.createForPin("1111", PinStyle.IOS_STYLE));
        openSettings().findViewById(R.id.preference_keypad_style).performClick();
        // Choosing the Lollipop keypad changes only the style; the PIN 1111 stays.
        follow(PinSecurityStyleActivity.class).findViewById(R.id.pin_style_lollipop).performClick();
        assertEquals(PinStyle.LOLLIPOP_STYLE, LockPreferences.getLockSettings(app).getPinStyleType());
        assertEquals("1111", LockPreferences.getLockSettings(app).getPin());
        back();
        settings.get().findViewById(R.id.preference_change_pin).performClick();
        SecurityPinSetupActivity setup = follow(SecurityPinSetupActivity.class);
        enter(setup, "2468");
        enter(setup, "2468");
        // Changing the PIN keeps the Lollipop style chosen earlier.
        assertEquals("2468", LockPreferences.getLockSettings(app).getPin());
        assertEquals(PinStyle.LOLLIPOP_STYLE, LockPreferences.getLockSettings(app).getPinStyleType());
    }
}
