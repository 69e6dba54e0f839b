/*
 * Restarts the lock screen after a broadcast when the lock screen preference is enabled, logging
 * before and inside the check.
 */
package com.zalvabex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvelor.library.util.LockPreferences;
import com.talvelor.library.util.ServiceStarter;

public class UpdateAppReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("APP UPDATE", "update");

		if (LockPreferences.isLockscreenEnabled(context)) {
			Log.e("APP UPDATE", "update 2");
			// Uses the application context so the start does not depend on the short-lived
			// receiver context.
			ServiceStarter.getInstance()
					.startLockerScreen(context.getApplicationContext());
		}
	}
}
