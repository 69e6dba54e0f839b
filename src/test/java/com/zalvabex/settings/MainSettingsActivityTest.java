/*
 * Drives MainSettingsActivity under Robolectric and checks three things for each row: that it
 * stores its setting in LockPreferences or PreferenceKeys, that it starts the right screen or
 * service, and that stored values show again after a pause and resume or a recreate. Tests open
 * the screen through open, then interact through row, switchOf, tap and answer. They read results
 * from the shadow activity's queue of started intents, and each read consumes one entry. The
 * store, the ad feed and the promoted rows are steered through JVM system properties and
 * InAppBillingService test hooks, which tearDown resets because they outlive a single test.
 */
package com.zalvabex.settings;

import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.elio.lock.screen.R;
import com.talvelor.library.domain.security.LockSettings;
import com.talvelor.library.domain.security.PinStyle;
import com.talvelor.library.domain.security.SecurityType;
import com.talvelor.library.main.services.LockerScreenService;
import com.talvelor.library.main.services.MainNotificationsService;
import com.talvelor.library.util.LockPreferences;
import com.zalvabex.ads.OtherAppsActivity;
import com.zalvabex.userinterface.customviews.PinSecurityStyleActivity;
import com.zalvabex.util.MeasuringPaint;
import com.zalvabex.util.PreferenceKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// MainSettingsActivity measures clock text on its first open.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeasuringPaint.class)
public class MainSettingsActivityTest {

    /**
     * Holds the remote config file written by promotedRowsComeFromRemoteConfig; JUnit deletes it
     * after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can recreate, or pause and resume, the same screen. recreate swaps in a new
     * activity, which is why activity is read again through reopened.
     */
    private ActivityController<MainSettingsActivity> controller;
    private MainSettingsActivity activity;

    @Before
    public void setUp() {
        // The screen's house-ad banner loads its feed: a closed loopback port, never the network.
        System.setProperty("homeads.url", "http://127.0.0.1:9/feed.json");
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so without clearing them a later test would read this
        // test's config file or feed address.
        System.clearProperty("remoteconfig.file");
        System.clearProperty("homeads.url");
        // Drops the price or owned item a test set through setPriceForTest or setOwnedForTest, so
        // the next test sees the store's default state again.
        InAppBillingService.resetForTest();
    }

    private void open() {
        // setup() runs create, start and resume before the first assertion.
        controller = Robolectric.buildActivity(MainSettingsActivity.class).setup();
        reopened();
    }

    private void reopened() {
        activity = controller.get();
        // Runs tasks posted to the main looper during start-up before tests read the views.
        ShadowLooper.idleMainLooper();
    }

    private View row(int id) {
        return activity.findViewById(id);
    }

    private CompoundButton switchOf(int id) {
        // Each preference row holds its toggle as a child with id preference_switch, so the row id
        // plus that id finds the switch of any row.
        return (CompoundButton) row(id).findViewById(R.id.preference_switch);
    }

    private String text(int row, int part) {
        return ((TextView) row(row).findViewById(part)).getText().toString();
    }

    /** Taps the view and names the screen started: its class or, for a system screen, its action. */
    private String tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Null means the tap started nothing, as when the PIN is switched off.
        if (started == null) return null;
        // Screens inside the app are named by component class. System screens carry only an
        // action, e.g. the notification listener settings.
        return started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
    }

    private Dialog shownDialog(String tag) {
        // A tag with no fragment makes getDialog fail with a NullPointerException rather than an
        // assertion message.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void pressBack() {
        // Only the key-down event is sent; the tests show it is enough to reach the screen's back
        // handling.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private void answer(String tag, int button) {
        ((AlertDialog) shownDialog(tag)).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstOpenAppliesDefaultsAndStartsLock() {
        // A second installed package checks that the allowed-applications default includes other
        // installed packages as well as this app.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.mail";
        shadowOf(app.getPackageManager()).installPackage(other);
        open();

        // First open clears the first-time flag, enables the lock, picks the iOS keypad style and
        // starts LockerScreenService.
        assertFalse(LockPreferences.isFirstTime(app));
        assertTrue(LockPreferences.isLockscreenEnabled(app));
        assertTrue(switchOf(R.id.preference_activate_lock).isChecked());
        assertEquals(PinStyle.IOS_STYLE, LockPreferences.getLockSettings(app).getPinStyleType());
        assertTrue(LockPreferences.getAllowedApplications(app).contains("com.example.mail"));
        assertTrue(LockPreferences.getAllowedApplications(app).contains(app.getPackageName()));
        // The date size is 0.24 times the time size: a time size of 100 gives 24, checked to
        // within 0.01. A positive time size relies on the MeasuringPaint shadow.
        assertTrue(PreferenceKeys.getTimeTextSize(app) > 0);
        assertEquals(PreferenceKeys.getTimeTextSize(app) * 0.24f, PreferenceKeys.getDateTextSize(app), 0.01f);
        assertEquals(LockerScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void switchesStoreTheirSettingAndShowItOnReturn() {
        // Listing MainNotificationsService among the enabled notification listeners is what the
        // notifications switch reads as granted access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MainNotificationsService.class).flattenToString());
        open();
        // Drops the service start from the first open, so the next checks see only the toggle's
        // own stop and start.
        shadowOf(app).clearStartedServices();
        assertTrue(switchOf(R.id.preference_notifications).isChecked());

        // Toggling the lock off stops LockerScreenService, and toggling it back on starts it
        // again.
        switchOf(R.id.preference_activate_lock).performClick();
        assertFalse(LockPreferences.isLockscreenEnabled(app));
        assertEquals(LockerScreenService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        switchOf(R.id.preference_activate_lock).performClick();
        assertTrue(LockPreferences.isLockscreenEnabled(app));
        assertEquals(LockerScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Each control is clicked once from its default: rounded corners starts on, while
        // vibrations, wake-up and quick reply start off. Wake-up is clicked on its row, which also
        // toggles the setting.
        switchOf(R.id.preference_rounded_corners).performClick();
        switchOf(R.id.preference_vibrations).performClick();
        row(R.id.preference_n_wake_up).performClick();
        switchOf(R.id.preference_n_quick_reply).performClick();
        assertFalse(LockPreferences.isRoundedCorners(app));
        assertTrue(LockPreferences.isVibrationEnabled(app));
        assertTrue(LockPreferences.isWakelockEnabled(app));
        assertTrue(LockPreferences.isQuickReply(app));

        // Recreating builds a new activity, so the checked states below come from stored
        // preferences, not from the old views.
        controller.recreate();
        reopened();
        assertTrue(switchOf(R.id.preference_activate_lock).isChecked());
        assertFalse(switchOf(R.id.preference_rounded_corners).isChecked());
        assertTrue(switchOf(R.id.preference_vibrations).isChecked());
        assertTrue(switchOf(R.id.preference_n_wake_up).isChecked());
        assertTrue(switchOf(R.id.preference_n_quick_reply).isChecked());
        assertEquals(View.VISIBLE, row(R.id.preference_n_allowed_apps).getVisibility());
    }

    @Test
    public void rowsOpenTheirScreens() {
        open();
        String listenerSettings = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
        assertEquals(listenerSettings, tap(switchOf(R.id.preference_notifications)));
        assertEquals(listenerSettings, tap(switchOf(R.id.preference_n_music_player)));
        // Without premium, the fingerprint switch opens the purchase screen and stays unchecked.
        assertEquals(InAppBilling.class.getName(), tap(switchOf(R.id.preference_enable_fingerprint)));
        assertFalse(switchOf(R.id.preference_enable_fingerprint).isChecked());
        assertEquals(InAppBilling.class.getName(), tap(row(R.id.preference_premium)));
        assertEquals(WallpaperSourceSettingsActivity.class.getName(), tap(row(R.id.preference_wallpaper)));
        assertEquals(OtherAppsActivity.class.getName(), tap(row(R.id.preference_change_lock_screen)));
        assertEquals(NotificationsAllowedAppsActivity.class.getName(), tap(row(R.id.preference_n_allowed_apps)));
        // Disabling the system lock opens the system screen for setting a new password.
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, tap(row(R.id.preference_disable_system_lock)));

        // Enable PIN opens the PIN setup; once a PIN is stored its rows show and open their
        // screens, and switching it off clears the PIN.
        assertEquals(View.GONE, row(R.id.preference_change_pin).getVisibility());
        assertEquals(SecurityPinSetupActivity.class.getName(), tap(switchOf(R.id.preference_enable_pin)));
        LockPreferences.saveLockSettings(app, LockSettings.createForPin("1234", PinStyle.IOS_STYLE));
        // Pausing and resuming makes the screen reread the PIN that was saved directly through
        // LockPreferences.
        controller.pause().resume();
        assertTrue(switchOf(R.id.preference_enable_pin).isChecked());
        assertEquals(SecurityPinSetupActivity.class.getName(), tap(row(R.id.preference_change_pin)));
        assertEquals(IntrudersGallerySettings.class.getName(), tap(row(R.id.preference_intruders_gallery)));
        assertEquals(PinSecurityStyleActivity.class.getName(), tap(row(R.id.preference_keypad_style)));
        assertEquals(RecoveryQuestionActivity.class.getName(), tap(row(R.id.preference_pin_recovery)));
        assertNull(tap(switchOf(R.id.preference_enable_pin)));
        // Switching the PIN off resets the security type to UNDEFINED.
        assertEquals(SecurityType.UNDEFINED, LockPreferences.getLockSettings(app).getSecurityType());
        assertEquals(View.GONE, row(R.id.preference_change_pin).getVisibility());
    }

    @Test
    public void bottomSheetsStoreTheChoiceAndClose() {
        open();
        // Unlock direction shows Right until a choice is stored.
        assertEquals("Right", text(R.id.preference_unlock_direction, R.id.preference_status));
        tap(row(R.id.preference_unlock_direction));
        // Both bottom sheets are shown as dialog fragments tagged "TAG".
        Dialog sheet = shownDialog("TAG");
        // Picking an item stores it and dismisses the sheet; the row's status text changes only
        // after a pause and resume.
        tap(sheet.findViewById(R.id.item_up));
        assertTrue(LockPreferences.isUnlockDirection(app));
        assertFalse(sheet.isShowing());
        controller.pause().resume();
        assertEquals("Up", text(R.id.preference_unlock_direction, R.id.preference_status));

        tap(row(R.id.preference_time_format));
        sheet = shownDialog("TAG");
        tap(sheet.findViewById(R.id.item_12));
        // Picking the 12-hour item clears the 24-hour format setting.
        assertFalse(LockPreferences.is24HourFormat(app));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void backAsksForRatingUntilRated() {
        open();
        tap(row(R.id.preference_rate_lock));
        // The rate row shows the dialog tagged "missiles"; declining it leaves the app unrated.
        answer("missiles", DialogInterface.BUTTON_NEGATIVE);
        pressBack();
        // While the app is unrated, back shows a rating dialog tagged "TAG" instead of closing.
        // Declining it closes the screen.
        answer("TAG", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(PreferenceKeys.isAppRated(app));

        // A fresh open replaces controller and activity, and back still asks because no rating was
        // stored.
        open();
        pressBack();
        assertFalse(activity.isFinishing());
        // Accepting marks the app rated and opens its store page; after that, back finishes at
        // once.
        answer("TAG", DialogInterface.BUTTON_POSITIVE);
        assertTrue(PreferenceKeys.isAppRated(app));
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promotedRowsComeFromRemoteConfig() throws Exception {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Main");
        // Registers a launchable activity for com.example.mail so the first promoted entry counts
        // as installed. com.example.notes has no activity and goes to the store instead.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, launcher);
        File config = folder.newFile("remoteconfig.properties");
        // The third option names this app itself, and its row stays hidden.
        write(config, "option1txt=Mail\noption1url=com.example.mail\noption2txt=Notes\n"
                + "option2url=com.example.notes\noption3txt=Me\noption3url=" + app.getPackageName() + "\n");
        // The screen reads its promoted entries from the file this property names; tearDown clears
        // it.
        System.setProperty("remoteconfig.file", config.getPath());
        open();

        assertEquals(View.VISIBLE, row(R.id.features_layout).getVisibility());
        assertEquals("Mail", text(R.id.preference_feature_1, R.id.preference_title));
        assertEquals("Notes", text(R.id.preference_feature_2, R.id.preference_title));
        assertEquals(View.GONE, row(R.id.preference_feature_3).getVisibility());
        row(R.id.preference_feature_1).performClick();
        // An installed package starts its launcher activity.
        assertEquals(mail, shadowOf(activity).getNextStartedActivity().getComponent());
        row(R.id.preference_feature_2).performClick();
        // A package that is not installed opens its store page with referrer utm_source=features,
        // URL-encoded.
        assertEquals("market://details?id=com.example.notes&referrer=utm_source%3Dfeatures",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // An empty or missing value hides its row, and with no row left the section stays hidden.
        write(config, "option1txt=\noption1url=com.example.mail\noption2txt=Notes\n");
        // The file is rewritten before recreating, so the new activity reads the new entries when
        // it is created.
        controller.recreate();
        reopened();
        assertEquals(View.GONE, row(R.id.preference_feature_1).getVisibility());
        assertEquals(View.GONE, row(R.id.preference_feature_2).getVisibility());
        assertEquals(View.GONE, row(R.id.features_layout).getVisibility());
    }

    private static void write(File file, String text) throws Exception {
        // FileWriter replaces the file's contents, and closing it in try-with-resources flushes
        // them before the screen reads the file.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    @Test
    public void unpaidStoreKeepsPremiumRowShowsPriceAndPurchaseEndsUnpaid() {
        // The store reports this price string, which the purchase screen shows after "Price: ".
        InAppBillingService.setPriceForTest("2,49 €");
        open();
        assertFalse(PreferenceKeys.isPremium(app));
        assertEquals(View.VISIBLE, row(R.id.preference_premium).getVisibility());
        assertEquals(View.VISIBLE, row(R.id.premium_description).getVisibility());
        // The premium row starts InAppBilling; the test replays that intent into a separately
        // built activity.
        row(R.id.preference_premium).performClick();
        InAppBilling billing = Robolectric.buildActivity(InAppBilling.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Price: 2,49 €", ((TextView) billing.findViewById(R.id.premium_premium_desc)).getText().toString());

        // Two rounds check that a cancelled purchase leaves the purchase screen open, still unpaid
        // and able to try again.
        for (int attempt = 0; attempt < 2; attempt++) {
            // Clearing the log first means the last "Logger" entry belongs to this attempt.
            ShadowLog.clear();
            billing.findViewById(R.id.buy_premium).performClick();
            ShadowLooper.idleMainLooper();
            List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("Logger");
            assertTrue(logged.get(logged.size() - 1).msg.endsWith(
                    "Error purchasing: BillingResult: Unable to buy item (response: 1:User Canceled)"));
            assertFalse(PreferenceKeys.isPremium(app));
            assertFalse(billing.isFinishing());
        }
    }

    @Test
    public void boughtPremiumFingerprintRowLeadsToSecuritySettings() {
        // Only this call of the test makes the store report premium as bought.
        InAppBillingService.setOwnedForTest("premium");
        open();
        // With the item owned, premium is set on open and the premium row is hidden.
        assertTrue(PreferenceKeys.isPremium(app));
        assertEquals(View.GONE, row(R.id.preference_premium).getVisibility());

        // No fingerprint enrolled: the switch opens the fingerprint screen, fingerprint security stays off.
        switchOf(R.id.preference_enable_fingerprint).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FingerprintSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(LockPreferences.isFingerprintSecurity(app));
        // The fingerprint screen is built from the started intent; its configure button opens the
        // system security settings.
        FingerprintSettingsActivity fingerprint = Robolectric.buildActivity(FingerprintSettingsActivity.class, next).setup().get();
        fingerprint.findViewById(R.id.a_fingerprint_configure_button).performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(fingerprint).getNextStartedActivity().getAction());
    }
}
