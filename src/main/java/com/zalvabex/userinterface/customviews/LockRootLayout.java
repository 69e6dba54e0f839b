/*
 * Builds the lock screen's root view on top of BaseLockView. It inflates the root layout, creates
 * the center page, the right panel and the password page, and puts them in a pager whose scroll
 * offset sets how opaque the blur and tint overlays are. Base-class hooks bind the status icons,
 * wallpapers and volume indicator. Broadcast receivers for screen on, screen off and user present
 * share the screenLockEnabled flag with onLayout, which starts CloseSecurityActivity while that
 * flag is set. Unlock requests either move the pager to the password page or close the lock
 * through the callback.
 */
package com.zalvabex.userinterface.customviews;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elio.lock.screen.R;
import com.talvelor.library.bundles.NotificationRequestBundle;
import com.talvelor.library.callback.ActionCallback;
import com.talvelor.library.callback.BatteryIconResolver;
import com.talvelor.library.callback.CellIconResolver;
import com.talvelor.library.callback.WifiIconResolver;
import com.talvelor.library.domain.cell.CellInfo;
import com.talvelor.library.main.activities.CloseSecurityActivity;
import com.talvelor.library.ui.pager.LockScreenViewPager;
import com.talvelor.library.ui.view.BaseLockView;
import com.talvelor.library.ui.view.NotificationRecyclerView;
import com.talvelor.library.util.AndroidVersions;
import com.talvelor.library.util.DisplayUtils;
import com.talvelor.library.util.IntentFactory;
import com.talvelor.library.util.LockPreferences;
import com.talvelor.library.util.NotificationLoader;
import com.talvelor.library.util.OverlayParams;
import com.talvelor.library.util.PermissionChecks;
import com.zalvabex.settings.layout.SettingsManager;
import com.zalvabex.userinterface.notification.MainPagerAdapter;
import com.zalvabex.userinterface.notification.NotificationAdapter;
import com.zalvabex.util.PreferenceKeys;
import com.zalvabex.util.StatusIcons;
import com.debug.log.Logger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The only constructor takes an ActionCallback, so this view cannot be inflated from XML; the
 * annotation silences the lint warning about that.
 */
@SuppressLint("ViewConstructor")
public class LockRootLayout extends BaseLockView {
    /**
     * In this file the constants are only referenced in the null checks inside the pager scroll
     * listener.
     */
    public enum TintMode {
        TINT, BLURR, BOTH
    }

    /**
     * Read from LockPreferences on every attach. It decides which branch of the scroll listener
     * runs, while the page order comes separately from SettingsManager.isUnlockDirection.
     */
    private boolean reverseLayout;
    private NotificationRecyclerView notificationRecycler;
    private boolean shouldBeDarken;
    private ScreenStateReceiver screenReceiver;
    private AudioManager audioManager;
    /**
     * Last ring-stream volume seen. The volume observer fires for any system setting change, so
     * comparing against this value keeps the indicator from showing unless the ring volume itself
     * changed.
     */
    private int lastVolume;
    private RelativeLayout roundedCorners;
    private BlurringRelaltiveLayout volumeLayout;
    private LinearLayout volumeIndicatorLayout;
    private ContentObserver volumeObserver;
    /**
     * Built on first use and reused, because onLayout can run many times and each pass may start
     * the activity.
     */
    private Intent closeSecurityIntent;
    /**
     * Starts true, goes back to true on screen off and becomes false on user present; onLayout
     * starts CloseSecurityActivity only while it is true.
     */
    private boolean screenLockEnabled = true;
    private RightPanelLayout rightPanel;
    private CenterLayout centerLayout;
    private MainPagerAdapter pagerAdapter;
    private IntruderLimits passwordGuard;
    private AppCompatTextView batteryTextView;
    private final Handler uiHandler = new Handler();

    public LockRootLayout(Context context, ActionCallback callback) {
        super(context, callback);
    }

    /**
     * Sent both on screen on and when an unlock is requested.
     */
    private void sendLockReady() {
        getContext().sendBroadcast(new Intent(IntentFactory.lockReadyAction));
    }

    /**
     * The screen receiver registered here is unregistered in onDetachedFromWindow. The recycler
     * must come from centerLayout because onAttachedToWindow casts its adapter to
     * NotificationAdapter, so centerLayout has to be created first.
     */
    @Override
    protected void inflateLayout(Context context) {
        inflate(context, R.layout.layout_root, this);
        registerScreenReceiver();
        centerLayout = new CenterLayout(getContext(), this);
        notificationRecycler = centerLayout.findViewById(R.id.v_center_notification_recycler);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshed on every attach so a changed unlock-direction preference takes effect the next
        // time the view is shown.
        reverseLayout = LockPreferences.isUnlockDirection(getContext());
        ((NotificationAdapter) (notificationRecycler.getAdapter())).setBlurredBackground(wallpaperView);
        // Saves the user's screen-off timeout only when it differs from 5500 ms, the value this
        // class writes on every screen on. Example: a 30000 ms timeout is stored; a current 5500
        // leaves the previously stored value in place, so the restore in onDetachedFromWindow does
        // not write the lock's own value back.
        if (PermissionChecks.hasWriteSettingsAccess(getContext())
                && Settings.System.getInt(getContext().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 5500) != 5500) {
            PreferenceKeys.setPhoneOffTimeout(getContext(), Settings.System.getInt(getContext()
                    .getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000));
        }
        // The password guard and right panel are created here, not in inflateLayout, and
        // setupPageListener hands both to the adapter, so they must exist before that method runs.
        final ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.LockTheme);
        passwordGuard = new IntruderLimits(wrapper, this);
        roundedCorners = findViewById(R.id.roundedCorners);
        batteryTextView = findViewById(R.id.l_root_battery_text_view);
        rightPanel = new RightPanelLayout(wrapper, this);
        shouldBeDarken = isListShown();
        Log.e("RootLayout", "onAttachedToWindow: shouldBeDarken" + shouldBeDarken );
        registerUserPresentReceiver();
        // Checked on each attach, so a change to the rounded-corners setting shows up the next
        // time the lock is displayed.
        if (SettingsManager.getInstance().isRoundedCorners()) {
            roundedCorners.setVisibility(View.VISIBLE);
        } else {
            roundedCorners.setVisibility(View.GONE);

        }        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the layout's own status bar view is hidden.
            findViewById(R.id.status_bar).setVisibility(GONE);
        }

    }

    /**
     * Register to receive intents about 'User Present' (action.USER_PRESENT), sent when the keyguard is
     * dismissed either by an unlocked keyguard or by entering the correct security code.
     */
    private void registerUserPresentReceiver() {
        // The receiver is registered only with fingerprint security on; onDetachedFromWindow
        // catches the IllegalArgumentException thrown when it was never registered.
        if (SettingsManager.getInstance().isFingerprintSecurity()) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            getContext().registerReceiver(userPresentReceiver, filter);
        }
    }

    /**
     * Any USER_PRESENT broadcast received while registered closes the lock through the callback.
     */
    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("fingerprint received");
            lockCallback.onClose();
        }

    };

    /**
     * Persisted so other components can read the state; requestUnlock sets it to false on both
     * unlock paths.
     */
    private void setRootLayoutVisible(boolean enabled) {
        LockPreferences.setRootLayoutVisible(getContext(), enabled);
    }

    /**
     * Runs before every layout pass. Each relayout therefore starts CloseSecurityActivity again
     * while screenLockEnabled is true.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        startCloseSecurityActivity();
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context, and CLEAR_TASK clears the activities already in that task. An
     * IllegalArgumentException is only logged, so the layout pass still completes.
     */
    private void startCloseSecurityActivity() {
        if (screenLockEnabled) {
            try {
                if (closeSecurityIntent == null) {
                    closeSecurityIntent = new Intent(getContext().getApplicationContext(), CloseSecurityActivity.class);
                    closeSecurityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                getContext().getApplicationContext().startActivity(closeSecurityIntent);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The password guard and right panel are passed in opposite orders depending on the
     * unlock-direction setting, and that setting decides which page each one sits on.
     */
    @Override
    protected void setupPageListener() {
        pager = findViewById(R.id.l_root_view_pager);

        if (SettingsManager.getInstance().isUnlockDirection()) {
            pagerAdapter = new MainPagerAdapter(centerLayout,
                    rightPanel, passwordGuard);
        } else {
            pagerAdapter = new MainPagerAdapter(centerLayout,
                    passwordGuard, rightPanel);
        }
        pager.setAdapter(pagerAdapter);

        // The tint starts transparent and only becomes visible once the pager is scrolled.
        tintView.setAlpha(0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // In reverse layout the fade runs at position 1 only when a password is enabled,
                // and at every other position always. The alpha is 1 - offset, except at position
                // 1, where it is the offset itself.
                if (reverseLayout) {
                    if (position == 1 && passwordGuard.isEnabled() || position != 1) {
                        float alpha = 1 - positionOffset;
                        if (position == 1) {
                            alpha = 0 + 1 * positionOffset;
                        }
                        shouldBeDarken = isListShown();
                        alpha = Math.min(alpha, 1);
                        // Truncates to two decimals, then scales. Example: position 1 with offset
                        // 0.337 gives 0.33; the blur alpha becomes 0.495 and the tint alpha 0.198.
                        // At position 0 with offset 0.25 the alpha is 0.75, so the blur is set to
                        // 1.125 and the tint to 0.45.
                        alpha = (int) (alpha * 100) / 100f;
                        float finalAlpha = 1.5f * alpha;
                        if (blurView != null && TintMode.TINT != null)
                            blurView.setAlpha(finalAlpha);
                        if (tintView != null && TintMode.BLURR != null) {
                            tintView.setAlpha(0.4f * finalAlpha);
                        }
                    }
                } else {
                    // Same fade as the reverse branch, but the password condition is keyed to
                    // position 0, while the offset inversion is still keyed to position 1.
                    if (position == 0 && passwordGuard.isEnabled() || position != 0) {
                        float alpha = 1 - positionOffset;
                        if (position == 1) {
                            alpha = 0 + 1 * positionOffset;
                        }
                        shouldBeDarken = isListShown();
                        alpha = Math.min(alpha, 1);
                        alpha = (int) (alpha * 100) / 100f;
                        float finalAlpha = 1.5f * alpha;
                        if (blurView != null && TintMode.TINT != null)
                            blurView.setAlpha(finalAlpha);
                        if (tintView != null && TintMode.BLURR != null) {
                            tintView.setAlpha(0.4f * finalAlpha);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        super.setupPageListener();
    }

    @Override
    protected void bindViews() {
        wallpaperView = findViewById(R.id.l_root_wallpaper_image_view);
    }

    /**
     * Loads the sharp wallpaper into wallpaperView and the pre-blurred one into blurView. An empty
     * stored path is replaced by a fixed placeholder because Picasso's load rejects an empty path
     * string.
     */
    @Override
    protected void loadWallpapers() {
        // wallpaper view
        String imagePath = LockPreferences.getWallpaperImage(getContext());
        String blurredImagePath = LockPreferences.getBlurredWallpaperImage(getContext());
        if (imagePath.isEmpty()) imagePath = "test";
        if (blurredImagePath.isEmpty()) blurredImagePath = "test";
        Picasso.with(getContext())
                .load(imagePath).into(wallpaperView, new Callback() {
            @Override
            public void onSuccess() {
                    // After the wallpaper loads, the blur view inside centerLayout is set up 1500
                    // ms later, with this view and 16f as its arguments.
                    wallpaperView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final CaldanoBlurView blurView = (CaldanoBlurView) (centerLayout.findViewById(R.id.blurView));
                            blurView.setupBlur(LockRootLayout.this, 16f);
                        }
                    }, 1500);

            }

            @Override
            public void onError() {
            }
        });
        Picasso.with(getContext())
                .load(blurredImagePath)
                .into(blurView);
        // The blurred wallpaper stays transparent until a pager scroll raises its alpha.
        blurView.setAlpha(0);
    }

    @Override
    protected void bindBatteryIcon() {
        batteryIcon = findViewById(R.id.l_root_battery_image_view);
    }

    @Override
    protected void bindSignalIcon() {
        signalIcon = findViewById(R.id.l_root_signal_image_view);
    }

    @Override
    protected void bindOperatorText() {
        operatorText = findViewById(R.id.l_root_operator_text_view);
        // The carrier name is read once at bind time and is not refreshed afterwards.
        String carrierName = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        operatorText.setText(carrierName);
    }

    /**
     * Builds one white bar per ring-volume step. Width 0 with weight 1 makes the bars share the
     * row equally, each with a 1 dp left margin; one params object is shared by all bars.
     */
    @Override
    protected void setupVolumeIndicator() {
        Log.e("RootLayout", "initSoundVolume: ");
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        volumeIndicatorLayout = findViewById(R.id.volumeIndicatorLayout);
        volumeLayout = findViewById(R.id.soundVolumeLayout);
        volumeLayout.setBlurredView(wallpaperView);
        volumeLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins((int) DisplayUtils.dpToPixels(1, getResources().getDisplayMetrics()), 0, 0, 0);
        lp.weight = 1;
        for (int i = 0; i < audioManager.getStreamMaxVolume(AudioManager.STREAM_RING); i++) {
            View child = new View(getContext());
            child.setBackgroundColor(Color.WHITE);
            child.setLayoutParams(lp);
            volumeIndicatorLayout.addView(child);
        }
        // Registered on Settings.System with descendants, so it fires for any system setting
        // change. It reacts only when the ring volume differs from lastVolume and swiping is
        // enabled. The early return leaves lastVolume unchanged, so the next change is still
        // compared with the old value.
        volumeObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                try {
                    if (lastVolume != audioManager.getStreamVolume(AudioManager.STREAM_RING)) {
                        if (!pager.isSwipeEnabled()) {
                            return;
                        }
                        volumeLayout.setVisibility(View.VISIBLE);
                        lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                        for (int i = 0; i < volumeIndicatorLayout.getChildCount(); i++) {
                            View child = volumeIndicatorLayout.getChildAt(i);
                            // Bars below the volume are shown and the rest are made INVISIBLE so
                            // they keep their space. Example: maximum 7 and volume 3 show bars 0
                            // to 2 and leave bars 3 to 6 blank.
                            if (i < lastVolume) {
                                child.setVisibility(View.VISIBLE);
                            } else {
                                child.setVisibility(View.INVISIBLE);
                            }
                        }
                        // The indicator stays for 1500 ms and then fades over 700 ms. fillAfter
                        // holds it at alpha 0 until onAnimationEnd sets it to GONE.
                        AlphaAnimation animation = new AlphaAnimation(1, 0);
                        animation.setDuration(700);
                        animation.setStartOffset(1500);
                        animation.setFillAfter(true);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                volumeLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        volumeLayout.startAnimation(animation);
                        super.onChange(selfChange);
                    }
                } catch (Exception ex) {
                    // Any failure while updating hides the indicator instead of leaving it
                    // half-drawn.
                    volumeLayout.setVisibility(View.GONE);
                }
            }
        };
        getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
    }

    @Override
    protected void bindWifiIcon() {
        wifiIcon = findViewById(R.id.l_root_wifi_signal_image_view);
    }

    @Override
    protected void setupBatteryIconResolver() {
        // Besides choosing the icon, the resolver writes the level as a percentage: a level of
        // 0.456 is shown as "45%", because the cast truncates.
        batteryIconResolver = new BatteryIconResolver() {
            @Override
            public Integer iconFor(float batteryLevel, boolean isCharging) {
                batteryTextView.setText((int) (batteryLevel * 100) + "%");
                return StatusIcons.batteryIconForLevel(batteryLevel, isCharging);
            }
        };
    }

    @Override
    protected void setupCellIconResolver() {
        cellIconResolver = new CellIconResolver() {
            @Override
            public Integer iconFor(CellInfo cellInfo) {
                return StatusIcons.signalIconForLevel(cellInfo.level);
            }
        };
    }

    @Override
    protected void setupWifiIconResolver() {
        wifiIconResolver = new WifiIconResolver() {
            @Override
            public Integer iconFor(int signalLevel) {
                return StatusIcons.wifiIconForLevel(signalLevel);
            }
        };
    }

    @Override
    protected void bindBlurView() {
        blurView = findViewById(R.id.l_root_blurred_wallpaper_image_view);
    }

    @Override
    protected void bindTintView() {
        tintView = findViewById(R.id.l_root_tint_view);
    }

    /**
     * When a notification listener is supported, the request goes out as a broadcast carrying a
     * copy of the allowed-application list. Otherwise notifications are loaded by a
     * NotificationLoader task.
     */
    @Override
    public void requestNotifications() {
        if (AndroidVersions.supportsNotificationListener()) {
            final NotificationRequestBundle bundle = new NotificationRequestBundle(
                    new ArrayList<>(LockPreferences.getAllowedApplications(getContext().getApplicationContext())));
            final Intent noti = IntentFactory.requestNotificationIntent(bundle);
            getContext().getApplicationContext().sendBroadcast(noti);
            Log.d("RootLayout", "requestNotifications: Broadcast sent");
        } else {
            new NotificationLoader(getContext()).execute();
        }
    }


    @Override
    public void applyImmersiveMode() {
        if (AndroidVersions.supportsImmersiveMode()) {
            setSystemUiVisibility(OverlayParams.getImmersiveUiFlags());
        }
    }


    /**
     * Hides the center page and announces lock-ready first. Then it either moves to the password
     * page or closes through the callback; the persisted visibility flag is cleared in both cases.
     */
    @Override
    public void requestUnlock() {
        centerLayout.hide();
        sendLockReady();
        if (passwordGuard.isEnabled()) {
            Log.e("RootLayout", "request unlock password enabled");
            pager.goToAuthentication();
        } else {
            Log.e("RootLayout", "request unlock password disabled");
            lockCallback.onClose();
        }
        setRootLayoutVisible(false);
    }


    /**
     * Undoes the registrations made on attach and inflate, and writes back the timeout saved in
     * onAttachedToWindow. Without that write the 5500 ms set on screen on would remain in effect.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (volumeObserver != null)
            getContext().getContentResolver().unregisterContentObserver(volumeObserver);
        unregisterScreenReceiver();
        try {
            getContext().unregisterReceiver(userPresentReceiver);
        } catch (IllegalArgumentException e) {
            // registered only while a fingerprint unlock is set
        }
        if (PermissionChecks.hasWriteSettingsAccess(getContext())) {
            Settings.System.putInt(getContext()
                            .getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    PreferenceKeys.getPhoneOffTimeout(getContext()));
        }

        super.onDetachedFromWindow();
    }

    /**
     * After the base class handles the pending intent, the normal unlock flow runs, so a password
     * still has to be entered when one is enabled.
     */
    @Override
    public void onPendingIntent(PendingIntent intent) {
        super.onPendingIntent(intent);
        requestUnlock();
    }

    @Override
    public void onDismiss() {
        Log.e("RootLayout", "onWakeLockRequested: ");
        lockCallback.onDismiss();
    }

    @Override
    public boolean isBlurEnabled() {
        return centerLayout.isBlurred();
    }

    @Override
    public boolean isReplyClosed() {
        return centerLayout.isReplyClosed();
    }

    /**
     * Returns false when centerLayout has not yet been created by inflateLayout.
     */
    @Override
    public boolean isListShown() {
        if(centerLayout!=null) {
            return centerLayout.isListShown();
        }else {
            return false;
        }
    }

    private void registerScreenReceiver() {
        screenReceiver = new ScreenStateReceiver();
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        getContext().registerReceiver(screenReceiver, screenStateFilter);
    }

    private void unregisterScreenReceiver() {
        try {
            if (screenReceiver != null) {
                getContext().unregisterReceiver(screenReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception is swallowed, so a screen-off broadcast that arrives before the pager or guard
     * exist does nothing.
     */
    private void resetToHomePage() {
        try {
            passwordGuard.reset();
            pager.goToHomePage();
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onStart() {
        centerLayout.onStart();
    }

    @Override
    public void onStop() {
        centerLayout.onStop();
    }

    @Override
    public void updateClock() {
        centerLayout.updateClock();
    }

    @Override
    public void updateDate() {
        centerLayout.updateDate();
    }

    /**
     * The intent is forwarded to the callback first. Then the password page is shown when a
     * password is enabled, and the lock closes otherwise.
     */
    @Override
    public void onIntent(Intent intent) {
        lockCallback.onIntent(intent);
        if (passwordGuard.isEnabled()) {
            pager.goToAuthentication();
        } else {
            onClose();
        }
    }

    /**
     * Screen off re-arms screenLockEnabled and returns to the home page. Screen on forces the 5500
     * ms timeout when write access exists, announces lock-ready and notifies the center page. User
     * present disarms screenLockEnabled so later layouts stop starting CloseSecurityActivity.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    screenLockEnabled = true;
                    resetToHomePage();
                    break;
                case Intent.ACTION_SCREEN_ON:
                    Logger.logScreenOn();
                    if (PermissionChecks.hasWriteSettingsAccess(getContext())) {
                        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 5500);
                    }
                    sendLockReady();
                    centerLayout.onScreenOn();
                    break;
                case Intent.ACTION_USER_PRESENT:
                    screenLockEnabled = false;
                    break;
            }
        }
    }

}
