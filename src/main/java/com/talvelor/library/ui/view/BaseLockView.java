/*
 * Abstract lock-screen root layout whose subclasses supply the views through hook methods. The
 * constructor reads the unlock-direction preference and runs the inflate and bind hooks. Once the
 * view is attached, a posted setupViews call runs the full hook sequence and wires the pager. Page
 * scroll events call requestUnlock when the user rests on the home page, and leaving that page
 * clears pending intents on the ActionCallback. Wi-Fi, battery and cell status draw through
 * resolvers that subclasses create, and LockCallback events are either forwarded to the
 * ActionCallback or drive blur and tint fades.
 */
package com.talvelor.library.ui.view;

import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvelor.library.callback.ActionCallback;
import com.talvelor.library.callback.BatteryIconResolver;
import com.talvelor.library.callback.CellIconResolver;
import com.talvelor.library.callback.LockCallback;
import com.talvelor.library.callback.WifiIconResolver;
import com.talvelor.library.domain.cell.CellInfo;
import com.talvelor.library.ui.pager.LockScreenViewPager;
import com.talvelor.library.util.LockPreferences;

public abstract class BaseLockView extends RelativeLayout implements LockCallback {
    private static final String logTag = BaseLockView.class.getCanonicalName();
    /**
     * Receives the actions this view forwards: close, intents and pending intents; onPageSelected
     * passes null to both intent methods to clear them.
     */
    protected ActionCallback lockCallback;
    /**
     * Read once at construction from the tray preferences (default false); onPageSelected uses it
     * to pick the home index, 2 when true and 0 otherwise, while onPageScrolled checks
     * homeAtPageTwo instead.
     */
    private final boolean startAtPageTwo;

    public BaseLockView(Context context, ActionCallback actionCallback) {
        super(context);
        this.lockCallback = actionCallback;
        startAtPageTwo = new net.grandcentrix.tray.AppPreferences(context).getBoolean(LockPreferences.unlockDirectionKey,false);
        // The constructor runs only the three hooks below; the rest of setup waits until
        // the view is attached.
        inflateLayout(context);
        bindViews();
        bindBlurView();
    }

    protected LinearLayout statusContainer;
    protected LockScreenViewPager pager;
    protected TextView operatorText;
    protected ImageView blurView;
    protected ImageView signalIcon;
    protected ImageView wallpaperView;
    protected ImageView batteryIcon;
    protected ImageView wifiIcon;

    protected abstract void inflateLayout(Context context);

    protected abstract void bindViews();

    protected abstract void loadWallpapers();

    protected abstract void bindBatteryIcon();

    protected abstract void bindSignalIcon();

    protected abstract void bindOperatorText();

    protected abstract void setupVolumeIndicator();

    protected abstract void bindWifiIcon();

    protected abstract void setupBatteryIconResolver();

    protected abstract void setupCellIconResolver();

    protected abstract void setupWifiIconResolver();

    protected abstract void bindBlurView();

    protected abstract void bindTintView();

    /**
     * Subclasses can return false to stop setReplyOpen from turning blur on; turning blur off does
     * not consult this.
     */
    public boolean isBlurEnabled(){
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posting to the view's handler defers setupViews to a later message on the UI thread,
        // after attachment has completed.
        getHandler().post(new Runnable() {
            public void run() {
                setupViews();
            }
        });
    }

    protected void setupViews(){
        // bindViews and bindBlurView run a second time here after the constructor, so
        // implementations must tolerate repeated calls.
        bindViews();
        bindBlurView();
        bindTintView();
        // setupPageListener dereferences pager, so bindViews must have assigned it by this point.
        setupPageListener();
        setupBatteryIconResolver();
        bindBatteryIcon();
        bindSignalIcon();
        bindOperatorText();
        setupCellIconResolver();
        bindWifiIcon();
        setupWifiIconResolver();
        loadWallpapers();
        requestNotifications();
        // Runs after the icon hooks so cell info set before attachment reaches the
        // bound views.
        refreshCellInfo();
        setupVolumeIndicator();

        // Set last, after the listener is attached; until then the scroll check treats page 0 as
        // home.
        homeAtPageTwo = LockPreferences.isUnlockDirection(getContext());
    }

    protected void setupPageListener() {
        pager.goToHomePage();
        // Keeps three pages on each side of the current one alive, so neighbouring pages are not
        // rebuilt while swiping.
        pager.setOffscreenPageLimit(3);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Records the latest scroll position and fraction in fields shared with the class.
                pageIndex = i;
                pageOffset = v;
                // Example with home at 2: resting on page 2 at offset 0.02 calls requestUnlock,
                // while dragging from page 1 toward 2 reports i = 1 and does not.
                if(homeAtPageTwo) {
                    // The unlock request fires only while resting on the home page itself: scroll position
                    // equals the current page and the offset is under 5%.
                    if(currentPage == 2 && currentPage == i &&  v < 0.05f) {
                        requestUnlock();
                    }
                } else {
                    if(currentPage == 0 && currentPage == i &&  v < 0.05f) {
                        requestUnlock();
                    }
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Leaving the home page drops any pending unlock action
                if(i!=(startAtPageTwo?2:0)){
                    lockCallback.onPendingIntent(null);
                    lockCallback.onIntent(null);
                }
                // Updated after the home check, so later onPageScrolled calls compare against the
                // newly selected page.
                currentPage = i;
                Log.e(logTag, "onPageSelected: " + i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    protected WifiIconResolver wifiIconResolver;

    /**
     * Binds the icon and resolver on demand if a level arrives before setupViews. Levels 2 to 4
     * show the resolved icon; any other value, such as 0, 1 or 5, hides it.
     */
    public void setWifiLevel(int level){
        if(wifiIcon == null){
            bindWifiIcon();
        }

        if(wifiIconResolver == null){
            setupWifiIconResolver();
        }
        if(wifiIcon != null && wifiIconResolver != null) {
            if (level < 5 && level > 1) {
                wifiIcon.setVisibility(VISIBLE);
                wifiIcon.setImageResource(wifiIconResolver.iconFor(level));
            } else {
                wifiIcon.setVisibility(GONE);
            }
        }
    }

    protected BatteryIconResolver batteryIconResolver;

    /**
     * Ignored until setupViews has set both the resolver and the icon; a level sent earlier is not
     * stored or replayed.
     */
    public void updateBattery(float level, boolean isCharging) {
        if(batteryIconResolver != null && batteryIcon != null) {
            batteryIcon.setImageResource(batteryIconResolver.iconFor(level, isCharging));
        }
    }

    /**
     * Called by the lock service on time ticks and time or zone changes. This base view shows no
     * clock; a layout that shows one overrides this to refresh it.
     */
    public void updateClock() {
    }

    /**
     * Called by the lock service when the date changes. This base view shows no date; a layout
     * that shows one overrides this to refresh it.
     */
    public void updateDate() {
    }

    /**
     * Last cell info received, kept so that refreshCellInfo in setupViews can apply values set
     * before attachment.
     */
    private CellInfo cellInfo;
    protected CellIconResolver cellIconResolver;

    /**
     * A null argument clears the stored value but leaves the current icon and operator text
     * unchanged.
     */
    public void setCellInfo(CellInfo cellInfo) {
        this.cellInfo = cellInfo;
        refreshCellInfo();
    }

    private void refreshCellInfo() {
        if (cellInfo != null) {
            Log.e(logTag, "cellInfoChanged: " + Integer.toString(cellInfo.level));
            if (cellIconResolver != null && signalIcon != null) {
                signalIcon.setImageResource(cellIconResolver.iconFor(cellInfo));
            }
            if (operatorText != null) {
                operatorText.setText(cellInfo.operator);
            }
        }
    }



    @Override
    public void onToggle(boolean shouldBlockEvents) {
        // Passing true asks the pager's parents not to intercept touch events, so gestures stay
        // with the pager.
        pager.requestDisallowInterceptTouchEvent(shouldBlockEvents);
    }

    int pageIndex;
    float pageOffset;
    /**
     * Starts at 0 and is changed only by onPageSelected.
     */
    int currentPage;
    protected boolean homeAtPageTwo = false;

    @Override
    public void onClose() {
        lockCallback.onClose();
    }

    @Override
    public void onIntent(Intent intent) {
        lockCallback.onIntent(intent);
    }

    @Override
    public void onPendingIntent(PendingIntent pendingIntent) {
        lockCallback.onPendingIntent(pendingIntent);
    }

    @Override
    public void setReplyOpen(boolean open) {
        Log.e(logTag, "on: " + open + " is blurred: " + isBlurred()+ " shouldUnburr: " + isReplyClosed());
        // Blur turns on only when the reply opens, not already blurred and enabled; it turns off
        // only when the reply closes while blurred and isReplyClosed() reports true.
        if((open && !isBlurred() && isBlurEnabled()) || (!open && (isBlurred() && isReplyClosed()))){
            setBlur(open);
        }
    }

    @Override
    public void hide() {
        Log.e(logTag, "requestNormalWallpaper: " + isListShown()+ " "+ tinted);
        if (!isListShown() && tinted) {
            Log.e(logTag, "requestNormalWallpaper: ");
            resetTint();
        }
    }

    private boolean tinted = false;
    protected View tintView;

    protected synchronized void resetTint() {
        // Fades tintView from 0.5 to fully transparent; tinted clears at once, even though the
        // fade lasts 500 ms.
        animateTint(0.5f, 0);
        tinted = false;
    }

    /**
     * Animates tintView alpha from start to end over 500 ms and does nothing when tintView is
     * null. The lock is held only while the animator is created and started; the alpha updates
     * arrive later, outside it.
     */
    protected synchronized void animateTint(final float start, final float end) {
        Log.e(logTag, "setTint: ");
        if (tintView != null) {
            ValueAnimator colorAnimation = ValueAnimator.ofFloat(start, end);
            colorAnimation.setDuration(500); // milliseconds
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    tintView.setAlpha((Float) animator.getAnimatedValue());
                }

            });
            colorAnimation.start();
        }
    }


    protected synchronized void setBlur(boolean shouldBlur) {
        if (blurView != null) {
            float alpha = shouldBlur ? 1f : 0f;
            // setStartDelay(0) clears any delay left on the view's shared property animator from
            // an earlier call.
            blurView.animate()
                    .alpha(alpha)
                    .setDuration(500)
                    .setStartDelay(0)
                    .start();
        }
    }

    /**
     * Any nonzero alpha counts as blurred, including mid-fade; requires blurView to be bound.
     */
    protected boolean isBlurred(){
        return blurView.getAlpha()!=0f;
    }

}
