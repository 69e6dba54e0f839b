/*
 * Gives static typed accessors over one private SharedPreferences file, named after this class.
 * Each setting pairs a key constant with a getter and a setter that carries the default for that
 * setting. A few settings live instead in Tray's AppPreferences store, which the SharedPreferences
 * file never sees. Lock credentials are kept as a Gson JSON string of LockSettings. The
 * allowed-application set is read as a copy, changed and written back whole. Boolean saves use
 * commit, and the other types use apply.
 */
package com.talvelor.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.caldano.app.ResourceConstants.IconResources;
import com.talvelor.library.domain.security.LockSettings;
import com.talvelor.library.domain.security.PinStyle;

import net.grandcentrix.tray.AppPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the keys and accessors for the different settings of the lock screen.
 */
public class LockPreferences {

    /**
     * Serves as the preferences file name and as the prefix of most keys. Changing any key string
     * strands values already saved under the old name.
     */
    private static final String preferencesKey = LockPreferences.class.getName() + ".preferences_key";

    private static final String vibrationEnabledKey = preferencesKey + ".vibration_enabled";
    private static final String lockscreenEnabledKey = preferencesKey + ".lockscreen_enabled";
    private static final String wakelockEnabledKey = preferencesKey + ".wakelock_enabled";
    private static final String format24HourKey = preferencesKey + ".24h_format";
    private static final String securityKey = preferencesKey + ".security";
    private static final String darkenWallpaperKey = preferencesKey + ".darken_wallpaper";
    private static final String hideSensitiveNotificationsKey = preferencesKey + ".hide_sensitive_notifications";
    private static final String intruderSelfieKey = preferencesKey + ".intruder_selfie";
    private static final String showAlbumCoverKey = preferencesKey + ".show_album_cover";
    private static final String wallpaperImageKey = preferencesKey + ".wallpaper_image";
    private static final String blurredWallpaperImageKey = preferencesKey + ".blurred_wallpaper_image";
    private static final String autoRotateKey = preferencesKey + ".auto_rotate";
    private static final String firstTimeKey = preferencesKey + ".first_time";
    private static final String allowedApplicationsKey = preferencesKey + ".allowed_applications";
    private static final String showTemperatureInCelsiusKey = preferencesKey + ".show_temperature_in_celcius";
    private static final String forgottenEmailKey = preferencesKey + ".forgotten_email";
    private static final String forgottenEmailSendTimeKey = preferencesKey + ".forgotten_email_send_time";
    private static final String rootLayoutVisibleKey = preferencesKey + ".root_layout_visible";
    private static final String dialogAdCountKey = preferencesKey + ".dialog_ad_count";

    public static final String notificationStyleKey = preferencesKey + ".notifiacation_style";
    /**
     * Unlike the prefixed constants, these keys are stored under their literal text, such as
     * ".roundedcorners". Adding a prefix later would stop existing values from being found.
     */
    private static String adShowedCountKey = ".ad_showed_count";
    private static String showPremiumDialogKey = ".show_premium_dialog";
    public static final String textFontKey = preferencesKey + ".text_font";
    private static String roundedCornersKey = ".roundedcorners";
    public static final String quickReplyKey = preferencesKey + ".quick_reply";
    public static final String quickReplySmsKey = preferencesKey + ".quick_reply_sms";
    public static final String fingerprintSecurityKey = preferencesKey + ".fingerprint_security";

    private static String lockWasOnKey = ".lockwason";

    public static final String adsCountKey = preferencesKey + ".preference.ads.count";
    public static final String adsTypeKey = preferencesKey + ".preference.ads.type";
    public static final String dndStatusKey = preferencesKey + ".preference.dnd.status";
    public static String unlockDirectionKey = ".unlock_direction";

    public static String securityQuestionNumberKey = ".security.question.nr";
    public static String securityAnswerKey = ".security.answer";



    /**
     * Get the preferences key
     */
    public static String getPreferencesKey() {
        return preferencesKey;
    }

    /**
     * Every SharedPreferences accessor in this class resolves to this one MODE_PRIVATE file,
     * whatever context is passed in.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * Save a boolean in the preferences
     */

    public static void saveBoolean(Context context, String key, boolean value) {
        // commit writes to disk synchronously on the calling thread. Its boolean success result is
        // dropped here.
        getEditor(context).putBoolean(key, value).commit();
    }

    /**
     * Get a boolean from the preferences
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static boolean getBooleanOrFalse(Context context, String key) {
        return getBoolean(context, key, false);
    }

    /**
     * Save a string in the preferences
     */
    public static void saveString(Context context, String key, String value) {
        // apply updates the in-memory map at once, so a following getString sees the value, and it
        // queues the disk write in the background.
        getEditor(context).putString(key, value).apply();
    }

    public static void saveFloat(Context context, String key, float value) {
        getEditor(context).putFloat(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defVal) {
        return getPreferences(context).getFloat(key, defVal);
    }
    /**
     * Get a string from the preferences
     */
    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static String getStringOrEmpty(Context context, String key) {
        return getString(context, key, "");
    }

    /**
     * Save an integer in the preferences
     */
    public static void saveInt(Context context, String key, int number) {
        getEditor(context).putInt(key, number).apply();
    }

    /**
     * Get an integer from the preferences
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }


    /**
     * Get the boolean for vibration notice from the preferences
     */
    public static boolean isVibrationEnabled(Context context) {
        // Defaults to false when the key has never been written.
        return getBooleanOrFalse(context.getApplicationContext(), vibrationEnabledKey);
    }

    /**
     * Set the boolean for vibration notice in the preferences
     */
    public static void setVibrationEnabled(Context context, boolean enable) {
        saveBoolean(context.getApplicationContext(), vibrationEnabledKey, enable);
    }

    /**
     * Get the boolean if enabled or not
     */
    public static boolean isLockscreenEnabled(final Context context) {
        return getBooleanOrFalse(context.getApplicationContext(), lockscreenEnabledKey);
    }

    /**
     * Defaults to true, so rounded corners stay on until setRoundedCorners(false) is saved.
     */
    public static boolean isRoundedCorners(final Context context) { return getBoolean(context.getApplicationContext(), roundedCornersKey, true); }

    public static void setLockscreenEnabled(final Context context, final boolean value) {
        saveBoolean(context.getApplicationContext(), lockscreenEnabledKey, value);
    }

    /**
     * Get the boolean for a wakelock if enabled or not
     */
    public static boolean isWakelockEnabled(Context context) {
        return getBooleanOrFalse(context.getApplicationContext(), wakelockEnabledKey);
    }

    public static void setWakelockEnabled(Context context, boolean enable) {
        saveBoolean(context.getApplicationContext(), wakelockEnabledKey, enable);
    }

    public static boolean is24HourFormat(Context context) {
        // Unlike most flags here, this one defaults to true.
        return getBoolean(context.getApplicationContext(), format24HourKey, true);
    }

    public static void set24HourFormat(Context context, boolean value) {
        saveBoolean(context.getApplicationContext(), format24HourKey, value);
    }

    public static void setAutoRotate(Context context, int value) {
        saveInt(context.getApplicationContext(), autoRotateKey, value);
    }
    public static int getAutoRotate(Context context) {
        // Returns 0 when nothing was saved, the same value a caller may store deliberately, so
        // unset and 0 look alike.
        return getInt(context, autoRotateKey, 0);
    }

    /**
     * Gson writes enums by their constant names and, with default settings, leaves out null fields
     * such as the PIN style of a pattern lock. The JSON is then saved with apply.
     */
    public static void saveLockSettings(Context context, LockSettings lockSettings) {
        Gson gson = new Gson();
        String json = gson.toJson(lockSettings, LockSettings.class);
        LockPreferences.saveString(context.getApplicationContext(), LockPreferences.securityKey, json);
    }

    /**
     * Returns the stored settings, or creates and saves defaults on first access.
     */
    public static LockSettings getLockSettings(Context context) {
        String json = getStringOrEmpty(context.getApplicationContext(), LockPreferences.securityKey);

        // An empty string means no settings were ever saved, since getStringOrEmpty returns "" for
        // a missing key.
        if(json.equals("")) {
            LockSettings lockSettings = LockSettings.createEmpty();
            // Defaults get IOS_STYLE even though the type is UNDEFINED, so a later switch to PIN
            // has a style ready.
            lockSettings.setPinStyleType(PinStyle.IOS_STYLE);
            // Saving the defaults means later calls take the JSON path and decode this same
            // object.
            saveLockSettings(context, lockSettings);
            return lockSettings;
        }

        Gson gson = new Gson();
        // Gson leaves any field missing from the JSON null, so a stored pattern lock comes back
        // with a null pinStyleType.
        return gson.fromJson(json, LockSettings.class);
    }

    public static void setFingerprintSecurity(Context context, boolean enable) {
        saveBoolean(context.getApplicationContext(), fingerprintSecurityKey, enable);
    }

    public static boolean isFingerprintSecurity(Context context) {
        return getBooleanOrFalse(context.getApplicationContext(), fingerprintSecurityKey);
    }

    public static void setFirstTime(Context context, boolean value) {
        saveBoolean(context.getApplicationContext(), firstTimeKey, value);
    }

    public static void setRoundedCorners(Context context, boolean value) {
        saveBoolean(context.getApplicationContext(), roundedCornersKey, value);
    }

    public static boolean isFirstTime(Context context) {
        // Returns true until setFirstTime(false) has been saved.
        return getBoolean(context.getApplicationContext(), firstTimeKey, true);
    }

    public static void setLockWasOn(Context context, boolean value) {
        saveBoolean(context.getApplicationContext(), lockWasOnKey, value);
    }

    public static boolean isLockWasOn(Context context) {
        return getBooleanOrFalse(context.getApplicationContext(), lockWasOnKey);
    }

    public static boolean isPremium(final Context context) {
        return com.zalvabex.util.PreferenceKeys.isPremium(context);
    }


    public static boolean isHideSensitiveNotifications(Context context) {
        return getBooleanOrFalse(context.getApplicationContext(), hideSensitiveNotificationsKey);
    }

    public static void setIntruderSelfie(Context context, boolean value) {
        saveBoolean(context.getApplicationContext(), intruderSelfieKey, value);
    }

    public static boolean isIntruderSelfie(Context context) {
        return getBooleanOrFalse(context.getApplicationContext(), intruderSelfieKey);
    }

    public static void setWallpaperImage(final Context context, final String uriPath) {
        saveString(context.getApplicationContext(), wallpaperImageKey, uriPath);
    }
    public static void setBlurredWallpaperImage(final Context context, final String uriPath) {
        saveString(context.getApplicationContext(), blurredWallpaperImageKey, uriPath);
    }

    public static String getWallpaperImage(final Context context) {
        return getString(context, wallpaperImageKey, "android.resource://" + context.getPackageName() + "/" + IconResources.default_wallpaper);
    }

    public static String getBlurredWallpaperImage(final Context context) {
        return getString(context, blurredWallpaperImageKey, "android.resource://" + context.getPackageName() + "/" + IconResources.default_wallpaper_blurr);
    }

    public static void saveStringSet(Context context, String key, Set<String> set) {
        // Writes the given set as the whole new value with apply. The other accessors here always
        // pass a private copy.
        getPreferences(context.getApplicationContext()).edit().putStringSet(key, set).apply();
    }

    /**
     * A read, change and write cycle: getAllowedApplications returns a fresh HashSet, so adding to
     * it does not touch the stored set until saveStringSet replaces it. A duplicate name leaves
     * the set unchanged, but the set is still rewritten.
     */
    public static void addAllowedApplication(Context context, String packageName) {
        Set<String> apps = getAllowedApplications(context.getApplicationContext());
        apps.add(packageName);
        saveStringSet(context.getApplicationContext(), allowedApplicationsKey, apps);
    }

    public static void addAllowedApplications(Context context, Set<String> packageNames) {
        Set<String> apps = getAllowedApplications(context.getApplicationContext());
        apps.addAll(packageNames);
        saveStringSet(context.getApplicationContext(), allowedApplicationsKey, apps);
    }

    public static void removeAllowedApplication(Context context, String packageName) {
        Set<String> apps = getAllowedApplications(context.getApplicationContext());

        // Writes only when the name was present, so removing an unknown package costs no write.
        if(apps.contains(packageName)) {
            apps.remove(packageName);
            saveStringSet(context.getApplicationContext(), allowedApplicationsKey, apps);
        }
    }

    /**
     * Always rewrites the set, even when nothing matched or packageNames is empty.
     */
    public static void removeAllowedApplications(Context context, Set<String> packageNames) {
        Set<String> apps = getAllowedApplications(context.getApplicationContext());

        for(String packageName: packageNames) {
            if(apps.contains(packageName)) {
                apps.remove(packageName);
            }
        }

        saveStringSet(context.getApplicationContext(), allowedApplicationsKey, apps);
    }
    /**
     * Return selected applications as a copy that may be modified and saved again
     */
    public static Set<String> getAllowedApplications(Context context) {
        // Wraps the stored set, or an empty default, in a new HashSet. Callers never get null and
        // may change the result freely. A first read on a fresh install returns an empty, editable
        // set.
        return new HashSet<String>(getPreferences(context.getApplicationContext()).getStringSet(allowedApplicationsKey, new HashSet<String>()));
    }

    public static void setRootLayoutVisible(Context context, boolean visible) {
        // Stored in Tray's AppPreferences, not in the SharedPreferences file, so getBoolean with
        // this key would not see it.
        new AppPreferences(context).put(rootLayoutVisibleKey, visible);
    }

    public static boolean isRootLayoutVisible(Context context) {
        return new AppPreferences(context).getBoolean(rootLayoutVisibleKey, false);
    }

    public static int getNotificationStyle(Context context, int defaultStyle) {
        // The caller supplies the default, so different screens can fall back to different styles.
        return getInt(context, notificationStyleKey, defaultStyle);
    }

    public static void setNotificationStyle(Context context, int style) {
        saveInt(context, notificationStyleKey, style);
    }

    public static void setQuickReply(Context context, boolean enabled) {
        saveBoolean(context, quickReplyKey, enabled);
    }

    public static boolean isQuickReply(Context context) {
        return getBooleanOrFalse(context, quickReplyKey);
    }

    public static boolean isQuickReplySms(Context context) {
        // Read only from AppPreferences, although quickReplySmsKey is prefixed like the
        // SharedPreferences keys. Nothing in this class writes it.
        return new AppPreferences(context).getBoolean(quickReplySmsKey, false);
    }

    public static void setAdsCount(Context context, int count) {
        saveInt(context, adsCountKey, count);
    }

    public static int getAdsCount(Context context) {
        return getInt(context, adsCountKey, 0);
    }

    public static void setUnlockDirection(Context context, boolean direction) {
        // Also kept in AppPreferences under an unprefixed key. isUnlockDirection returns false
        // until it is set.
        new AppPreferences(context).put(unlockDirectionKey, direction);
    }

    public static boolean isUnlockDirection(Context context) {
        return new AppPreferences(context).getBoolean(unlockDirectionKey, false);
    }

    public static int getSecurityQuestionNumber(Context context, int defaultNumber) {
        return getInt(context, securityQuestionNumberKey, defaultNumber);
    }

    public static void setSecurityQuestionNumber(Context context, int number) {
        saveInt(context, securityQuestionNumberKey, number);
    }

    public static void setSecurityAnswer(Context context, String answer) {
        saveString(context, securityAnswerKey, answer);
    }

    public static String getSecurityAnswer(Context context) {
        // When no answer was saved, returns this fixed non-empty string instead of "" or null.
        return getString(context, securityAnswerKey, "emptyAnswerAAA");
    }

}
