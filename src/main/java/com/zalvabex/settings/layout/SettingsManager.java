/*
 * Central access point to the lock screen's stored preferences for one Context. init must run
 * before getInstance, which throws IllegalArgumentException until it has, and a later init
 * replaces the instance. Most getters and setters forward to LockPreferences, usually with the
 * application context. setLockscreenEnabled also starts or stops the locker screen through
 * ServiceStarter. A few methods derive values rather than forward: the swipe label, the
 * notification layout chosen from a stored style number, and whether a security type or answer is
 * set.
 */
package com.zalvabex.settings.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.elio.lock.screen.R;
import com.talvelor.library.domain.security.LockSettings;
import com.talvelor.library.domain.security.SecurityType;
import com.talvelor.library.main.services.MainNotificationsService;
import com.talvelor.library.util.AndroidVersions;
import com.talvelor.library.util.LockPreferences;
import com.talvelor.library.util.ServiceStarter;
import com.zalvabex.util.PreferenceKeys;

public class SettingsManager {

    private final Context context;
    /**
     * Set by init and null until then.
     */
    private static SettingsManager instance;

    public static void init(Context context) {
        instance = new SettingsManager(context);
    }

    public static SettingsManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("SettingsManager called without initialization!");
        }
        return instance;
    }

    private SettingsManager(Context context) {
        this.context = context;
    }

    public void setLockscreenEnabled(boolean enabled) {
        // Both branches call ServiceStarter first and then store the matching flag.
        if (enabled) {
            ServiceStarter.getInstance().startLockerScreen(context.getApplicationContext());
            LockPreferences.setLockscreenEnabled(context.getApplicationContext(), true);
        } else {
            ServiceStarter.getInstance().stopLockerScreen(context.getApplicationContext());
            LockPreferences.setLockscreenEnabled(context.getApplicationContext(), false);
        }
    }

    public boolean isLockscreenEnabled() {
        return LockPreferences.isLockscreenEnabled(context.getApplicationContext());
    }

    public boolean isNotificationListenerActive() {
        // Versions without notification listener support report false without querying the
        // service.
        if (AndroidVersions.supportsNotificationListener()) {
            return MainNotificationsService.isListenerEnabled(context.getApplicationContext());
        }
        return false;
    }

    public boolean hasSecurityType() {
        LockSettings lockSettings = LockPreferences.getLockSettings(context.getApplicationContext());
        // Fingerprint security counts as no security type, and it is checked before the stored
        // settings are consulted.
        if (LockPreferences.isFingerprintSecurity(context)) {
            return false;
        }
        // With no stored LockSettings this reports true; otherwise it is true only when the type
        // is not UNDEFINED.
        if (lockSettings != null) {
            return lockSettings.getSecurityType() != SecurityType.UNDEFINED;
        } else {
            return true;
        }
    }

    public boolean isRoundedCorners() {
        return LockPreferences.isRoundedCorners(context.getApplicationContext());
    }

    public boolean isUnlockDirection() {
        return LockPreferences.isUnlockDirection(context.getApplicationContext());
    }

    public String getSwipeDirection() {
        // Maps the stored flag to a label: true gives "Up", false gives "Right".
        return isUnlockDirection() ? "Up" : "Right";
    }

    public void setRoundedCorners(boolean enabled) {
        LockPreferences.setRoundedCorners(context.getApplicationContext(), enabled);
    }

    public void setUnlockDirection(boolean enabled) {
        LockPreferences.setUnlockDirection(context.getApplicationContext(), enabled);
    }

    public boolean isFingerprintSecurity() {
        return LockPreferences.isFingerprintSecurity(context);
    }

    public void setFingerprintSecurity(boolean enabled) {
        LockPreferences.setFingerprintSecurity(context, enabled);
    }

    public void resetSecurityType() {
        LockSettings lockSettings = LockPreferences.getLockSettings(context.getApplicationContext());
        // Only the security type changes; the other loaded settings are saved back as read.
        lockSettings.setSecurityType(SecurityType.UNDEFINED);
        LockPreferences.saveLockSettings(context.getApplicationContext(), lockSettings);
    }

    public void set24HourFormat(boolean enabled) {
        LockPreferences.set24HourFormat(context.getApplicationContext(), enabled);
    }

    public void setVibrationEnabled(boolean enabled) {
        Log.e("SETTINGS M", "vibrations: " + enabled);
        LockPreferences.setVibrationEnabled(context.getApplicationContext(), enabled);
    }

    public boolean isVibrationEnabled() {
        return LockPreferences.isVibrationEnabled(context);
    }

    public void setQuickReply(boolean enabled) {
        LockPreferences.setQuickReply(context.getApplicationContext(), enabled);
    }

    public boolean isQuickReply() {
        return LockPreferences.isQuickReply(context);
    }

    public boolean isDeviceRooted() {
        return PreferenceKeys.isPremium(context);
    }

    public void toggleVibration() {
        // Writes the negation of the current flag through setVibrationEnabled, so its log line
        // runs on every toggle.
        if (isVibrationEnabled()) {
            setVibrationEnabled(false);
        } else {
            setVibrationEnabled(true);
        }
    }

    public void setWakelockEnabled(boolean enabled) {
        LockPreferences.setWakelockEnabled(context, enabled);
    }

    public boolean isWakelockEnabled() {
        return LockPreferences.isWakelockEnabled(context);
    }

    /**
     * notification style
     */
    public int getNotificationLayoutId() {
        // The stored style number, read with 0 passed as its default, picks a layout. Values 0 to
        // 5 map to their own layouts, and any other value falls back to the same layout as 0. For
        // example, a stored 4 gives notification_condensed and a stored 9 gives
        // notification_ios10.
        switch (LockPreferences.getNotificationStyle(context, 0)) {
            case 0:
                return R.layout.notification_ios10;
            case 1:
                return R.layout.notification_ios10dark;
            case 2://marshmallow
                return R.layout.notification_marshmallow;
            case 3://marshmallow dark
                return R.layout.notification_marshmallow_dark;
            case 4://compact
                return R.layout.notification_condensed;
            case 5://compact dark
                return R.layout.notification_condensed_dark;
            default:
                return R.layout.notification_ios10;
        }
    }

    public int getSecurityQuestionNumber() {
        return LockPreferences.getSecurityQuestionNumber(context, 0);
    }

    public void setSecurityQuestionNumber(int number) {
        LockPreferences.setSecurityQuestionNumber(context, number);
    }

    public void setSecurityAnswer(String answer) {
        LockPreferences.setSecurityAnswer(context, answer);
    }

    public String getSecurityAnswer() {
        return LockPreferences.getSecurityAnswer(context);
    }

    public boolean hasSecurityAnswer() {
        // True unless the stored answer equals the marker string "emptyAnswerAAA".
        return !LockPreferences.getSecurityAnswer(context).equals("emptyAnswerAAA");
    }

    /**
     * font style
     */
    public Typeface getTypeface() {
        // Always returns null, so a caller gets no typeface from here.
        return null;
    }

}
