/*
 * Shows a lock screen as a system overlay window from a foreground service and keeps it updated
 * with live status. onCreate posts a check for overlay permission. With that permission,
 * initLockScreen adds the view built by the subclass's createLockView, turns auto-rotation off,
 * and registers receivers for time, battery, Wi-Fi, signal strength and next-alarm changes, plus
 * the light sensor if enabled; each forwards its value to the view. The view calls back through
 * onIntent and onPendingIntent to store targets, which onClose launches before stopLock removes
 * the overlay and stops the service. onDestroy undoes the registrations made by initLockScreen.
 */
package com.talvelor.library.main.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.debug.log.Logger;
import com.caldano.resources.ResourceConstants;
import com.talvelor.library.callback.ActionCallback;
import com.talvelor.library.domain.cell.CellInfo;
import com.talvelor.library.log.TimeLogger;
import com.talvelor.library.main.activities.NoOverlayPermissionActivity;
import com.talvelor.library.main.events.SignalStrengthListener;
import com.talvelor.library.ui.view.BaseLockView;
import com.talvelor.library.util.AndroidVersions;
import com.talvelor.library.util.IntentFactory;
import com.talvelor.library.util.LockPreferences;
import com.talvelor.library.util.BatteryStatus;
import com.talvelor.library.util.OverlayParams;
import com.talvelor.library.util.PermissionChecks;

public abstract class BaseLockService extends Service implements ActionCallback, SignalStrengthListener.SignalListener {
    private static final String TAG = "a";
    /**
     * Boolean extra read by onStartCommand; when true, that start request tears the lock down
     * through stopLock(true).
     */
    public static final String EXTRA_SHOULD_VIEW_SERVICE_STOP = BaseLockService.class.getCanonicalName() + ".EXTRA_SHOULD_VIEW_SERVICE_STOP";

    /**
     * Latest ambient light reading in lux; it is static and starts at 0, so wakeLockAcquire does
     * nothing until a reading above 2 arrives.
     */
    private static float lightLevel;
    /**
     * Stored by onPendingIntent and onIntent and fired by onClose; null means there is nothing to
     * launch.
     */
    protected PendingIntent pendingIntent;
    protected Intent activityIntent;
    private WindowManager.LayoutParams layoutParams;
    private BaseLockView lockView;
    private WindowManager windowManager;
    private WifiManager wifiManager;
    private Vibrator vibrator;
    private final WifiSignalReceiver wifiReceiver = new WifiSignalReceiver();
    private BroadcastReceiver screenReceiver;
    private AlarmObserver alarmObserver;
    private boolean vibrateEnabled;
    private PowerManager.WakeLock wakeLock;
    private boolean lockShown;
    /**
     * Light-sensor option read from the wakelock preference; it both starts the sensor and gates
     * wakeLockAcquire.
     */
    private boolean lightSensorEnabled;
    TimeLogger logger;

    /**
     * Holds the posted init runnable and the alarm observer's callbacks; stopLock clears its whole
     * queue.
     */
    private Handler handler = new Handler();
    /**
     * Last value pushed to the view, kept so onCellInfo can skip repeats.
     */
    private CellInfo cellInfo;
    private SensorManager sensorManager;
    private SensorEventListener lightSensorListener;
    private Sensor lightSensor;
    private SignalStrengthListener signalStrengthListener;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: " + Long.toString(System.nanoTime()));
        logger = new TimeLogger(TAG);
        // Init runs from a posted runnable, not inline. Without overlay permission the service
        // launches the permission activity, which needs FLAG_ACTIVITY_NEW_TASK from a service
        // context, and stops itself without ever adding the view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!PermissionChecks.hasOverlayAccess(getApplicationContext())) {
                    Intent intent = new Intent(BaseLockService.this, NoOverlayPermissionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    stopLock(false);
                } else {
                    initLockScreen();
                }
            }
        });
        logger.logLap("end onCreate");
    }

    private void startLightSensor() {
        // Stores each reading in the static lightLevel; values[0] of a TYPE_LIGHT event is
        // illuminance in lux.
        lightSensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                lightLevel = event.values[0];
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // SENSOR_DELAY_FASTEST keeps lightLevel current for when a signal update calls
        // wakeLockAcquire; onDestroy removes this listener.
        sensorManager.registerListener(lightSensorListener, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    private void initLockScreen() {
        logger.logLap("start init");
        final String START_ID = "Lock_1";
        final int NOT_ID = 111;
        // On Android O and later the channel must exist before startForeground; its id matches
        // START_ID.
        createNotificationChannel();
        startForeground(NOT_ID, new NotificationCompat.Builder(this, START_ID)
                .setSmallIcon(ResourceConstants.drawable.ic_transparent)
                .setContentText("Lock Screen is enabled")
                .build());

        // Rotation is saved and switched off before the overlay is added; stopLock restores it.
        disableAutoRotation();
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        layoutParams = OverlayParams.getOverlayParams();
        lockView = createLockView(getApplicationContext(), this);
        // Adding the view relies on the overlay permission already checked in onCreate; the window
        // flags come from OverlayParams.
        windowManager.addView(lockView, layoutParams);
        applyStatusBarVisibility();

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        vibrateEnabled = LockPreferences.isVibrationEnabled(getApplicationContext());
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        lightSensorEnabled = LockPreferences.isWakelockEnabled(getApplicationContext());

        // The receivers and observers are registered only after lockView exists, since their
        // callbacks write to it.
        registerScreenReceiver();
        registerAlarmObserver(handler);
        listenPhoneState();
        registerWifiReceiver();
        // lockShown gates the vibration in vibrateIfLockShown.
        lockShown = true;
        logger.logLap("end init");
        if(lightSensorEnabled)
            startLightSensor();
    }

    private void createNotificationChannel() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Reuses the channel if one with this id already exists, otherwise creates a
            // low-importance one; below Android O nothing is created.
            manager.createNotificationChannel(manager.getNotificationChannel("Lock_1") != null ? manager.getNotificationChannel("Lock_1") : new NotificationChannel("Lock_1", "Lock Screen Notifications", NotificationManager.IMPORTANCE_LOW));
        }
    }

    private void registerWifiReceiver() {
        IntentFilter intentFilter = IntentFactory.getWifiStateFilter();
        registerReceiver(wifiReceiver, intentFilter);
    }

    private void unregisterWifiReceiver() {
        // Failures are logged and ignored, for example unregistering when initLockScreen never ran
        // and the receiver was never registered.
        try {
            this.unregisterReceiver(this.wifiReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "start: " + System.currentTimeMillis());
        // A null intent or a missing extra counts as false, so a plain start leaves the lock up.
        boolean shouldStopLockView = intent != null && intent.getBooleanExtra(EXTRA_SHOULD_VIEW_SERVICE_STOP, false);
        if (shouldStopLockView) {
            stopLock(true);
        }
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: " + System.currentTimeMillis());
        // Each step tolerates init never having run: the Wi-Fi receiver through try/catch, and the
        // others through null checks or the lockShown flag.
        unregisterWifiReceiver();
        unregisterScreenReceiver();
        unregisterAlarmObserver();
        releaseWakeLock();
        // The overlay itself is removed in stopLock.
        vibrateIfLockShown();
        if(sensorManager!=null & lightSensorListener!=null)
            sensorManager.unregisterListener(lightSensorListener);
        if (signalStrengthListener != null)
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applyStatusBarVisibility() {
        // Immersive flags are set on the view only on releases that support immersive mode and are
        // older than Android O.
        if (AndroidVersions.supportsImmersiveMode() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            lockView.setSystemUiVisibility(OverlayParams.getImmersiveUiFlags());
        }
    }

    /**
     * Removes the overlay, restores the rotation saved by init (only when init ran), drops queued
     * handler work and stops the service. Passing false also clears the flag stored by
     * LockerScreenService.
     */
    private void stopLock(boolean lockWasOn) {
        removeLockView();
        // Cleared right after removal, so any later vibrateIfLockShown call, including the one in
        // onDestroy, does not vibrate.
        lockShown = false;
        Logger.log("lockWasOn " + lockWasOn);
        if (!lockWasOn) {
            LockerScreenService.setLockWasOn(getApplicationContext(), false);
        }
        if (lockView != null)
            restoreAutoRotation();
        // Dropping queued work means that an init runnable from onCreate that has not run yet will
        // never add the view.
        handler.removeCallbacksAndMessages(null);
        stopSelf();
    }

    public final void vibrateIfLockShown() {
        Log.d(TAG, "removeLock: ");
        if (lockShown && vibrateEnabled) {
            // Vibrates for 200 ms.
            vibrator.vibrate(200);
        }
    }

    @Override
    public void onCellInfoUpdate() {
       // Signal updates double as the trigger for the screen wake-up checks in wakeLockAcquire.
       wakeLockAcquire();
    }

    private void disableAutoRotation() {
        if (PermissionChecks.hasWriteSettingsAccess(getApplicationContext())) {
            // Without write-settings access nothing is saved or changed. The current value, 0 if
            // unset, is stored even when already 0, so restoreAutoRotation writes back the value
            // found here.
            int autoRotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            LockPreferences.setAutoRotate(getApplicationContext(), autoRotate);
            if (autoRotate == 1)
                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        }
    }

    private void restoreAutoRotation() {
        Log.d(TAG, "setUserAutoRotateMode: ");
        if (PermissionChecks.hasWriteSettingsAccess(getApplicationContext())) {
            // Writes the stored value back whatever the user changed while the lock was up.
            int saveAutoRotate = LockPreferences.getAutoRotate(getApplicationContext());
            Log.d(TAG, "chamge! " + saveAutoRotate);
            Settings.System.putInt(getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, saveAutoRotate);
        }
    }

    private void removeLockView() {
        // The view is removed only when isShown reports it as displayed in an attached window.
        if (lockView != null && lockView.isShown())
            windowManager.removeView(lockView);
    }

    private void registerScreenReceiver() {
        screenReceiver = new ScreenEventReceiver();
        // The filter comes from IntentFactory; ScreenEventReceiver handles time, date, battery and
        // power actions and ignores any others.
        final IntentFilter intentFilter = IntentFactory.getTimeChangeFilter();
        registerReceiver(screenReceiver, intentFilter);
    }

    private void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    protected void registerAlarmObserver(Handler handler) {
        alarmObserver = new AlarmObserver(handler);
        // Watches the next-alarm setting, including descendant URIs; any change there ends the
        // lock through AlarmObserver.
        Uri ALARM_ALERT_URI = Settings.System.getUriFor(Settings.System.NEXT_ALARM_FORMATTED);
        this.getContentResolver().registerContentObserver(
                ALARM_ALERT_URI, true, alarmObserver);
    }

    void unregisterAlarmObserver() {
        if (alarmObserver != null) {
            getContentResolver().unregisterContentObserver(alarmObserver);
            alarmObserver = null;
        }
    }

    @SuppressLint("NewApi")
    protected void wakeLockAcquire() {
        Log.e(TAG, "wakeLock: ");
        try {
            // Wakes the screen only when the light option is on, the last reading is above 2 lux
            // and the screen is off. For example, lightLevel 1.5 does nothing, while 10 with the
            // screen off takes the lock.
            if ((lightSensorEnabled)) {
                if(lightLevel>2){
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    @SuppressWarnings("deprecation") boolean isNotInteractive = AndroidVersions.isInteractiveApi() ? !powerManager.isInteractive() : !powerManager.isScreenOn();

                    if (isNotInteractive) {
                        if (wakeLock == null)
                            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
                        if (!wakeLock.isHeld())
                            wakeLock.acquire(100);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseWakeLock() {
        try {
            // Only a lock still held is released and cleared; a timed-out one is kept for reuse.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void listenPhoneState() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // This service is passed in as the listener's callback, then listening for signal
        // strengths starts; onDestroy switches it to LISTEN_NONE.
        signalStrengthListener = new SignalStrengthListener(this, this, telephonyManager);
        telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    private void updateBatteryLevel(Intent batteryIntent) {
        try {
            // Power connect and disconnect intents carry no battery extras, so the sticky
            // ACTION_BATTERY_CHANGED broadcast is fetched by registering a null receiver.
            if (!batteryIntent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean charging = BatteryStatus.isOnPower(status);
            // Level becomes a fraction of scale; for example, level 45 with scale 100 gives 0.45.
            // BatteryStatus derives charging from the status. A NullPointerException, such as from
            // a null sticky intent, is logged and the update skipped.
            lockView.updateBattery(level / (float) scale, charging);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCellInfo(CellInfo cellInfo) {
        // A null update is replaced by a level-2 entry with an empty operator, so the view still
        // gets a value.
        if(cellInfo==null)
            cellInfo = new CellInfo(2 ,"");
        // The view is updated only on the first value or when equals reports a change.
        // A copy is kept: SignalStrengthListener updates its own instance in place, which would
        // otherwise always equal the value kept here.
        if(this.cellInfo==null||!this.cellInfo.equals(cellInfo)) {
            this.cellInfo = new CellInfo(cellInfo.level, cellInfo.operator);
            lockView.setCellInfo(this.cellInfo);
        }
    }

    @Override
    public void onClose() {
        // Launches whichever targets the view registered, the intent first and then the pending
        // intent, then tears the lock down. A failed launch is only logged and does not stop the
        // teardown.
        if (activityIntent != null)
            startLockActivity();
        if(pendingIntent!=null)
            sendLockPendingIntent();
        stopLock(false);
    }

    public void startLockActivity() {
        try {
            // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity; setFlags
            // replaces any flags the intent already had.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(activityIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendLockPendingIntent(){
        try {
            pendingIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIntent(Intent intent) {
        activityIntent = intent;
    }

    @Override
    public void onPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    /**
     * Subclasses supply the actual lock view; this service is passed as its ActionCallback, so the
     * view can call back into it.
     */
    protected abstract BaseLockView createLockView(Context context, ActionCallback actionCallback);

    /**
     * Class that listens to internet signal changes.
     */
    private class WifiSignalReceiver extends BroadcastReceiver {
        /**
         * 5 lies outside the 0 to 4 range calculateSignalLevel gives for 5 levels and stands for
         * Wi-Fi not enabled. Starting at 5 means a disabled Wi-Fi at the first broadcast sends
         * nothing to the view.
         */
        private int lastSignalLevel = 5;

        @Override
        public void onReceive(Context context, Intent intent) {
            final int state = wifiManager.getWifiState();
            int inetLevel = 5;
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                final WifiInfo info = wifiManager.getConnectionInfo();
                inetLevel = WifiManager.calculateSignalLevel(info.getRssi(), 5);
            }

            // Only changes reach the view; for example, 3 then 3 produces one update.
            if (lastSignalLevel != inetLevel) {
                lastSignalLevel = inetLevel;
                lockView.setWifiLevel(lastSignalLevel);
            }
        }
    }

    private class AlarmObserver extends ContentObserver {

        public AlarmObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Any change to the next-alarm setting ends the lock and clears LockerScreenService's
            // flag.
            stopLock(false);
            super.onChange(selfChange);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // False: notifications sent with this observer as their source are not delivered to
            // it.
            return false;
        }
    }


    private final class ScreenEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Time changes redraw the clock and a date change redraws the date. All three battery
            // and power actions go through updateBatteryLevel, which fetches missing extras.
            switch (intent.getAction()) {
                case Intent.ACTION_TIME_TICK:
                case Intent.ACTION_TIMEZONE_CHANGED:
                case Intent.ACTION_TIME_CHANGED:
                    lockView.updateClock();
                    break;
                case Intent.ACTION_DATE_CHANGED:
                    lockView.updateDate();
                    break;
                case Intent.ACTION_BATTERY_CHANGED:
                    updateBatteryLevel(intent);
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    updateBatteryLevel(intent);
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    updateBatteryLevel(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
