package com.talvelor.library.callback;

import com.talvelor.library.domain.notification.BaseNotification;

/**
 * Notified when a notification is posted or removed, with its BaseNotification.
 */
public interface NotificationCallback {
    void onPosted(BaseNotification notification);

    void onRemoved(BaseNotification notification);
}
