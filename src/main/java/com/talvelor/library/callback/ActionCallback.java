/*
 * Receives intents or pending intents to launch, plus close and dismiss signals.
 */
package com.talvelor.library.callback;

import android.app.PendingIntent;
import android.content.Intent;

public interface ActionCallback {
    void onIntent(Intent intent);
    void onPendingIntent(PendingIntent pendingIntent);
    void onClose();
    void onDismiss();
}
