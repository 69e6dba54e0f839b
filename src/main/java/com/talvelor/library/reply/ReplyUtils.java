/*
 * Sends reply text back to the app that posted a notification, and finds the action and input key
 * such a reply needs. A Notification reply puts the text under its stored result key and fires its
 * stored pending intent. A ReplyMessageNotification reply goes out as an SMS. findReplyKey and
 * findReplyIntent look only at the wearable action at the per-package index from replyIndexFor.
 * Packages outside that table therefore yield an empty key and a null intent.
 */
package com.talvelor.library.reply;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.telephony.SmsManager;
import android.util.Log;

import com.talvelor.library.domain.notification.BaseNotification;
import com.talvelor.library.domain.notification.Notification;
import com.talvelor.library.domain.notification.ReplyMessageNotification;

import java.util.List;

public class ReplyUtils {
    private static String tag = "a";

    public static void sendReply(BaseNotification notification,
                                 final Context context,
                                 String response) {
        // The two type checks are independent; a notification of neither type sends nothing.
        if (notification instanceof Notification) {
            sendNotificationReply(((Notification) notification),
                    context, response);
        }

        if (notification instanceof ReplyMessageNotification) {
            sendSms(((ReplyMessageNotification) (notification)).phoneNumber,
                    response);
        }
    }

    public static void sendNotificationReply(Notification notification,
                                             final Context context,
                                             String response) {

        Bundle localBundle = new Bundle();
        Intent localIntent = new Intent();
        // The action carries no icon or title. It only wraps the stored pending intent, which is
        // read back below as actionIntent.
        NotificationCompat.Action replyAction =
                new NotificationCompat.Action.Builder(-1, null, notification.remoteActionPendingIntent).build();
        RemoteInput[] remoteInputs = new RemoteInput[]{
                new RemoteInput.Builder(notification.remoteActionResultKey).build()
        };
        // The response goes under the notification's result key, and addResultsToIntent attaches
        // that bundle to the fill-in intent. The receiving app then reads the text as input for
        // that key.
        localBundle.putCharSequence(remoteInputs[0].getResultKey(), response);
        RemoteInput.addResultsToIntent(remoteInputs, localIntent, localBundle);
        if (replyAction.actionIntent != null) {
            try {
                // A cancelled intent is only printed; the caller gets no sign that the reply
                // failed.
                replyAction.actionIntent.send(context, 0, localIntent);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    public static void sendSms(String phoneNumber, String message) {
        try {
            android.telephony.SmsManager smsManager
                    = android.telephony.SmsManager.getDefault();
            // There is no service-center address and no sent or delivery intent, so the outcome is
            // not reported. Any exception is only logged.
            smsManager.sendTextMessage(phoneNumber, null, message, null, null);
        } catch (Exception ex) {
            Log.e(tag,"send sms: " + ex.getLocalizedMessage());
        }

    }

    public static String findReplyKey(StatusBarNotification sbn) {
        String str = "";
        List<NotificationCompat.Action> actions =
                new NotificationCompat.WearableExtender(sbn.getNotification()).getActions();

        // For each package the table knows, only the action at its index is inspected. For other
        // packages the index is -1, no action matches, and the empty string comes back.
        if (actions != null && actions.size() > 0) {
            for (int i = 0; i < actions.size(); i++) {
                NotificationCompat.Action action = actions.get(i);
                if (i == replyIndexFor(sbn.getPackageName())) {
                    RemoteInput ri = findRemoteInput(action, sbn.getPackageName());
                    if (ri != null) {
                        str = ri.getResultKey();
                    }
                }
            }
        }
        return str;
    }

    public static PendingIntent findReplyIntent(StatusBarNotification notification) {
        List<NotificationCompat.Action> actions =
                new NotificationCompat.WearableExtender(notification.getNotification()).getActions();
        PendingIntent localPendingIntent = null;

        if (actions != null && actions.size() > 0) {
            for (int i = 0; i < actions.size(); i++) {
                NotificationCompat.Action localAction = actions.get(i);
                // For example, with an index of 1 the second action's intent is returned. With
                // fewer actions, or with index -1, the result stays null.
                if (i == replyIndexFor(notification.getPackageName())) {
                    localPendingIntent = localAction.getActionIntent();
                }
            }
        }

        return localPendingIntent;
    }

    private static RemoteInput findRemoteInput(NotificationCompat.Action action, String packageName) {
        RemoteInput[] remoteInputs = action.getRemoteInputs();
        RemoteInput remoteInput = null;
        if (remoteInputs != null && remoteInputs.length > 0) {
            // If several inputs match, the last one wins.
            for (RemoteInput ri : remoteInputs) {
                if (isVoiceReply(ri.getResultKey(), packageName)) {
                    remoteInput = ri;
                }
            }
        }
        return remoteInput;
    }

    /**
     * Matches on a substring of the result key, chosen per package; packages not listed never
     * match.
     */
    private static boolean isVoiceReply(String key, String packageName) {
        boolean b = false;
        if (packageName.equals("com.facebook.orca") && key.contains("voice")) {
            b = true;
        }
        if (packageName.equals("com.whatsapp") && key.contains("voice")) {
            b = true;
        }
        if (packageName.equals("com.viber.voip") && key.contains("reply")) {
            b = true;
        }
        if (packageName.equals("org.telegram.messenger") && key.contains("voice")) {
            b = true;
        }
        return b;
    }

    // Position of the reply action among the wearable actions of each messenger
    private static int replyIndexFor(String pkg) {
        if (pkg.equals("com.facebook.orca")) {
            return 1;
        }
        if (pkg.equals("com.whatsapp")) {
            return 0;
        }
        if (pkg.equals("com.viber.voip")) {
            return 0;
        }
        if (pkg.equals("org.telegram.messenger")) {
            return 0;
        }
        // No action index equals -1, so unknown packages match nothing in the find methods.
        return -1;
    }

    /**
     * Returns false only for one listed package, and only when its reply intent is null. Every
     * other package counts as replyable, even with a null intent.
     */
    public static boolean canReply(String packageName, PendingIntent replyIntent) {
        boolean result = true;
        if (packageName.equals("org.telegram.messenger") && replyIntent == null) {
            result = false;
        }

        return result;
    }
}
