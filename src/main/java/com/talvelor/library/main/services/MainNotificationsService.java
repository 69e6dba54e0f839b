/*
 * Runs as a notification listener and relays notifications to the lock view by broadcast.
 * onNotificationPosted and onNotificationRemoved filter each StatusBarNotification against the
 * allowed-apps set from LockPreferences, convert it with createNotification into a parcelable
 * Notification, and send it with the posted or cancelled action to this package only. A receiver
 * registered for the service's lifetime answers two lock requests: re-posting the active
 * notifications of a list of packages, and dismissing one notification. Conversion copies title,
 * text, the large icon as PNG bytes, visibility, identity (key, or package, tag and id), app label
 * and any reply action.
 */
package com.talvelor.library.main.services;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.talvelor.library.bundles.NotificationRequestBundle;
import com.talvelor.library.domain.notification.BaseNotification;
import com.talvelor.library.domain.notification.Notification;
import com.talvelor.library.reply.ReplyUtils;
import com.talvelor.library.util.AndroidVersions;
import com.talvelor.library.util.IntentFactory;
import com.talvelor.library.util.LockPreferences;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;

/**
 * Notification listener that passes the notifications of the allowed apps to the lock screen:
 * each posted or removed one is broadcast as a Notification (IntentFactory posted and cancelled
 * actions). It also answers the lock's request for the active notifications of a list of packages
 * and dismisses a notification when the lock asks.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MainNotificationsService extends NotificationListenerService {
    private static final String TAG = MainNotificationsService.class.getSimpleName();

    private BroadcastReceiver lockRequestReceiver;

    /**
     * Looks for this component's flattened name in the secure setting that lists enabled
     * listeners. A null setting means none are enabled.
     */
    public static boolean isListenerEnabled(Context context) {
        ComponentName cn = new ComponentName(context, MainNotificationsService.class);
        String flat = Settings.Secure
                .getString(context.getContentResolver(), "enabled_notification_listeners");
        // A substring match on the colon-separated list: "com.x/com.x.Svc" is found in
        // "a/a.S:com.x/com.x.Svc".
        return flat != null && flat.contains(cn.flattenToString());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both lock requests share one receiver, and onReceive tells them apart by action.
        lockRequestReceiver = new LockRequestReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentFactory.requestNotificationsAction);
        filter.addAction(IntentFactory.dismissNotificationAction);
        registerReceiver(lockRequestReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // The null check and the reset make the unregister run at most once.
        if (lockRequestReceiver != null) {
            unregisterReceiver(lockRequestReceiver);
            lockRequestReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The allowed set is read again for each notification, so a change to it applies from the
        // next post without reconnecting the listener.
        if (isShownOnLock(sbn, LockPreferences.getAllowedApplications(getApplicationContext()))) {
            sendNotification(IntentFactory.notificationPostedAction, IntentFactory.postedBundleExtra, createNotification(sbn));
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // A removal is converted the same way as a post, icon and reply data included.
        if (isShownOnLock(sbn, LockPreferences.getAllowedApplications(getApplicationContext()))) {
            sendNotification(IntentFactory.notificationCancelledAction, IntentFactory.cancelledBundleExtra, createNotification(sbn));
        }
    }

    /**
     * Posts again every active notification whose package is in the list.
     */
    private void postActiveNotifications(List<String> packageNames) {
        StatusBarNotification[] active;
        try {
            active = getActiveNotifications();
        } catch (RuntimeException e) {
            // Thrown while the listener is not connected (access not granted yet).
            Log.e(TAG, "getActiveNotifications: " + e.getMessage());
            return;
        }
        if (active == null) {
            return;
        }
        for (StatusBarNotification sbn : active) {
            // Passing null skips the allowed-set check, since the requested package list is the
            // filter here; this app's own notifications are still left out.
            if (packageNames.contains(sbn.getPackageName()) && isShownOnLock(sbn, null)) {
                // Each match goes out with the posted action, exactly like a live post, so the
                // lock handles both alike.
                sendNotification(IntentFactory.notificationPostedAction, IntentFactory.postedBundleExtra, createNotification(sbn));
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void dismiss(BaseNotification notification) {
        try {
            // Only a Notification carries the key, tag and id needed to cancel; any other
            // BaseNotification is ignored.
            if (notification instanceof Notification) {
                Notification n = (Notification) notification;
                // From API 21 the cancel goes by key; older platforms cancel by package, tag and
                // id, so Notification carries both.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cancelNotification(n.key);
                } else {
                    cancelNotification(n.packageName, n.tag, n.id);
                }
            }
        } catch (RuntimeException e) {
            // A failed cancel is only logged; the lock gets no reply either way.
            Log.e(TAG, "cancelNotification: " + e.getMessage());
        }
    }

    /**
     * Notifications of allowed packages (when a set is given), apart from this app's own.
     */
    private boolean isShownOnLock(StatusBarNotification sbn, Set<String> allowedApps) {
        // This app's own notifications, such as the lock service's foreground one, are always left
        // out.
        if (sbn.getPackageName().equals(getPackageName())) {
            return false;
        }
        return allowedApps == null || allowedApps.contains(sbn.getPackageName());
    }

    private Notification createNotification(StatusBarNotification sbn) {
        android.app.Notification notification = sbn.getNotification();
        // Extras can be null, and title and text then stay null.
        Bundle extras = NotificationCompat.getExtras(notification);
        String title = null;
        String text = null;
        byte[] image = null;
        if (extras != null) {
            // getCharSequence may return styled text; toString drops the spans and keeps plain
            // text.
            title = toString(extras.getCharSequence(NotificationCompat.EXTRA_TITLE));
            text = toString(extras.getCharSequence(NotificationCompat.EXTRA_TEXT));
        }
        Bitmap largeIcon = getLargeIcon(notification);
        if (largeIcon != null) {
            // PNG compression can fail, which leaves image null and falls through to the marker
            // below.
            image = toPng(largeIcon);
        }
        if (image == null) {
            // Marker read by NotificationAdapter: show the app icon.
            image = "null".getBytes();
        }
        // VISIBILITY_SECRET exists from API 21, so on older platforms no notification counts as
        // secure.
        boolean isSecure = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && notification.visibility == android.app.Notification.VISIBILITY_SECRET;
        // Below API 20 the key stays null, and dismissal then goes by package, tag and id.
        String key = AndroidVersions.supportsNotificationKeys() ? sbn.getKey() : null;
        String replyKey = ReplyUtils.findReplyKey(sbn);
        PendingIntent replyIntent = ReplyUtils.findReplyIntent(sbn);
        // The time is the StatusBarNotification's post time, not the notification's own when
        // field.
        return new Notification(sbn.getPostTime(), image, title, text, sbn.getPackageName(),
                notification.contentIntent, isSecure, sbn.getId(), sbn.getTag(), key,
                getAppName(sbn.getPackageName()), replyKey, replyIntent);
    }

    /**
     * The large icon (sender photo and the like) as a bitmap, or null. From Android 6.0 it is kept
     * as an Icon.
     */
    @SuppressWarnings("deprecation")
    private Bitmap getLargeIcon(android.app.Notification notification) {
        // The legacy field is checked first; from API 23 it can be null while the Icon is set.
        if (notification.largeIcon != null) {
            return notification.largeIcon;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notification.getLargeIcon() != null) {
            // loadDrawable can give a drawable that is not a BitmapDrawable, for example a vector;
            // that case returns null and the marker is used.
            Drawable drawable = notification.getLargeIcon().loadDrawable(this);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        return null;
    }

    private void sendNotification(String action, String extra, BaseNotification notification) {
        Intent intent = new Intent(action);
        intent.putExtra(extra, notification);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private String getAppName(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            // Falls back to the package name when the package is not found, for example when the
            // app was removed after posting.
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    private static String toString(CharSequence charSequence) {
        return charSequence != null ? charSequence.toString() : null;
    }

    private static byte[] toPng(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality is ignored for PNG, which is lossless; compress returns false when it fails.
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
            return null;
        }
        return stream.toByteArray();
    }

    private class LockRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (IntentFactory.requestNotificationsAction.equals(intent.getAction())) {
                // A missing bundle is ignored; keys here are package names, compared with each
                // notification's package.
                NotificationRequestBundle bundle = intent.getParcelableExtra(IntentFactory.requestBundleExtra);
                if (bundle != null) {
                    // Receivers registered without a Handler run on the main thread, so the lookup
                    // and broadcasts happen there.
                    postActiveNotifications(bundle.keys);
                }
            } else if (IntentFactory.dismissNotificationAction.equals(intent.getAction())) {
                BaseNotification notification = intent.getParcelableExtra(IntentFactory.dismissBundleExtra);
                if (notification != null) {
                    dismiss(notification);
                }
            }
        }
    }
}
