package com.talvelor.library.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Special accesses the user grants in system settings. Before Android 6.0 both are granted at
 * install time through the manifest, so they count as held.
 */
public class PermissionChecks {

    /**
     * Whether the app may draw the lock overlay over other apps.
     */
    public static boolean hasOverlayAccess(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * Whether the app may change system settings (rotation, screen timeout, brightness).
     */
    public static boolean hasWriteSettingsAccess(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        }
        return true;
    }
}
