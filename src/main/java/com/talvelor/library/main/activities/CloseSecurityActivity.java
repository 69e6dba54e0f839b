/*
 * On create, lets its window show above the keyguard, asks the system to dismiss the keyguard, and
 * finishes once that settles. API 27 and up use setShowWhenLocked, API 26 and up use
 * requestDismissKeyguard with a callback, and older platforms use window flags.
 */
package com.talvelor.library.main.activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Started by the lock view while the screen is locked: asks the system to dismiss its own keyguard,
 * so that closing the lock overlay leads straight to the device, then closes. Has no layout of its
 * own.
 */
public class CloseSecurityActivity extends Activity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // From API 27 this call takes the place of the FLAG_SHOW_WHEN_LOCKED window flag.
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        // requestDismissKeyguard needs the activity showing above the lock, which is why
        // show-when-locked is set first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissError() {
                    // All three outcomes finish, so the activity closes whether the user unlocks,
                    // cancels or the request fails.
                    finish();
                }

                @Override
                public void onDismissSucceeded() {
                    finish();
                }

                @Override
                public void onDismissCancelled() {
                    finish();
                }
            });
        } else {
            // On a secure keyguard this flag brings up the credential screen rather than removing
            // the lock outright.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            // The flag acts once the window is shown, so the activity closes after that.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
