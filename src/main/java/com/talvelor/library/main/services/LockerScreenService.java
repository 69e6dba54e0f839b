/*
 * Foreground service that owns the overlay window and two receivers for its whole lifetime. Screen
 * off marks the lock as up and starts the view service; the lock-ready broadcast goes to the
 * overlay window. The lockWasOn flag in LockPreferences is the shared state: set here on screen
 * off, cleared by BaseLockService when the lock closes, and read on each start command to bring
 * the lock back after a restart. Receivers are registered in onCreate and unregistered in
 * onDestroy, so they live exactly as long as the service.
 */
package com.talvelor.library.main.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.caldano.resources.ResourceConstants;
import com.talvelor.library.main.events.LockReadyReceiver;
import com.talvelor.library.main.events.ScreenOffReceiver;
import com.talvelor.library.ui.view.OverlayWindow;
import com.talvelor.library.util.IntentFactory;
import com.talvelor.library.util.LockPreferences;
import com.talvelor.library.util.ServiceStarter;

/**
 * Runs while the lock screen is enabled and shows the lock (the view service given to
 * ServiceStarter) each time the screen turns off. Screen off is only delivered to receivers
 * registered at run time, so this service keeps them registered.
 */
public class LockerScreenService extends Service implements ScreenOffReceiver.ScreenOffCallback {
    private static final String TAG = LockerScreenService.class.getSimpleName();
    /**
     * The channel is looked up by this id and created only once, so later starts reuse it.
     */
    private static final String CHANNEL_ID = "Lock_1";
    private static final int NOTIFICATION_ID = 112;

    /**
     * Shared by both receivers, so screen-off and lock-ready handling act on the same window.
     */
    private OverlayWindow overlayWindow;
    private ScreenOffReceiver screenOffReceiver;
    private LockReadyReceiver lockReadyReceiver;

    /**
     * Stores whether the lock view is up: set when the lock is shown, cleared by BaseLockService
     * when the lock closes.
     */
    public static void setLockWasOn(Context context, boolean lockWasOn) {
        LockPreferences.setLockWasOn(context, lockWasOn);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // From Android 8.0 a service in the background is stopped after a short time unless it
        // is in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_LOW keeps the required foreground notification silent.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Lock Screen Notifications", NotificationManager.IMPORTANCE_LOW));
            }
            // The transparent small icon makes the required notification nearly invisible in the
            // status bar.
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(ResourceConstants.drawable.ic_transparent)
                    .setContentText("Lock Screen is enabled")
                    .build());
        }
        // Built before the receivers, which take it in their constructors.
        overlayWindow = new OverlayWindow(this);
        // The receiver calls back onScreenOff on this service.
        screenOffReceiver = new ScreenOffReceiver(this, overlayWindow);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        lockReadyReceiver = new LockReadyReceiver(overlayWindow);
        registerReceiver(lockReadyReceiver, new IntentFilter(IntentFactory.lockReadyAction));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A lock that was up when this service or its process was stopped is shown again.
        if (LockPreferences.isLockWasOn(getApplicationContext())) {
            // Also runs on the restart after a sticky kill, when the intent is null; the intent is
            // never read here, so a null one is fine.
            ServiceStarter.getInstance().logAndStartViewService(getApplicationContext());
        }
        // Restarted by the system after being killed, so screen off keeps showing the lock.
        return START_STICKY;
    }

    @Override
    public void onScreenOff() {
        // The flag is written before the view service starts, so if the process dies in between,
        // the next onStartCommand still shows the lock.
        setLockWasOn(getApplicationContext(), true);
        ServiceStarter.getInstance().logAndStartViewService(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Pairs with the registrations in onCreate; a receiver left registered would leak this
        // service.
        unregisterReceiver(screenOffReceiver);
        unregisterReceiver(lockReadyReceiver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // true also removes the foreground notification.
            stopForeground(true);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns null.
        return null;
    }
}
