/*
 * Adds the package named in a received package broadcast to the lock screen's allowed
 * applications.
 */
package com.zalvabex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvelor.library.util.LockPreferences;

public class UpdateAppInstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent must carry a data URI such as package:name; its scheme-specific part is the
		// bare package name.
		String appPackageName = intent.getData().getEncodedSchemeSpecificPart();
		Context appContext = context.getApplicationContext();

		LockPreferences.addAllowedApplication(appContext, appPackageName);
	}
}
