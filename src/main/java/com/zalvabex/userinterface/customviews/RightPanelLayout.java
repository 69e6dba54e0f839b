/*
 * Hosts the lock screen's right-hand page. It inflates view_lock_right into itself, attaches a
 * SlidingPanelController to the sliding content after that view's first post, and passes intents
 * launched by the controller to the LockCallback. Detaching clears pending handler work and
 * unregisters the controller's wifi and bluetooth receivers.
 */
package com.zalvabex.userinterface.customviews;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elio.lock.screen.R;
import com.talvelor.library.callback.LockCallback;
import com.zalvabex.slidingpanel.SlidingPanelController;

public class RightPanelLayout extends RelativeLayout implements SlidingPanelController.IntentListener {
    private final LockCallback callback;
    private View inflatedView;
    private final Handler handler = new Handler();
    private SlidingPanelController slidingPanel;
    private boolean dismissed = false;
    private BlurringRelaltiveLayout blurView;
    private View wallpaperView;

    public RightPanelLayout(final Context context, LockCallback callback) {
        super(context);
        // Inflation runs before callback is assigned. This does not matter, because the controller
        // that calls launchIntent is only created in a runnable posted after the constructor
        // returns.
        inflateView();
        this.callback = callback;
    }

    /**
     * Stores the wallpaper and hands it to blurView only when blurView exists; the two logs only
     * report which view is missing.
     */
    public void setWallpaperView(ImageView wallpaperView) {
        this.wallpaperView = wallpaperView;
        if (blurView == null) {
            Log.e("BL", "blurView: null");
        }
        if (wallpaperView == null) {
            Log.e("BL", "wallpaperview: null");
        }
        if (blurView != null)
            blurView.setBlurredView(wallpaperView);
    }

    private void inflateView() {
        inflatedView = ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_lock_right, this);
        setupSlidingPanel();
    }

    private void setupSlidingPanel() {
        final NewSlidingPanelView sliding = inflatedView.findViewById(R.id.sliding_content);
        // initialize once the sliding view has been laid out
        sliding.post(new Runnable() {
            @Override
            public void run() {
                slidingPanel = new SlidingPanelController(getContext(), sliding);
                slidingPanel.setListener(RightPanelLayout.this);
            }
        });
    }

    /**
     * slidingPanel is set only after the posted runnable runs; if the view detaches before then,
     * there is nothing to unregister.
     */
    private void releaseSlidingPanel() {
        if (slidingPanel != null) {
            slidingPanel.unregisterWifiReceiver();
            slidingPanel.unregisterBluetoothReceiver();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Passing null removes every callback and message queued on this handler.
        handler.removeCallbacksAndMessages(null);
        releaseSlidingPanel();
        super.onDetachedFromWindow();
    }


    @Override
    public void launchIntent(Intent intent) {
        callback.onIntent(intent);
    }

}
