/*
 * Forwards notification broadcasts to a controller. A posted action goes to onPosted and a
 * cancelled action goes to onRemoved, each with the BaseNotification parcelled in the matching
 * extra. The controller is held through a WeakReference, so this receiver does not keep it alive;
 * once it is collected, broadcasts are dropped without error.
 */
package com.talvelor.library.main.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvelor.library.callback.NotificationCallback;
import com.talvelor.library.domain.notification.BaseNotification;
import com.talvelor.library.domain.notification.ReplyMessageNotification;
import com.talvelor.library.util.IntentFactory;

import java.lang.ref.WeakReference;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String TAG = NotificationReceiver.class.getCanonicalName();
    private WeakReference<NotificationCallback> controllerRef;

    public NotificationReceiver(NotificationCallback controller) {
        controllerRef = new WeakReference<NotificationCallback>(controller);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action throws NullPointerException on this equals call; intents carrying any
        // other action are ignored.
        if (action.equals(IntentFactory.notificationPostedAction)) {

            // The extra is unparcelled through the concrete class's CREATOR, so the result may be
            // any BaseNotification subtype; a missing extra yields null and nothing is forwarded.
            BaseNotification notification = intent.getParcelableExtra(IntentFactory.postedBundleExtra);
            if (notification instanceof ReplyMessageNotification) {
                Log.e(TAG, "packagename: " + notification.packageName + " instance of notification: true ");
            } else if (notification != null) {
                Log.e(TAG, "packagename: " + notification.packageName + " instance of notification: false ");
            }
            if (notification != null) {
                if (controllerRef.get() != null) {
                    controllerRef.get().onPosted(notification);
                }
            }
        } else if (action.equals(IntentFactory.notificationCancelledAction)) {
            // Cancelled notifications are passed on without the type logging done for posted ones.
            BaseNotification notification = intent.getParcelableExtra(IntentFactory.cancelledBundleExtra);

            if (notification != null) {
                if (controllerRef.get() != null) {
                    controllerRef.get().onRemoved(notification);
                }
            }
        }
    }
}
