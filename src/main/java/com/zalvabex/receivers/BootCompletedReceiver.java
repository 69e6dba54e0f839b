/*
 * At boot, starts the lock screen and the view service when the lock screen preference is enabled;
 * otherwise it does nothing.
 */
package com.zalvabex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvelor.library.util.LockPreferences;
import com.talvelor.library.util.ServiceStarter;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("boot complete", "boot");
		if (LockPreferences.isLockscreenEnabled(context)) {
			// The lock screen is started with the application context, while the view service gets
			// the receiver's context directly.
			ServiceStarter.getInstance().startLockerScreen(context.getApplicationContext());
			ServiceStarter.getInstance().logAndStartViewService(context);
		}
	}
}
