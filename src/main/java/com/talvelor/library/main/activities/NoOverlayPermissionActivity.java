/*
 * On create, opens the system overlay-permission page for this package on API 23 and up, then
 * finishes. Below API 23 it finishes at once, since that permission is granted at install there.
 */
package com.talvelor.library.main.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Opened by the lock service when it may not draw over other apps: leads the user to the system
 * screen that grants this app the overlay access, then closes. Has no layout of its own.
 */
public class NoOverlayPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            // NEW_TASK opens the settings page in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Called right after startActivity on every path, so this activity never stays on screen.
        finish();
    }
}
