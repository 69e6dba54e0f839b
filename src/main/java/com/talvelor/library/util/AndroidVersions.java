/*
 * Static checks of Build.VERSION.SDK_INT against named version codes, one method per feature
 * question. Some share a threshold: isInteractiveApi and supportsNotificationKeys both test API
 * 20, while isJellyBeanMr2OrNewer and supportsNotificationListener both test API 18, so callers
 * name the feature rather than the number.
 */
package com.talvelor.library.util;

import android.os.Build;

/**
 * Platform checks by API level, so callers do not compare Build.VERSION.SDK_INT themselves.
 */
public class AndroidVersions {

    /**
     * Android 5.0 (API 21) or above: media sessions, two-argument getDrawable.
     */
    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Android 4.4 (API 19 and 20) only: RemoteController is the music API there. False on Lollipop
     * and above, so teardown on newer devices skips the remote-controller service.
     */
    public static boolean isKitKat() {
        // Worked range: SDK 19 and 20 give true; 18 and 21 give false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Android 4.3 (API 18) or above.
     */
    public static boolean isJellyBeanMr2OrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * FingerprintManager exists from Android 6.0 (API 23).
     */
    public static boolean isFingerprintSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from Android 4.4 (API 19).
     */
    public static boolean supportsImmersiveMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * PowerManager.isInteractive exists from API 20; older platforms use isScreenOn.
     */
    public static boolean isInteractiveApi() {
        // KITKAT_WATCH is API 20, so devices on 20 use isInteractive and older ones fall back to
        // isScreenOn.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * Settings.Global (airplane mode flag) exists from Android 4.2 (API 17).
     */
    public static boolean supportsGlobalSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * StatusBarNotification.getKey exists from API 20; older notifications are identified by
     * package, tag and id.
     */
    public static boolean supportsNotificationKeys() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * NotificationListenerService exists from Android 4.3 (API 18).
     */
    public static boolean supportsNotificationListener() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
