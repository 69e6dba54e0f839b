/*
 * Turns the system screen-off broadcast into a call on a ScreenOffCallback and logs the event to
 * two loggers. Other actions reaching this receiver match no case in the switch and do nothing.
 */
package com.talvelor.library.main.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.debug.log.Logger;
import com.talvelor.library.ui.view.OverlayWindow;

public class ScreenOffReceiver extends BroadcastReceiver {
    private static final String TAG = ScreenOffReceiver.class.getCanonicalName();
    private ScreenOffCallback listener;

    private OverlayWindow lockView;


    /**
     * Implemented by whoever must react when the display turns off.
     */
    public interface ScreenOffCallback {
        void onScreenOff();
    }

    public ScreenOffReceiver(ScreenOffCallback screenOffListener, OverlayWindow lockView) {
        listener = screenOffListener;
        this.lockView = lockView;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Switching on a String throws NullPointerException when the intent carries no action.
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                Logger.log("Screen off");
                // A null listener is allowed; the event is then only logged.
                if (listener != null) {
                    listener.onScreenOff();
                }
                Log.d(TAG, "screen turned off");
                break;
        }
    }

}
