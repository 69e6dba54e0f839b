/*
 * Maps device status readings to drawable resource ids for signal, battery and Wi-Fi icons, and
 * loads an app's icon by package name with a launcher-icon fallback. Each mapper is a pure switch
 * or threshold chain with a default for levels outside the expected range. Only getAppIcon needs a
 * Context.
 */
package com.zalvabex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.elio.lock.screen.R;
import com.talvelor.library.util.AndroidVersions;

public class StatusIcons {

    public static int signalIconForLevel(int level) {
        // Logs every call at error level under the SIGNAL tag.
        Log.e("SIGNAL", "level: " + level);
        // The levels are shifted one step: 1 gives signal2 and 4 gives signal5, and no signal1 is
        // used. Any level outside 0 to 4 falls back to signal3.
        switch (level) {
            case 0:
                return R.drawable.signal0;
            case 1:
                return R.drawable.signal2;
            case 2:
                return R.drawable.signal3;
            case 3:
                return R.drawable.signal4;
            case 4:
                return R.drawable.signal5;
        }
        return R.drawable.signal3;
    }

    public static Drawable getAppIcon(String name, Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (AndroidVersions.isLollipopOrAbove()) {
            // The two-argument getDrawable with a null theme is used from Lollipop on, while older
            // versions only have the one-argument form.
            return context.getResources().getDrawable(R.drawable.ic_launcher, null);
        }
        return context.getResources().getDrawable(R.drawable.ic_launcher);
    }

    /**
     * The level is a fraction from 0 to 1. While charging, only a level above 0.99 shows the full
     * icon; anything else shows the charging icon.
     */
    public static int batteryIconForLevel(float level, boolean isCharging) {
        if (isCharging) {
            if (level > 0.99f) {
                return R.drawable.icon_lock_battery_100;
            } else {
                return R.drawable.icon_lock_battery_charging;
            }
        } else {
            // The checks run from high to low, so the first threshold passed wins; for example,
            // 0.55 fails 0.9, 0.8 and 0.6, then passes 0.5 and gives the 50 icon.
            if (level > 0.9) {
                return R.drawable.icon_lock_battery_90;
            } else if (level > 0.8f) {
                return R.drawable.icon_lock_battery_80;
            } else if (level > 0.6f) {
                return R.drawable.icon_lock_battery_60;
            } else if (level > 0.5f) {
                return R.drawable.icon_lock_battery_50;
            } else if (level > 0.3f) {
                return R.drawable.icon_lock_battery_30;
            } else if (level > 0.15f) {
                return R.drawable.icon_lock_battery_20;
            } else {
                // A level from 0 to 0.15 shows the alert icon, while a negative level falls back
                // to the 50 icon.
                return level >= 0.0f ? R.drawable.icon_lock_battery_alert : R.drawable.icon_lock_battery_50;
            }
        }
    }

    public static int wifiIconForLevel(int level) {
        // Levels 1, 2 and 4 have their own icons; 3 and any other value, including 0, show the 75
        // icon.
        switch (level) {
            case 1:
                return R.drawable.icon_wifi_25;
            case 2:
                return R.drawable.icon_wifi_50;
            case 4:
                return R.drawable.icon_wifi_100;
            default:
                return R.drawable.icon_wifi_75;
        }
    }
}
