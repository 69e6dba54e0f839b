/*
 * Application entry point that, at process start, registers LockScreenViewService with
 * ServiceStarter and initializes SettingsManager with the application context.
 */
package com.zalvabex;

import android.support.multidex.MultiDexApplication;

import com.talvelor.library.util.ServiceStarter;
import com.zalvabex.settings.layout.SettingsManager;
import com.zalvabex.userinterface.services.LockScreenViewService;

/**
 * Class used as the main application class.
 */
public class LockApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        ServiceStarter.initialize(LockScreenViewService.class);
        SettingsManager.init(getApplicationContext());
    }


}
