/*
 * Defines the broadcast protocol between the lock view, the lock service and the notification
 * listener: action names and extra keys, builders that pair each request action with its extra,
 * and the IntentFilters for time, battery and Wi-Fi events. Every string carries this class's
 * fully qualified name as a prefix, so moving or renaming the class changes every action at once,
 * and sender and receiver stay matched only because both read these constants.
 */
package com.talvelor.library.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.talvelor.library.bundles.NotificationRequestBundle;
import com.talvelor.library.domain.notification.BaseNotification;

/**
 * Actions and extras of the broadcasts between the lock view and the services, and the filters the
 * lock service registers.
 */
public class IntentFactory {

    /**
     * getName gives the package-qualified name, so lockReadyAction is
     * "com.talvelor.library.util.IntentFactory.lock_ready".
     */
    private static final String prefix = IntentFactory.class.getName();

    /**
     * Sent by the lock view when it is shown and on screen on; LockerScreenService listens.
     */
    public static final String lockReadyAction = prefix + ".lock_ready";

    /**
     * A notification was posted (or updated); the BaseNotification is under postedBundleExtra.
     */
    public static final String notificationPostedAction = prefix + ".notification_posted";
    public static final String postedBundleExtra = prefix + ".posted_bundle";

    /**
     * A notification was removed; the BaseNotification is under cancelledBundleExtra.
     */
    public static final String notificationCancelledAction = prefix + ".notification_cancelled";
    public static final String cancelledBundleExtra = prefix + ".cancelled_bundle";

    /**
     * Asks MainNotificationsService to post again the active notifications of the packages in the
     * NotificationRequestBundle under requestBundleExtra.
     */
    public static final String requestNotificationsAction = prefix + ".request_notifications";
    public static final String requestBundleExtra = prefix + ".request_bundle";

    /**
     * Asks MainNotificationsService to dismiss the BaseNotification under dismissBundleExtra.
     */
    public static final String dismissNotificationAction = prefix + ".dismiss_notification";
    public static final String dismissBundleExtra = prefix + ".dismiss_bundle";

    /**
     * The actions BaseLockService's ScreenEventReceiver handles: clock, date and battery changes.
     */
    public static IntentFilter getTimeChangeFilter() {
        IntentFilter filter = new IntentFilter();
        // ACTION_TIME_TICK fires once a minute and reaches only receivers registered at run time.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registering with this filter delivers the current
        // battery state right away.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        return filter;
    }

    /**
     * Wi-Fi on/off, connection and signal strength changes.
     */
    public static IntentFilter getWifiStateFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        return filter;
    }

    public static Intent requestNotificationIntent(NotificationRequestBundle bundle) {
        // No package or component is set on this Intent; the caller decides how it is sent.
        Intent intent = new Intent(requestNotificationsAction);
        intent.putExtra(requestBundleExtra, bundle);
        return intent;
    }

    public static Intent dismissNotificationIntent(BaseNotification notification) {
        Intent intent = new Intent(dismissNotificationAction);
        // The notification goes in as a Parcelable, matching the getParcelableExtra read in
        // MainNotificationsService.
        intent.putExtra(dismissBundleExtra, notification);
        return intent;
    }
}
