/*
 * Tests the notifications allowed-apps screen and the receiver for newly installed packages.
 * Packages are installed into Robolectric's package manager, and the AsyncTask executor is swapped
 * for a paused one, so the app list loads only when the test runs it. Rows are read as label plus
 * tick state and checked against the allowed set that LockPreferences stores.
 */
package com.zalvabex.settings;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elio.lock.screen.R;
import com.talvelor.library.util.LockPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllowedAppsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel gives the label the list shows without any string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Reads only the rows attached as children of the list, enough for the three rows these tests
     * have.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.app_name)).getText() + " "
                    + ((CheckBox) row.findViewById(R.id.app_allowed_check_box)).isChecked());
        }
        return rows;
    }

    @Test
    public void installedAppsListedWithTheirStateAndTickingStoresIt() {
        install("org.telegram.messenger", "Telegram");
        install("com.whatsapp", "WhatsApp");
        // Allowed before the screen opens, so its row must start ticked.
        LockPreferences.addAllowedApplication(app, "com.whatsapp");
        PausedExecutorService background = new PausedExecutorService();
        // The background load waits in this executor until runAll, which fixes the order of
        // activity setup and load.
        ShadowPausedAsyncTask.overrideExecutor(background);
        NotificationsAllowedAppsActivity activity = Robolectric.buildActivity(NotificationsAllowedAppsActivity.class).setup().get();
        background.runAll();
        // Runs the results the load posted back to the main thread, letting the list fill.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.applications_recycler_view);
        // The app under test is itself an installed package, so it has a row, unticked.
        assertEquals(Arrays.asList("Lock Screen false", "Telegram false",
                "WhatsApp true"), rows(list));

        // Each click toggles its row: the second row gets ticked and added, the third gets
        // unticked and removed.
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        assertEquals(Arrays.asList("Lock Screen false", "Telegram true",
                "WhatsApp false"), rows(list));
        // The stored set now holds only the package just ticked.
        assertEquals(new HashSet<>(Arrays.asList("org.telegram.messenger")), LockPreferences.getAllowedApplications(app));
    }

    @Test
    public void leavingWhileTheAppsLoadEndsTheLoadQuietly() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The activity is torn down before its background load runs; the test passes if the load
        // and the idle after it then throw nothing.
        Robolectric.buildActivity(NotificationsAllowedAppsActivity.class).setup().pause().stop().destroy();
        background.runAll();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newlyInstalledPackageIsAllowed() throws Exception {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.viber.voip", null));
        // Delivered as Android does to the manifest receiver whose filter (action and package:
        // data) matches; Robolectric's own broadcast matching ignores the data part.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        // Exactly one manifest receiver matches both the action and the package data.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, added);
        // The new package is in the allowed set without any settings screen having been opened.
        assertEquals(new HashSet<>(Arrays.asList("com.viber.voip")), LockPreferences.getAllowedApplications(app));
    }
}
