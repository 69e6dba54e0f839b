package com.talvelor.library.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvelor.library.main.services.LockerScreenService;

/**
 * Starts and stops the lock services. The application gives, once per process, the service class
 * that shows the lock view; LockerScreenService starts that class on screen off.
 */
public class ServiceStarter {
    private static final String TAG = ServiceStarter.class.getSimpleName();
    private static ServiceStarter instance;

    private final Class<? extends Service> viewServiceClass;

    private ServiceStarter(Class<? extends Service> viewServiceClass) {
        this.viewServiceClass = viewServiceClass;
    }

    /**
     * Called from Application.onCreate, before any getInstance.
     */
    public static void initialize(Class<? extends Service> viewServiceClass) {
        instance = new ServiceStarter(viewServiceClass);
    }

    public static ServiceStarter getInstance() {
        return instance;
    }

    /**
     * Runs the service that waits for screen off to show the lock.
     */
    public void startLockerScreen(Context context) {
        context.startService(new Intent(context, LockerScreenService.class));
    }

    /**
     * Stops the screen-off service, so the lock no longer shows.
     */
    public void stopLockerScreen(Context context) {
        context.stopService(new Intent(context, LockerScreenService.class));
    }

    /**
     * Shows the lock now by starting the view service given to initialize.
     */
    public void logAndStartViewService(Context context) {
        Log.d(TAG, "start view service " + viewServiceClass.getName());
        context.startService(new Intent(context, viewServiceClass));
    }
}
