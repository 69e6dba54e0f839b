/*
 * Robolectric checks of the lock overlay's status area: clock and date, battery, Wi-Fi and cell
 * signal, the two wallpaper images, and what stops once the lock closes. lockService starts
 * LockScreenViewService directly through ServiceStarter.logAndStartViewService, without the
 * screen-off path, and builds it from the queued intent. System state changes through Robolectric
 * shadows and broadcasts, and send idles the main looper so receivers have updated the views
 * before the asserts. The public static helpers are shared with RightPanelLayoutTest.
 */
package com.zalvabex.userinterface.customviews;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elio.lock.screen.R;
import com.talvelor.library.util.LockPreferences;
import com.talvelor.library.util.ServiceStarter;
import com.zalvabex.userinterface.services.LockScreenViewService;
import com.zalvabex.util.PreferenceKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockRootLayoutTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    /**
     * The shadow window manager's list of added windows; an empty list means no lock is shown.
     */
    public static List<View> overlays() {
        Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** Shows the lock as LockerScreenService does on screen off; returns the overlay. */
    public static View showLock() {
        lockService();
        // The first window is the overlay; callers that also need the service itself use
        // lockService.
        return overlays().get(0);
    }

    private static ServiceController<LockScreenViewService> lockService() {
        Application app = RuntimeEnvironment.getApplication();
        // Without overlay permission the service cannot add its window.
        ShadowSettings.setCanDrawOverlays(true);
        ServiceStarter.getInstance().logAndStartViewService(app);
        ServiceController<LockScreenViewService> service = Robolectric.buildService(LockScreenViewService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Two seconds of looper time let delayed posts, made while the overlay is added, run
        // first.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return service;
    }

    public static int imageRes(View root, int id) {
        // ImageView has no getter for a resource set by setImageResource, so its private mResource
        // field is read by reflection.
        return ReflectionHelpers.getField(root.findViewById(id), "mResource");
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private Intent battery(int status) {
        // Level 45 of scale 100 is 45%, shown as "45%" and, while discharging, with the 30 icon;
        // only the status differs between calls.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    private void wifiLevel(float percent) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi must be enabled with connection info for a level to be shown; the percent is set
        // through a static shadow method and applies to the next RSSI broadcast.
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        ShadowWifiManager.setSignalLevelInPercent(percent);
        // The RSSI broadcast makes the overlay read the level again.
        send(new Intent(WifiManager.RSSI_CHANGED_ACTION));
    }

    private void cell(String operator, int rssi) {
        // No broadcast follows; the asserts after each call show that the overlay still picks up
        // the operator name and the single GSM strength.
        shadowOf(telephony).setNetworkOperatorName(operator);
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.<CellSignalStrength>singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build());
    }

    private String png(String name, int size) throws Exception {
        File file = new File(app.getFilesDir(), name);
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
        return "file://" + file;
    }

    private static int imageWidth(View root, int id) {
        return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    private static boolean shown(View root, int id) {
        // True once an image has been decoded into a bitmap, and false for a placeholder or no
        // drawable.
        return ((ImageView) root.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    private static String now(String pattern) {
        // Formats the current time in the default locale, as the clock is expected to.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    @Test
    public void overlayShowsClockDateStatusAndWallpaper() throws Exception {
        // A 12-hour clock first, so "h:mm" is expected, then 24-hour after a tick.
        LockPreferences.set24HourFormat(app, false);
        PreferenceKeys.setTimeTextSize(app, 99f);
        LockPreferences.setWallpaperImage(app, png("wall.png", 30));
        LockPreferences.setBlurredWallpaperImage(app, png("blur.png", 6));
        View root = showLock();
        assertEquals(now("h:mm"), text(root, R.id.center_clock));
        // 99 comes back from getTextSize, which reports pixels, so the stored size is applied as
        // pixels.
        assertEquals(99f, ((TextView) root.findViewById(R.id.center_clock)).getTextSize(), 0.01f);
        assertEquals(now("EEEE, MMMM d"), text(root, R.id.center_date));
        LockPreferences.set24HourFormat(app, true);
        // The time tick makes the clock read the 24-hour setting again.
        send(new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(now("HH:mm"), text(root, R.id.center_clock));

        send(battery(BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals("45%", text(root, R.id.l_root_battery_text_view));
        assertEquals(R.drawable.icon_lock_battery_30, imageRes(root, R.id.l_root_battery_image_view));
        send(battery(BatteryManager.BATTERY_STATUS_CHARGING));
        // Charging swaps the level icon for the charging icon.
        assertEquals(R.drawable.icon_lock_battery_charging, imageRes(root, R.id.l_root_battery_image_view));
        wifiLevel(0.5f);
        assertEquals(View.VISIBLE, root.findViewById(R.id.l_root_wifi_signal_image_view).getVisibility());
        assertEquals(R.drawable.icon_wifi_50, imageRes(root, R.id.l_root_wifi_signal_image_view));
        // An RSSI of -100 dBm shows signal3; the next test shows signal5 for -60.
        cell("Carrier", -100);
        assertEquals("Carrier", text(root, R.id.l_root_operator_text_view));
        assertEquals(R.drawable.signal3, imageRes(root, R.id.l_root_signal_image_view));

        // Picasso decodes on its own threads and may deliver the two images in separate batches
        for (int i = 0; i < 100 && !(shown(root, R.id.l_root_wallpaper_image_view) && shown(root, R.id.l_root_blurred_wallpaper_image_view)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
        // The 30- and 6-pixel files show that each view loads its own preference.
        assertEquals(30, imageWidth(root, R.id.l_root_wallpaper_image_view));
        assertEquals(6, imageWidth(root, R.id.l_root_blurred_wallpaper_image_view));
        // The blurred wallpaper starts fully transparent.
        assertEquals(0f, root.findViewById(R.id.l_root_blurred_wallpaper_image_view).getAlpha(), 0f);
    }

    @Test
    public void laterCellChangesReachTheOverlayAndWeakWifiHidesItsIcon() {
        View root = showLock();
        cell("First", -100);
        cell("Second", -60);
        // Only the latest of two cell updates is shown.
        assertEquals("Second", text(root, R.id.l_root_operator_text_view));
        assertEquals(R.drawable.signal5, imageRes(root, R.id.l_root_signal_image_view));
        wifiLevel(0.5f);
        wifiLevel(0.25f);
        // At 25% the Wi-Fi icon is hidden, where 50% showed icon_wifi_50.
        assertEquals(View.GONE, root.findViewById(R.id.l_root_wifi_signal_image_view).getVisibility());
    }

    @Test
    public void aClosedLockListensNoLongerForCellChangesOrTheUserPresent() {
        LockPreferences.setFingerprintSecurity(app, true);
        ServiceController<LockScreenViewService> service = lockService();
        View root = overlays().get(0);
        cell("First", -100);
        // onClose and then destroy end the lock; the lines below check that neither user-present
        // nor cell changes reach it afterwards.
        service.get().onClose();
        service.destroy();
        // Earlier starts are dropped, so any start seen next comes from the user-present
        // broadcast.
        shadowOf(app).clearStartedServices();
        send(new Intent(Intent.ACTION_USER_PRESENT)); // a closed lock is not closed again
        assertNull(shadowOf(app).getNextStartedService());
        cell("Second", -60);
        // The text keeps the value it had before the close.
        assertEquals("First", text(root, R.id.l_root_operator_text_view));
    }
}
