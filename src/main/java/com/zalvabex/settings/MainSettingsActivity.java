/*
 * Drives the lock screen settings screen. onCreate binds the switch rows and the tappable rows
 * from the layout, sets each row from stored settings through SettingsManager, and starts ads,
 * remote-config promo rows and a billing check for premium. Switch changes arrive in
 * onPreferenceChanged and taps arrive in onClick, and both pick the branch by comparing the view
 * against the bound fields, so bindPreferences must run before refreshPreferences or any callback.
 * refreshPreferences runs again on every resume, so rows follow settings changed in screens opened
 * from here. On first launch, defaults are saved, the locker service starts and installed package
 * names are added to the allowed applications.
 */
package com.zalvabex.settings;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.elio.lock.screen.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.caldano.homeadslibrary.view.HomeAdsBanner;
import com.talvelor.library.domain.security.LockSettings;
import com.talvelor.library.domain.security.PinStyle;
import com.talvelor.library.main.services.MainNotificationsService;
import com.talvelor.library.util.AndroidVersions;
import com.talvelor.library.util.LockPreferences;
import com.talvelor.library.util.ServiceStarter;
import com.zalvabex.AdManager;
import com.zalvabex.ads.OtherAppsActivity;
import com.zalvabex.musicservice.LockMusicService;
import com.zalvabex.musicservice.OldMusicControler;
import com.zalvabex.permission.PermissionRequester;
import com.zalvabex.permission.PermissionType;
import com.zalvabex.settings.layout.SettingsManager;
import com.zalvabex.userinterface.customviews.LockDialog;
import com.zalvabex.userinterface.customviews.MissilesDialog;
import com.zalvabex.userinterface.customviews.PinSecurityStyleActivity;
import com.zalvabex.userinterface.customviews.PreferenceView;
import com.zalvabex.userinterface.customviews.bottomdialogs.TimeFormatDialog;
import com.zalvabex.userinterface.customviews.bottomdialogs.UnlockDirectionDialog;
import com.zalvabex.util.PreferenceKeys;
import com.zalvabex.util.ScreenUtils;
import com.zalvabex.util.billing.BillingHelper;
import com.zalvabex.util.billing.BillingInventory;
import com.zalvabex.util.billing.BillingResult;
import com.debug.log.Logger;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registers itself as click listener, preference listener and permission callback, so one instance
 * receives every row event and permission result of the screen.
 */
public class MainSettingsActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener, PermissionRequester.PermissionCallback, PreferenceView.PreferenceListener {

    private final static String logTag = MainSettingsActivity.class.getSimpleName();
    /**
     * Static, so it is shared by all instances and created when the class loads, on the looper of
     * the loading thread; its only use here is posting the first-run package scan.
     */
    private static Handler mainHandler = new Handler();

    private FirebaseAnalytics analytics;
    private BillingHelper billingHelper;

    private PermissionRequester permissionHelper;
    /**
     * Set from the inventory result in checkPremium and read only right after that assignment.
     */
    private boolean isPremium = false;
    private View premiumView;
    private PreferenceView activateLockPreference, roundedCornersPreference, unlockDirectionPreference;
    private PreferenceView enablePinPreference, intrudersGalleryPreference, keypadStylePreference;
    private PreferenceView wallpaperPreference, pinRecoveryPreference;
    private PreferenceView vibrationsPreference, fingerprintPreference, allowedAppsPreference, timeFormatPreference;
    private PreferenceView notificationsStylePreference, wakeUpPreference, quickReplyPreference, musicPlayerPreference, disableSystemLockPreference;
    private PreferenceView changeLockScreenPreference, rateLockPreference, changePinPreference;
    private PreferenceView notificationsPreference;

    /**
     * Promo rows for slots 0 to 2, matching the option1 to option3 remote config keys; filled in
     * setupFeatures.
     */
    private PreferenceView[] featureViews = new PreferenceView[3];
    /**
     * Parallel to featureUrls by index; both arrays are created only on the non-premium path, so
     * they stay null for premium users.
     */
    private String[] featureTitles;
    private String[] featureUrls;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Request code passed when fingerprint settings open because no fingerprint is enrolled.
     */
    private int fingerprintRequestCode = 8249;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(logTag, "onDestroy");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_settings);

        analytics = FirebaseAnalytics.getInstance(this);
        // Both ad SDKs are set up on every create, whether or not the user is premium; premium
        // only hides the rows and the banner below.
        AdManager adManager = new AdManager(this);
        adManager.initFacebookAds("YOUR_FACEBOOK_PLACEMENT_ID");
        adManager.initMobileAds("YOUR_ADMOB_AD_UNIT_ID");

        // Premium here is the flag stored on an earlier run, read before the billing query of this
        // run finishes; checkPremium can still hide the premium row later.
        if(!LockPreferences.isPremium(this)) {
            fetchFeatureConfig();
        } else {
            findViewById(R.id.preference_feature_1).setVisibility(View.GONE);
            findViewById(R.id.preference_feature_2).setVisibility(View.GONE);
            findViewById(R.id.preference_feature_3).setVisibility(View.GONE);
            findViewById(R.id.home_ad_banner_layout).setVisibility(View.GONE);
        }
        // Order matters: first-run defaults are saved before refreshPreferences reads them, views
        // are bound before refreshPreferences touches them, and premiumView must be assigned
        // before billing can hide it.
        setupFirstRunDefaults();
        initPermissionHelper();
        bindPreferences();
        refreshPreferences();
        setupBilling();
        ((HomeAdsBanner)findViewById(R.id.home_ad_banner)).setPremium(LockPreferences.isPremium(this));
        resetPendingState();
    }

    /**
     * Fetches the promo slots from remote config and fills them only when the fetch succeeds. The
     * zero passed to fetch is the cache expiry in seconds, so cached values are not reused.
     */
    private void fetchFeatureConfig() {
        Logger.reset();
        // Fresh arrays on each call, so a failed fetch leaves null slots that setupFeatures is
        // never given.
        featureTitles = new String[3];
        featureUrls = new String[3];

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);

        // Binding the listener to this activity drops it when the activity stops, so a late result
        // does not touch views of a stopped screen.
        remoteConfig.fetch(0)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Logger.log("firebase");
                            // Fetched values must be activated before getString reads them;
                            // otherwise the previously active values would be returned.
                            remoteConfig.activateFetched();
                            featureTitles[0] = remoteConfig.getString("option1txt");
                            featureUrls[0] = remoteConfig.getString("option1url");
                            featureTitles[1] = remoteConfig.getString("option2txt");
                            featureUrls[1] = remoteConfig.getString("option2url");
                            featureTitles[2] = remoteConfig.getString("option3txt");
                            featureUrls[2] = remoteConfig.getString("option3url");
                            setupFeatures(featureTitles, featureUrls);
                        } else {
                            // On failure the promo rows keep their layout state and only the error
                            // message is logged.
                            Logger.log("firebase remote config error " + task.getException().getMessage());
                        }
                    }
                });
    }

    /**
     * Shows a slot only when its title and URL are both non-empty and the URL does not contain
     * this app's package name; for example, if option2url holds this package, row 2 is hidden
     * while rows 1 and 3 are still checked. The features container turns visible only when at
     * least one slot passes.
     */
    private void setupFeatures(String[] featureTitles, String[] featureUrls) {
        Logger.reset();
        featureViews[0] = findViewById(R.id.preference_feature_1);
        featureViews[1] = findViewById(R.id.preference_feature_2);
        featureViews[2] = findViewById(R.id.preference_feature_3);
        boolean wasFeatureSet = false;

        for (int i = 0; i < 3; i++) {
            // A hidden slot gets no title and no click listener, so continue skips the rest of the
            // loop body.
            if (featureTitles[i].isEmpty() || featureUrls[i].isEmpty() || featureUrls[i].contains(getPackageName())) {
                featureViews[i].setVisibility(View.GONE);
                continue;
            }

            wasFeatureSet = true;
            // Copied to a final local so the click listener captures the value for this slot and
            // not the loop index.
            final String url = featureUrls[i];
            featureViews[i].setTitle(featureTitles[i]);
            featureViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.reset();
                    // The URL is used as a package name: if that app is installed its launch
                    // activity opens, otherwise the store listing is tried through the market
                    // scheme and then through the web store page.
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(url);
                    if (launchIntent != null) {
                        startActivity(launchIntent);//null pointer check in case package name was not found
                    } else {
                        try {
                            // The referrer marks installs as coming from the features rows.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url + "&referrer=utm_source%3Dfeatures")));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url + "&referrer=utm_source%3Dfeatures")));
                        }
                    }
                }
            });
        }
        if (wasFeatureSet) {
            findViewById(R.id.features_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the billing helper with the key from the inapp string resource. checkPremium runs
     * whether setup succeeded or failed; a failure is only logged.
     */
    private void setupBilling() {
        billingHelper = new BillingHelper(this, getString(R.string.inapp));
        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    Logger.log("Premium: Problem setting up In-app Billing: " + result);
                }
                checkPremium();
            }
        });
    }

    /**
     * Asks billing for owned items asynchronously. On success, ownership of the premium item
     * decides the stored flag, and when it is owned the premium row and its description are
     * hidden. dispose is called once the result arrives, on success and on failure alike.
     */
    private void checkPremium() {

        BillingHelper.OnInventoryListener inventoryListener = new BillingHelper.OnInventoryListener() {
            @Override
            public void onQueryInventoryFinished(BillingResult result, BillingInventory inventory) {
                // query item information
                if (result.isFailure()) {
                    Logger.log("check premium failed: " + result.getMessage());
                } else {
                    isPremium = inventory.hasPurchase("premium");
                    // Written with either value, so the stored flag follows the latest successful
                    // query.
                    PreferenceKeys.setPremium(MainSettingsActivity.this, isPremium);
                    Logger.log("premium: " + isPremium);
                    if (isPremium) {
                        PreferenceKeys.setPremium(getApplicationContext(), true);
                        premiumView.setVisibility(View.GONE);
                        findViewById(R.id.premium_description).setVisibility(View.GONE);
                    }
                }

                if (billingHelper != null) {
                    billingHelper.dispose();
                }
            }
        };
        // Exceptions thrown while starting the query are printed and not rethrown, so the screen
        // keeps working without premium information.
        try {
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (BillingHelper.BillingException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs only while the first-time flag is set: saves empty settings with the iOS style keypad,
     * clears the flag, enables and starts the lock screen, queues the package scan and sets the
     * clock text size.
     */
    private void setupFirstRunDefaults() {
        if (LockPreferences.isFirstTime(getApplicationContext())) {
            LockSettings settings = LockSettings.createEmpty();
            settings.setPinStyleType(PinStyle.IOS_STYLE);
            LockPreferences.saveLockSettings(this, settings);

            // The flag is cleared right after the settings are saved, so the later steps here run
            // once per first launch as well.
            LockPreferences.setFirstTime(this, false);
            LockPreferences.setLockscreenEnabled(getApplicationContext(), true);
            ServiceStarter.getInstance().startLockerScreen(this);

            // Posting runs the task after onCreate returns, on mainHandler's looper; the Thread
            // object is used only as a Runnable here and start is never called.
            mainHandler.post(new InstalledPackagesThread(this));

            ScreenUtils.updateClockTextSize(this);
        }
    }

    /**
     * Collects the package names of installed packages into a set and adds them all to the allowed
     * applications. The context is held weakly, so the queued task does not keep a finished
     * activity alive; if the context has been collected, run returns without scanning.
     */
    public static class InstalledPackagesThread extends Thread {
        private WeakReference<Context> contextRef;

        private InstalledPackagesThread(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            PackageManager pm = context.getPackageManager();
            // Flag 0 asks for basic package info only; only packageName is read below.
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            // A set removes any duplicate names before they are stored.
            Set<String> packagesSet = new HashSet<>();

            for (int i = 0; i < packages.size(); i++) {
                packagesSet.add(packages.get(i).packageName);
            }
            // The application context is handed on, so storage does not depend on the activity
            // that posted the task.
            LockPreferences.addAllowedApplications(context.getApplicationContext(), packagesSet);
        }
    }

    private void initPermissionHelper() {
        // onRequestPermissionsResult forwards results to this helper, and it was built with this
        // activity as its callback.
        permissionHelper = new PermissionRequester.Builder(this).setCallback(this).build();
    }

    /**
     * Looks up every row by id and attaches the listeners. The generic findViewById result is cast
     * to the field type, so an id that names a view of another type throws ClassCastException
     * here.
     */
    private void bindPreferences() {
        activateLockPreference = findViewById(R.id.preference_activate_lock);
        rateLockPreference = findViewById(R.id.preference_rate_lock);
        premiumView = findViewById(R.id.preference_premium);
        premiumView.setOnClickListener(this);
        wallpaperPreference = findViewById(R.id.preference_wallpaper);
        notificationsStylePreference = findViewById(R.id.preference_notifications_style);
        roundedCornersPreference = findViewById(R.id.preference_rounded_corners);
        unlockDirectionPreference = findViewById(R.id.preference_unlock_direction);
        timeFormatPreference = findViewById(R.id.preference_time_format);
        vibrationsPreference = findViewById(R.id.preference_vibrations);
        changeLockScreenPreference = findViewById(R.id.preference_change_lock_screen);
        enablePinPreference = findViewById(R.id.preference_enable_pin);
        changePinPreference = findViewById(R.id.preference_change_pin);
        intrudersGalleryPreference = findViewById(R.id.preference_intruders_gallery);
        keypadStylePreference = findViewById(R.id.preference_keypad_style);
        pinRecoveryPreference = findViewById(R.id.preference_pin_recovery);
        fingerprintPreference = findViewById(R.id.preference_enable_fingerprint);
        notificationsPreference = findViewById(R.id.preference_notifications);
        allowedAppsPreference = findViewById(R.id.preference_n_allowed_apps);
        wakeUpPreference = findViewById(R.id.preference_n_wake_up);
        quickReplyPreference = findViewById(R.id.preference_n_quick_reply);
        musicPlayerPreference = findViewById(R.id.preference_n_music_player);
        disableSystemLockPreference = findViewById(R.id.preference_disable_system_lock);

        // These rows report switch changes to onPreferenceChanged.
        activateLockPreference.setOnPreferenceListener(this);
        roundedCornersPreference.setOnPreferenceListener(this);
        vibrationsPreference.setOnPreferenceListener(this);
        enablePinPreference.setOnPreferenceListener(this);
        notificationsPreference.setOnPreferenceListener(this);
        wakeUpPreference.setOnPreferenceListener(this);
        musicPlayerPreference.setOnPreferenceListener(this);
        fingerprintPreference.setOnPreferenceListener(this);
        quickReplyPreference.setOnPreferenceListener(this);

        // These rows report taps to onClick, where they open screens or dialogs.
        rateLockPreference.setOnClickListener(this);
        premiumView.setOnClickListener(this);
        wallpaperPreference.setOnClickListener(this);
        notificationsStylePreference.setOnClickListener(this);
        unlockDirectionPreference.setOnClickListener(this);
        timeFormatPreference.setOnClickListener(this);
        changeLockScreenPreference.setOnClickListener(this);
        changePinPreference.setOnClickListener(this);
        intrudersGalleryPreference.setOnClickListener(this);
        keypadStylePreference.setOnClickListener(this);
        pinRecoveryPreference.setOnClickListener(this);
        allowedAppsPreference.setOnClickListener(this);
        disableSystemLockPreference.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SettingsManager.getInstance().isDeviceRooted()) {
            premiumView.setVisibility(View.GONE);
            findViewById(R.id.premium_description).setVisibility(View.GONE);
        }
        refreshPreferences();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!PreferenceKeys.isAppRated(getApplicationContext())) {
                    LockDialog.getInstance().show(getSupportFragmentManager(), "TAG");
                } else {
                    finish();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPreferenceChanged(PreferenceView view, boolean isChecked) {
        // Rows are matched by identity. Each switch drives the SettingsManager call in its branch.
        if (view == activateLockPreference) {
            SettingsManager.getInstance().setLockscreenEnabled(isChecked);
        } else if (view == roundedCornersPreference) {
            SettingsManager.getInstance().setRoundedCorners(isChecked);
        } else if (view == vibrationsPreference) {
            SettingsManager.getInstance().setVibrationEnabled(isChecked);
        } else if (view == enablePinPreference) {
            // Turning the PIN off hides the PIN rows and resets security at once; turning it on
            // only opens PIN setup, and the resumed screen reflects the outcome through
            // refreshPreferences.
            onPinEnabledChanged(isChecked);
        } else if (view == notificationsPreference) {
            // The switch value is not used; access settings open only when the notification
            // listener is not enabled yet.
            openNotificationSetting();
        } else if (view == wakeUpPreference) {
            SettingsManager.getInstance().setWakelockEnabled(isChecked);
        } else if (view == musicPlayerPreference) {
            // The switch value is not used here either; the method checks listener access and
            // either opens its settings or shows a toast.
            openMusicPlayerSetting();
        } else if (view == fingerprintPreference) {
            onFingerprintToggled(isChecked);
        } else if (view == quickReplyPreference) {
            // isChecked is not used: the stored value is inverted, whatever the switch shows.
            toggleQuickReply();
        }
    }

    /**
     * When isDeviceRooted() is false, the switch is disabled and the premium screen opens.
     * Otherwise fingerprint security is turned on only when a fingerprint is already enrolled. If
     * none is enrolled, fingerprint settings open and fingerprint security is turned off.
     */
    private void onFingerprintToggled(boolean isChecked) {
        if (!SettingsManager.getInstance().isDeviceRooted()) {
            fingerprintPreference.setEnabled(false);
            openPremium();
        } else {
            if (isChecked) {
                if (hasFingerprintEnrolled()) {
                    // The security type is reset before fingerprint security is set, and the row
                    // is enabled again after a premium visit may have disabled it.
                    SettingsManager.getInstance().resetSecurityType();
                    fingerprintPreference.setEnabled(true);
                    SettingsManager.getInstance().setFingerprintSecurity(true);
                } else {
                    Intent intent = new Intent(this, FingerprintSettingsActivity.class);
                    startActivityForResult(intent, fingerprintRequestCode);
                    // Fingerprint security stays off until a fingerprint is enrolled; the return
                    // from that screen is not handled in this method.
                    SettingsManager.getInstance().setFingerprintSecurity(false);
                }
            } else {
                SettingsManager.getInstance().setFingerprintSecurity(false);
            }
        }
    }

    private void toggleQuickReply() {
        // Flips quick reply. refreshPreferences then sets the quick-reply switch from isQuickReply.
        SettingsManager.getInstance().setQuickReply(!SettingsManager.getInstance().isQuickReply());
        refreshPreferences();
    }

    /**
     * Passes each stored setting to setEnabled of its row, then shows or hides the rows that
     * depend on PIN security and on notification access, and updates the unlock direction summary.
     * Rows not set here, such as fingerprint and music player, keep whatever state they already
     * have.
     */
    private void refreshPreferences() {
        activateLockPreference.setEnabled(SettingsManager.getInstance().isLockscreenEnabled());
        roundedCornersPreference.setEnabled(SettingsManager.getInstance().isRoundedCorners());
        vibrationsPreference.setEnabled(SettingsManager.getInstance().isVibrationEnabled());
        enablePinPreference.setEnabled(SettingsManager.getInstance().hasSecurityType());
        notificationsPreference.setEnabled(SettingsManager.getInstance().isNotificationListenerActive());
        wakeUpPreference.setEnabled(SettingsManager.getInstance().isWakelockEnabled());
        quickReplyPreference.setEnabled(SettingsManager.getInstance().isQuickReply());

        clearLayoutState();
        // PIN-only rows follow hasSecurityType, the same value that sets the PIN switch on the
        // line above them.
        setPinOptionsVisible(SettingsManager.getInstance().hasSecurityType());
        setNotificationOptionsVisible(SettingsManager.getInstance().isNotificationListenerActive());
        // Runs on every refresh, so a direction chosen in UnlockDirectionDialog appears once
        // refreshPreferences runs again.
        updateUnlockDirectionStatus();
    }

    private void updateUnlockDirectionStatus() {
        // The value from getSwipeDirection is shown as it is returned.
        unlockDirectionPreference.setStatusText(SettingsManager.getInstance().getSwipeDirection());
    }

    /**
     * The vibrations row is shown and hidden together with the PIN rows, so it is visible only
     * while a security type is set.
     */
    private void setPinOptionsVisible(boolean isVisible) {
        if (isVisible) {
            changePinPreference.setVisibility(View.VISIBLE);
            intrudersGalleryPreference.setVisibility(View.VISIBLE);
            pinRecoveryPreference.setVisibility(View.VISIBLE);
            keypadStylePreference.setVisibility(View.VISIBLE);
            vibrationsPreference.setVisibility(View.VISIBLE);
        } else {
            changePinPreference.setVisibility(View.GONE);
            intrudersGalleryPreference.setVisibility(View.GONE);
            keypadStylePreference.setVisibility(View.GONE);
            pinRecoveryPreference.setVisibility(View.GONE);
            vibrationsPreference.setVisibility(View.GONE);
        }
    }

    private void clearLayoutState() {

    }

    /**
     * The allowed apps, wake up and quick reply rows show only while notification listener access
     * is active; the notifications switch itself stays visible.
     */
    private void setNotificationOptionsVisible(boolean isVisible) {
        if (isVisible) {
            allowedAppsPreference.setVisibility(View.VISIBLE);
            wakeUpPreference.setVisibility(View.VISIBLE);
            quickReplyPreference.setVisibility(View.VISIBLE);
        } else {
            allowedAppsPreference.setVisibility(View.GONE);
            wakeUpPreference.setVisibility(View.GONE);
            quickReplyPreference.setVisibility(View.GONE);
        }
    }

    private void showMissilesDialog() {
        // Shown when the rate row is tapped, under the tag "missiles".
        MissilesDialog.getInstance().show(getSupportFragmentManager(), "missiles");
    }

    @Override
    public void onClick(View view) {
        if (view == rateLockPreference) {
            showMissilesDialog();
        } else if (view == premiumView) {
            openPremium();
        } else if (view == wallpaperPreference) {
            startActivity(new Intent(this, WallpaperSourceSettingsActivity.class));
        } else if (view == notificationsStylePreference) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.pref_notifications_style)
                    .setItems(R.array.notification_styles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index of the tapped entry in the notification_styles
                            // array and is stored as it is, so reordering that array changes what
                            // stored values mean.
                            LockPreferences.setNotificationStyle(getApplicationContext(), which);
                        }
                    }).show();
        } else if (view == unlockDirectionPreference) {
            UnlockDirectionDialog.newInstance().show(getSupportFragmentManager(), "TAG");
        } else if (view == timeFormatPreference) {
            TimeFormatDialog.newInstance().show(getSupportFragmentManager(), "TAG");
        } else if (view == vibrationsPreference) {
            SettingsManager.getInstance().toggleVibration();
        } else if (view == changeLockScreenPreference) {
            startActivity(new Intent(this, OtherAppsActivity.class));
        } else if (view == changePinPreference) {
            // Request code 112 marks a PIN change started from the change PIN row.
            startActivityForResult(new Intent(this, SecurityPinSetupActivity.class), 112);
        } else if (view == intrudersGalleryPreference) {
            startActivity(new Intent(this, IntrudersGallerySettings.class));
        } else if (view == keypadStylePreference) {
            startActivity(new Intent(this, PinSecurityStyleActivity.class));
        } else if (view == pinRecoveryPreference) {
            startActivity(new Intent(this, RecoveryQuestionActivity.class));
        } else if (view == allowedAppsPreference) {
            startActivity(new Intent(getApplicationContext(), NotificationsAllowedAppsActivity.class));
        } else if (view == musicPlayerPreference) {

        } else if (view == disableSystemLockPreference) {
            // Opens the system screen for setting a new device password.
            startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
        }
    }

    /**
     * Before KitKat listener access is taken as granted; on Lollipop and above LockMusicService
     * checks it, and on KitKat OldMusicControler does. Missing access opens the access settings,
     * otherwise a toast confirms the player is on.
     */
    private void openMusicPlayerSetting() {
        boolean isNotificationListenerActive = true;
        if (AndroidVersions.isLollipopOrAbove()) {
            isNotificationListenerActive = LockMusicService.isNotificationListenerEnabled(getApplicationContext());
        } else if (AndroidVersions.isKitKat()) {
            isNotificationListenerActive = OldMusicControler.isNotificationListenerEnabled(getApplicationContext());
        }
        if (!isNotificationListenerActive) {
            openNotificationAccess();
        } else {
            Toast.makeText(this, "Music Player is on", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Before Jelly Bean MR2 access is taken as granted, so nothing happens; on newer versions
     * access settings open only when MainNotificationsService is not enabled.
     */
    private void openNotificationSetting() {
        boolean isNotificationListenerActive = true;
        if (AndroidVersions.isJellyBeanMr2OrNewer()) {
            isNotificationListenerActive = MainNotificationsService.isListenerEnabled(getApplicationContext());
        }

        if (!isNotificationListenerActive) {
            openNotificationAccess();
        }
    }

    /**
     * The notification listener settings screen is opened by its action string on Jelly Bean MR2
     * and newer; older versions open accessibility settings.
     */
    private void openNotificationAccess() {
        if (AndroidVersions.isJellyBeanMr2OrNewer()) {
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        } else {
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        }
    }

    private void onPinEnabledChanged(boolean isChecked) {
        if (!isChecked) {
            // The rows are hidden before resetSecurityType runs, so the screen changes at once
            // without waiting for the next refresh.
            setPinOptionsVisible(isChecked);
            SettingsManager.getInstance().resetSecurityType();
        } else {
            startActivity(new Intent(this, SecurityPinSetupActivity.class));
        }
    }

    private void openPremium() {
        // Logs the premium click with no event parameters before opening the purchase screen.
        analytics.logEvent("premium_menu_click", null);
        startActivity(new Intent(this, InAppBilling.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The base class handles the result first, then the helper gets the same arrays.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(String[] permissions, PermissionType permissionType) {
        switch (permissionType) {
            case WALLPAPER:
                break;
        }
    }

    @Override
    public void onPermissionDenied(String[] permissionsDenied, PermissionType permissionType) {
        Log.e("permissions", "denied");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("Settings", "onConnectionFailed: " + connectionResult.getErrorMessage());
    }


    /**
     * True only when the fingerprint permission is granted, both system services exist, at least
     * one fingerprint is enrolled and the keyguard is secured by a PIN, pattern or password.
     */
    private boolean hasFingerprintEnrolled() {
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Permission is checked first, so the fingerprint manager is never queried without it.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // devices without fingerprint hardware return no manager
        if (fingerprintManager == null || keyguardManager == null) {
            return false;
        }
        return fingerprintManager.hasEnrolledFingerprints() && keyguardManager.isKeyguardSecure();
    }

    private void resetPendingState() {

    }
}
