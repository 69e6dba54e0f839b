/*
 * Plugs the app's lock view and its ad steps into BaseLockService. An ad is requested while the
 * lock view is being created and is shown when the lock closes, before the base class finishes
 * closing.
 */
package com.zalvabex.userinterface.services;

import android.content.Context;

import com.talvelor.library.callback.ActionCallback;
import com.talvelor.library.main.services.BaseLockService;
import com.talvelor.library.ui.view.BaseLockView;
import com.zalvabex.ads.LockScreenAdsService;
import com.zalvabex.userinterface.customviews.LockRootLayout;

/**
 * The app's lock screen: shows LockRootLayout over everything. Missing overlay access is handled
 * by BaseLockService, which opens the permission screen and stops instead.
 */
public class LockScreenViewService extends BaseLockService {

    @Override
    protected BaseLockView createLockView(Context context, ActionCallback actionCallback) {
        // The load is requested before the view is built, so it can run while the lock screen is
        // up.
        LockScreenAdsService.requestLoad(context);
        return new LockRootLayout(context, actionCallback);
    }

    @Override
    public void onClose() {
        // The application context is used, so the request does not depend on the lock view being
        // closed.
        LockScreenAdsService.requestShow(getApplicationContext());
        super.onClose();
    }

    /**
     * The lock view asks to wake the screen (LockRootLayout.onDismiss).
     */
    @Override
    public void onDismiss() {
        // There is no super call; the only thing done here is taking the wake lock.
        wakeLockAcquire();
    }
}
