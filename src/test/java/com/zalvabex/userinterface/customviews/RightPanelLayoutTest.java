/*
 * Robolectric checks of the control-centre panel inside the lock overlay. Its toggles change
 * system state and follow system broadcasts, its sliders set ring volume and brightness, and its
 * shortcuts close the lock and start their app. Each case shows the lock through
 * LockRootLayoutTest.showLock and taps views by id on the returned overlay. click idles the looper
 * and reports isActivated, which the asserts treat as a toggle's on state. Started apps are read
 * past the CloseSecurityActivity that the overlay starts on layout.
 */
package com.zalvabex.userinterface.customviews;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.elio.lock.screen.R;
import com.talvelor.library.main.activities.CloseSecurityActivity;
import com.talvelor.library.util.LockPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;

import static com.zalvabex.userinterface.customviews.LockRootLayoutTest.overlays;
import static com.zalvabex.userinterface.customviews.LockRootLayoutTest.showLock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RightPanelLayoutTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    /** The next app the lock started, past the keyguard-closing screen it starts on layout. */
    private Intent nextStarted() {
        Intent intent;
        do {
            // Returns null when the queue is empty, otherwise the first start that is not
            // CloseSecurityActivity; intents without a component are returned as they are.
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(CloseSecurityActivity.class.getName()));
        return intent;
    }

    private static boolean click(View panel, int id) {
        panel.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // Read after idling, so the view reflects the click and anything it posted.
        return panel.findViewById(id).isActivated();
    }

    /** Android's answer to a Wi-Fi switch. */
    private void wifiBroadcast(int state) {
        // The broadcast the system sends after a Wi-Fi switch, with EXTRA_WIFI_STATE as its only
        // extra.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        ShadowLooper.idleMainLooper();
    }

    private int setting(String name) {
        // -1 marks a setting that was never written.
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    /** A finger put down and lifted at the given fraction of a slider. */
    public static <T extends View> T slide(T bar, float fraction) {
        // The touch x lies within the padding: fraction 0 is the left content edge and 1 the
        // right; with width 200 and padding 10 on each side, 0.2 gives 10 + 0.2 × 180 = 46.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        // Down and up at the same x, 50 ms apart, with no move between them; y stays at 1.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));
        return bar;
    }

    @Test
    public void togglesChangeSystemStateAndShowIt() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the first click must turn it on.
        wifi.setWifiEnabled(false);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera permission and a camera with id "0" let the flashlight toggle set torch mode.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        View panel = showLock();
        // Rotation starts on.
        assertTrue(panel.findViewById(R.id.panel_rotation).isActivated());
        // a network change carries no Wi-Fi state: the toggle still shows it off
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(panel.findViewById(R.id.panel_wifi).isActivated());

        // The click turns Wi-Fi on in WifiManager; the toggle shows it after the ENABLING
        // broadcast, which counts as on.
        click(panel, R.id.panel_wifi);
        assertTrue(wifi.isWifiEnabled());
        wifiBroadcast(WifiManager.WIFI_STATE_ENABLING);
        assertTrue(panel.findViewById(R.id.panel_wifi).isActivated());
        assertTrue(click(panel, R.id.panel_bluetooth));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(click(panel, R.id.panel_dnd));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // Rotation turns off, and LockPreferences then holds 1.
        assertFalse(click(panel, R.id.panel_rotation));
        assertEquals(1, LockPreferences.getAutoRotate(app));
        assertTrue(click(panel, R.id.panel_auto_brightness));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertTrue(click(panel, R.id.panel_flashlight));
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // A second click turns the torch off again.
        assertFalse(click(panel, R.id.panel_flashlight));
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        // system changes reach the toggles too
        wifiBroadcast(WifiManager.WIFI_STATE_DISABLING);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(panel.findViewById(R.id.panel_wifi).isActivated());
        assertFalse(panel.findViewById(R.id.panel_bluetooth).isActivated());

        // airplane mode is switched in the system's screen, opened through the lock
        click(panel, R.id.panel_airplane);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
        // No window is left after the wireless settings screen starts.
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void slidersSetRingVolumeAndManualBrightness() {
        View panel = showLock();
        // A full slide gives progress 100 and the ring stream at its maximum.
        assertEquals(100, slide((RoundedSeekBar) panel.findViewById(R.id.panel_volume_seekbar), 1f).getRoundedProgress());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));

        // Brightness mode is automatic beforehand, to see the slider switch it to manual.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        assertEquals(20, slide((RoundedSeekBar) panel.findViewById(R.id.panel_brightness_seekbar), 0.2f).getRoundedProgress());
        // 20% of the 0 to 255 brightness range: 0.2 × 255 = 51.
        assertEquals(51, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void withoutPinShortcutsCloseTheLockAndStartTheirApp() {
        ResolveInfo calculator = new ResolveInfo();
        calculator.activityInfo = new ActivityInfo();
        // Registered so the CATEGORY_APP_CALCULATOR intent resolves in the package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALCULATOR), calculator);
        // ids[i] pairs with actions[i]; the app-settings shortcut's intent has no action, so null
        // is expected.
        int[] ids = {R.id.panel_timer, R.id.panel_calculator, R.id.panel_camera, R.id.panel_calendar,
                R.id.panel_settings, R.id.panel_maps, R.id.panel_alarm, R.id.panel_app_settings};
        String[] actions = {AlarmClock.ACTION_SET_TIMER, Intent.ACTION_MAIN, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA,
                Intent.ACTION_VIEW, Settings.ACTION_SETTINGS, Intent.ACTION_VIEW, AlarmClock.ACTION_SET_ALARM, null};
        for (int i = 0; i < ids.length; i++) {
            // Each shortcut closes the lock, so each round shows a new one.
            View panel = showLock();
            click(panel, ids[i]);
            assertEquals(actions[i], nextStarted().getAction());
            assertTrue(overlays().isEmpty());
            // the closed lock's music controls leave the bus
            assertFalse(EventBus.getDefault().isRegistered(panel.findViewById(R.id.control_song_name).getParent()));
        }
        // and no closed panel still listens for Bluetooth
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)));
    }
}
