package com.talvelor.library.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.util.Log;

import com.talvelor.library.domain.notification.BaseNotification;
import com.talvelor.library.domain.notification.CallNotification;
import com.talvelor.library.domain.notification.SmsNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Notifications for platforms without a notification listener (below Android 4.3): unread SMS and
 * missed calls are read from their providers in the background and posted to the lock with the
 * same broadcast MainNotificationsService sends. Each source gives one entry (count, newest
 * sender, newest text), as the lock identifies entries by package there.
 */
public class NotificationLoader extends AsyncTask<Void, Void, List<BaseNotification>> {
    private static final String TAG = NotificationLoader.class.getSimpleName();
    private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

    private final Context context;

    public NotificationLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected List<BaseNotification> doInBackground(Void... params) {
        List<BaseNotification> notifications = new ArrayList<>();
        Set<String> allowedApps = LockPreferences.getAllowedApplications(context);
        BaseNotification sms = loadUnreadSms(allowedApps);
        if (sms != null) {
            notifications.add(sms);
        }
        BaseNotification calls = loadMissedCalls(allowedApps);
        if (calls != null) {
            notifications.add(calls);
        }
        return notifications;
    }

    @Override
    protected void onPostExecute(List<BaseNotification> notifications) {
        for (BaseNotification notification : notifications) {
            Intent intent = new Intent(IntentFactory.notificationPostedAction);
            intent.putExtra(IntentFactory.postedBundleExtra, notification);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    private BaseNotification loadUnreadSms(Set<String> allowedApps) {
        Intent openIntent = new Intent(Intent.ACTION_MAIN);
        openIntent.setType("vnd.android-dir/mms-sms");
        String packageName = resolvePackage(openIntent);
        if (packageName == null || !allowedApps.contains(packageName)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SMS_INBOX_URI,
                    new String[]{"address", "body", "date"}, "read = ?", new String[]{"0"}, "date DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // Newest first: the first row gives sender, text and time, the row count the number.
            return new SmsNotification(cursor.getLong(2), 0, cursor.getString(0), cursor.getString(1),
                    packageName, createPendingIntent(openIntent, 1), false, cursor.getCount(),
                    getAppName(packageName));
        } catch (RuntimeException e) {
            Log.e(TAG, "sms: " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private BaseNotification loadMissedCalls(Set<String> allowedApps) {
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        openIntent.setType(CallLog.Calls.CONTENT_TYPE);
        String packageName = resolvePackage(openIntent);
        if (packageName == null || !allowedApps.contains(packageName)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE},
                    CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                    new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE), "1"},
                    CallLog.Calls.DATE + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String caller = cursor.getString(1) != null ? cursor.getString(1) : cursor.getString(0);
            return new CallNotification(cursor.getLong(2), 0, caller, "Missed call",
                    packageName, createPendingIntent(openIntent, 2), false, cursor.getCount(),
                    getAppName(packageName));
        } catch (RuntimeException e) {
            Log.e(TAG, "calls: " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private String resolvePackage(Intent intent) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return info.activityInfo.packageName;
    }

    private PendingIntent createPendingIntent(Intent intent, int requestCode) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private String getAppName(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
