package com.zalvabex.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elio.lock.screen.R;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.zalvabex.userinterface.customviews.AppInfo;

import java.util.ArrayList;

/**
 * Shows the installed applications whose notifications may appear on the lock screen, in an
 * InstalledAppsFragment. The fragment's list reports its scrolling here.
 */
public class NotificationsAllowedAppsActivity extends AppCompatActivity implements ObservableScrollViewCallbacks {

    private static final String fragmentTag = "installed_apps";

    private InstalledAppsFragment appsFragment;
    private boolean appsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allowed_apps);
        setTitle(R.string.pref_allowed_apps);

        appsFragment = (InstalledAppsFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (appsFragment == null) {
            appsFragment = InstalledAppsFragment.newInstance(new ArrayList<AppInfo>());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.allowed_apps_container, appsFragment, fragmentTag)
                    .commitNow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's list exists from here on. The installed applications are read once for
        // each instance of the screen, a recreated fragment included.
        if (!appsLoaded) {
            appsLoaded = true;
            appsFragment.loadApps(true);
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }
}
