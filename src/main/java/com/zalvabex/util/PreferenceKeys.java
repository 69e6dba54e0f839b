/*
 * Gives typed, static access to app settings stored through LockPreferences, such as the premium
 * and rated flags, the phone-off timeout, an intruder counter and the clock and date text sizes.
 * Each key is a shared prefix plus a fixed suffix, so all of them live in one namespace. Getters
 * supply their own defaults when a key is unset. The text sizes are written by
 * ScreenUtils.updateClockTextSize and read back as plain floats.
 */
package com.zalvabex.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.talvelor.library.util.LockPreferences;

/**
 * Silences the lint warning about preference editors that are never committed, for the whole
 * class.
 */
@SuppressLint("CommitPrefEdits")
public class PreferenceKeys {

    /**
     * Computed once when the class loads; every key below starts with it, so changing it orphans
     * all values already saved.
     */
    private final static String prefix = LockPreferences.getPreferencesKey();

    /**
     * The suffixes are joined to the prefix with no separator added, so the exact suffix text,
     * leading dot or not, is the stored key.
     */
    private static String updateTimeKey = prefix + "home.ads.banner.update.time.new";
    private static String currentListKey = prefix + "home.ads.banner.current.list.new";

    private static final String currentDialogAdKey = prefix + ".current_dialog_ad";

    private static final String premiumKey = prefix + ".premium";

    private static final String impressionNumberKey = prefix + "home.ads.banner.impression.number";

    private static final String removeAdsKey = prefix + ".remove_ads";

    private static final String appRatedKey = prefix + ".app_rated";


    private static final String phoneOffKey = prefix + ".phone_off";
    public static void setAppRated(Context context, boolean appRated) {
        // Uses the application context, so passing a short-lived Activity does not tie the saved
        // value to that Activity.
        LockPreferences.saveBoolean(context.getApplicationContext(), appRatedKey, appRated);
    }

    private static final String customTextKey = prefix + ".custom_text";
    private static final String plusOneKey = prefix + ".plus_one";
    private static final String dateTextSizeKey = prefix + ".date_text_size";
    private static final String timeTextSizeKey = prefix + ".time_text_size";

    private static final String tutorialNotificationKey = prefix + "tutorial_notification_open";
    public static void setPhoneOffTimeout(Context context, int timeout) {
        LockPreferences.saveInt(context.getApplicationContext(), phoneOffKey, timeout);
    }

    public static int getPhoneOffTimeout(Context context) {
        // Falls back to 15000 when no timeout has been saved yet.
        return LockPreferences.getInt(context.getApplicationContext(), phoneOffKey, 15000);
    }

    private static final String feedbackKey = prefix + ".feedback";
    private static final String intruderCounterKey = prefix + ".intruder_counter";

    public static void setIntruderCounter(Context context, int count) {
        LockPreferences.saveInt(context.getApplicationContext(), intruderCounterKey, count);
    }

    public static int getIntruderCounter(Context context) {
        // Returns 0 until a count has been saved; the caller increments and stores it back.
        return LockPreferences.getInt(context.getApplicationContext(), intruderCounterKey, 0);
    }

    public static boolean isAppRated(Context context) {
        // Unrated is assumed until setAppRated(context, true) is called.
        return LockPreferences.getBoolean(context.getApplicationContext(), appRatedKey, false);
    }

    public static void setDateTextSize(Context context, float size) {
        // Unlike the int and boolean accessors, this passes the given context straight through.
        LockPreferences.saveFloat(context, dateTextSizeKey, size);
    }

    public static float getDateTextSize(Context context) {
        // 0.0f means no size has been computed yet, so callers can treat zero as a request to
        // compute one.
        return LockPreferences.getFloat(context, dateTextSizeKey, 0.0f);
    }

    public static void setTimeTextSize(Context context, float size) {
        LockPreferences.saveFloat(context, timeTextSizeKey, size);
    }

    public static float getTimeTextSize(Context context) {
        return LockPreferences.getFloat(context, timeTextSizeKey, 0.0f);
    }

    /**
     * The atTime argument is stored as the premium flag itself.
     */
    public static void setPremium(Context context, boolean atTime) {
        LockPreferences.saveBoolean(context.getApplicationContext(), premiumKey, atTime);
    }

    public static boolean isPremium(Context context) {
        return LockPreferences.getBooleanOrFalse(context.getApplicationContext(), premiumKey);
    }
}
