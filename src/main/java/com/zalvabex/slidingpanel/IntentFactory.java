/*
 * Builds the Intents that the sliding panel launches for system screens and common apps, as static
 * methods with no shared state. Most return a new Intent naming only an action and leave handler
 * lookup to the system. calculatorIntent checks for a handler itself, searches installed packages
 * when none resolves, and may return null.
 */
package com.zalvabex.slidingpanel;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.Settings;

import com.zalvabex.settings.MainSettingsActivity;

import java.util.List;

public class IntentFactory {

    public static Intent wirelessSettingsIntent() {
        return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
    }

    public static Intent mainSettingsIntent(Context context) {
        // Explicit intent for this app's MainSettingsActivity, which is why only this builder and
        // the calculator one need a Context.
        return new Intent(context, MainSettingsActivity.class);
    }

    public static Intent alarmOrTimerIntent() {
        // From KitKat on this opens the timer screen; older versions get the same set-alarm screen
        // as alarmIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new Intent(AlarmClock.ACTION_SET_TIMER);
        } else {
            return new Intent(AlarmClock.ACTION_SET_ALARM);
        }
    }

    /**
     * Resolves the calculator category first; if nothing handles it, falls back to
     * the last installed package whose package name contains "calculator".
     * <p>
     * Todo rethink this, maybe some calculator application won't have
     * "calculator" literal in its package name
     */
    public static Intent calculatorIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_CALCULATOR);

        // Returns the category intent only when some activity resolves it.
        if (isActivityResolvable(context, intent)) {
            return intent;
        }

        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);

        String calculatorPackage = null;

        // Matching ignores case and the loop keeps going after a match. So with com.a.calculator
        // followed by com.b.Calculator in list order, com.b.Calculator is kept.
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.toLowerCase().contains("calculator")) {
                calculatorPackage = packageInfo.packageName;
            }
        }
        if (calculatorPackage != null) {
            if (!calculatorPackage.isEmpty()) {
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity.
                return packageManager.getLaunchIntentForPackage(calculatorPackage);
            } else {
                return null;
            }
        }

        return null;
    }

    public static Intent cameraIntent() {
        return new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
    }

    public static Intent calendarIntent() {
        // Appends "time" and the current epoch milliseconds to the calendar provider URI, so the
        // calendar opens at the present moment.
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        builder.appendPath("time");
        ContentUris.appendId(builder, System.currentTimeMillis());
        return new Intent(Intent.ACTION_VIEW)
                .setData(builder.build());
    }

    public static Intent settingsIntent() {
        return new Intent(Settings.ACTION_SETTINGS);
    }

    public static Intent mapsIntent() {
        // Opens a maps web address with ACTION_VIEW, for whichever app handles it.
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps"));
    }

    public static Intent alarmIntent() {
        return new Intent(AlarmClock.ACTION_SET_ALARM);
    }


    private static boolean isActivityResolvable(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, as a plain
        // startActivity would need.
        if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            return true;
        }
        return false;
    }


}
