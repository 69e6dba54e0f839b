/*
 * Receives a broadcast and logs its arrival at error level; it keeps the overlay window reference
 * it was given at construction.
 */
package com.talvelor.library.main.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvelor.library.ui.view.OverlayWindow;

public class LockReadyReceiver extends BroadcastReceiver {
    private OverlayWindow lockView;

    public LockReadyReceiver(OverlayWindow lockView) {
        this.lockView = lockView;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("LockReadyReceiver", "onReceive: ");
    }

}
