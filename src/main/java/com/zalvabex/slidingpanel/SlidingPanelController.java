/*
 * Connects the quick-settings panel view to device state and actions. The constructor registers
 * itself as the view's action and apps listener and pushes the current Wi-Fi, Bluetooth, airplane
 * mode, brightness mode, rotation and sound state into the view. It also registers receivers that
 * keep Wi-Fi and Bluetooth current, and the owner later calls the two unregister methods. Toggle
 * clicks change a setting directly and update the view, while launch clicks take an Intent from
 * IntentFactory and pass it to the IntentListener. Slider callbacks convert between percentages
 * and either the ring volume index or the 0 to 255 brightness value.
 */
package com.zalvabex.slidingpanel;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.debug.log.Logger;
import com.talvelor.library.util.LockPreferences;
import com.talvelor.library.util.PermissionChecks;
import com.zalvabex.userinterface.customviews.NewSlidingPanelView;

import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

public class SlidingPanelController implements NewSlidingPanelView.ActionListener, NewSlidingPanelView.AppsListener {

    private WifiManager wifiManager;
    private AudioManager audioManager;
    /**
     * Every launch click calls this without a null check, so it must be set before such a click
     * arrives.
     */
    private IntentListener listener;
    private Context context;
    private NewSlidingPanelView panelView;

    private String logTag = "SlidingPanelManager";

    public interface IntentListener {
        void launchIntent(Intent intent);
    }

    public void setListener(IntentListener listener) {
        this.listener = listener;
    }

    public SlidingPanelController(Context context, NewSlidingPanelView panelView) {
        this.context = context;
        this.panelView = panelView;
        Logger.logCall();

        // The view reports clicks and slider changes back through these two interfaces.
        panelView.setSlidingPanelActionListener(this);
        panelView.setSlidingPanelAppsListener(this);
        initialize();
    }

    private void initialize() {
        // Created first because syncSoundState, the last step, reads volumes through it.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        initWifi();
        initBluetooth();
        syncAirplaneMode();
        syncAutoBrightness();
        syncScreenRotation();
        syncSoundState();
    }

    private void syncAutoBrightness() {
        // A missing mode value counts as manual, so the view shows auto only when the setting is
        // explicitly automatic.
        boolean enabled = Settings.System.getInt(context.getContentResolver(), SCREEN_BRIGHTNESS_MODE,
                SCREEN_BRIGHTNESS_MODE_MANUAL) == SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        panelView.setAutoBrightessState(enabled);
    }

    private void syncSoundState() {
        // The do-not-disturb indicator is derived from volumes and ringer mode, not from a stored
        // flag.
        panelView.setDndStatus(isDndActive(audioManager));
    }

    private void syncAirplaneMode() {
        setAirplaneModeState(isAirplaneModeOn());
    }

    private void initWifi() {
        // Its state is pushed to the view once now, then kept current by wifiReceiver.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        updateWifiState(wifiManager.getWifiState());
        registerWifiReceiver();
    }

    private void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Network and Wi-Fi state broadcasts both end in updateWifiState.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.EXTRA_WIFI_STATE);
        context.registerReceiver(wifiReceiver, intentFilter);
    }

    private void initBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Devices without Bluetooth have no default adapter; then no state is set and no receiver
        // is registered, which unregisterBluetoothReceiver mirrors.
        if (bluetoothAdapter != null) {
            updateBluetoothState(bluetoothAdapter.getState());
            registerBluetoothReceiver();
        }
    }

    private void registerBluetoothReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothReceiver, intentFilter);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isAirplaneModeOn() {
        // Below API 17 the flag is in Settings.System, and from API 17 it is in Settings.Global;
        // both treat a missing value as 0, meaning off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread for each matching
     * broadcast.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the extra, such as a network state change, gives the manager's
            // current state.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, wifiManager.getWifiState());
            updateWifiState(wifiState);
        }
    };

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra counts as STATE_OFF, so the view shows Bluetooth as off.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);

                updateBluetoothState(state);
            }
        }
    };

    //update utilities
    private void updateWifiState(int wifiState) {
        // Only disabled and disabling show as off; enabled, enabling and unknown all show as on.
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLED:
            case WifiManager.WIFI_STATE_DISABLING:
                panelView.setWifiState(false);
                break;
            default:
                panelView.setWifiState(true);
        }
    }

    private void updateBluetoothState(int btState) {
        // On and turning on show as on; every other value shows as off.
        switch (btState) {
            case BluetoothAdapter.STATE_ON:
            case BluetoothAdapter.STATE_TURNING_ON:
                panelView.setBluetoothState(true);
                break;
            default:
                panelView.setBluetoothState(false);
                break;
        }
    }

    private void setAirplaneModeState(boolean enabled) {
        panelView.setAirplaneModeState(enabled);
    }

    //screen rotation
    private void syncScreenRotation() {
        // A stored auto-rotate value of 0 shows rotation as on; any other value shows it off.
        panelView.setScreenRotationState(LockPreferences.getAutoRotate(context) == 0);
    }

    /**
     * sound functionality
     */
    private void setSilentMode() {
        // Used from API 23: five streams get a negative index and the ringer goes silent.
        // isDndActive checks these same five streams and the ringer mode.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, -100, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setStreamVolume(AudioManager.STREAM_DTMF, -100, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, -100, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, -100, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, -100, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    private void setNormalMode() {
        // Counterpart of setSilentMode, with index 100 on the same streams and the normal ringer
        // mode.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 100, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setStreamVolume(AudioManager.STREAM_DTMF, 100, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 100, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 100, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 100, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    /**
     * Used below API 23: mutes streams rather than setting their volumes, and leaves the ringer
     * mode unchanged.
     */
    private void muteStreams() {
        audioManager.setStreamMute(AudioManager.STREAM_ALARM, true);
        audioManager.setStreamMute(AudioManager.STREAM_ALARM, true);
        audioManager.setStreamMute(AudioManager.STREAM_DTMF, true);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
    }

    private void unmuteStreams() {
        audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
        audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
        audioManager.setStreamMute(AudioManager.STREAM_DTMF, false);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
    }

    private boolean isDndActive(AudioManager am) {
        // Active only when all five streams read 0 and the ringer is silent; for example, music at
        // volume 3 makes it inactive even in silent mode.
        return areVolumesZero(am) && !isRingerNotSilent(am);
    }

    private boolean areVolumesZero(AudioManager am) {
        return am.getStreamVolume(AudioManager.STREAM_ALARM) == 0
                && am.getStreamVolume(AudioManager.STREAM_DTMF) == 0
                && am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
                && am.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0
                && am.getStreamVolume(AudioManager.STREAM_SYSTEM) == 0;
    }
    private boolean isRingerNotSilent(AudioManager am) {
        int ringerMode = am.getRingerMode();
        Log.e(logTag, "ringer mode: " + ringerMode);
        return (ringerMode != AudioManager.RINGER_MODE_SILENT);
    }

    private void applyDndState(boolean enabled) {
        if (enabled) {
            // API 23 and up set volumes and the ringer mode; older versions mute or unmute streams
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setSilentMode();
            } else {
                muteStreams();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setNormalMode();
            } else {
                unmuteStreams();
            }
        }
    }

    private void toggleAutoBrightness() {
        // Without write-settings access the click does nothing and the view keeps its state.
        if (PermissionChecks.hasWriteSettingsAccess(context)) {
            int brightnessMode = Settings.System.getInt(context.getContentResolver(), SCREEN_BRIGHTNESS_MODE,
                    SCREEN_BRIGHTNESS_MODE_MANUAL);
            // Manual switches to automatic and moves the brightness slider to 50; any other stored
            // mode switches to manual.
            if (brightnessMode == SCREEN_BRIGHTNESS_MODE_MANUAL) {
                Settings.System.putInt(context.getContentResolver(), SCREEN_BRIGHTNESS_MODE,
                        SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                panelView.setAutoBrightessState(true);
                panelView.setBrightnessLevel(50);
            } else {
                Settings.System.putInt(context.getContentResolver(), SCREEN_BRIGHTNESS_MODE,
                        SCREEN_BRIGHTNESS_MODE_MANUAL);
                panelView.setAutoBrightessState(false);
            }
        }
    }

    private void disableAutoBrightness() {
        // Called before every brightness write from the slider; without write-settings access it
        // changes nothing.
        if (PermissionChecks.hasWriteSettingsAccess(context)) {
            Settings.System.putInt(context.getContentResolver(), SCREEN_BRIGHTNESS_MODE,
                    SCREEN_BRIGHTNESS_MODE_MANUAL);
            panelView.setAutoBrightessState(false);
        }
    }

    private void syncVolumeLevel() {
        float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // The ring index as a percentage, computed in floats: 5 of a maximum 7 gives about 71.4,
        // and a maximum of 0 gives NaN.
        float volumeLevel = (streamVolumeCurrent / streamVolumeMax) * 100;
        panelView.setVolumeLevel(volumeLevel);
    }

    @Override
    public void onDisturbClicked() {
        // The current state is read again from the audio system, not from the view, so the toggle
        // follows changes made elsewhere.
        boolean enabled = isDndActive(audioManager);
        final boolean toggledEnabled = !enabled;
        applyDndState(toggledEnabled);
        panelView.setDndStatus(toggledEnabled);
    }

    @Override
    public void onWifiClicked() {
        toggleWifi();
    }

    private void toggleWifi() {
        boolean enabled = wifiManager.isWifiEnabled();
        // The view shows the requested state at once; wifiReceiver then updates it as state-change
        // broadcasts arrive.
        wifiManager.setWifiEnabled(!enabled);
        panelView.setWifiState(!enabled);
    }

    @Override
    public void onAirplaneClicked() {
        // Airplane mode is not toggled here; the wireless settings screen is opened instead.
        listener.launchIntent(IntentFactory.wirelessSettingsIntent());
    }

    @Override
    public void onAutoBrightnessClicked() {
        toggleAutoBrightness();
    }

    @Override
    public void onBluetoothClicked() {
        toggleBluetooth();
    }

    private void toggleBluetooth() {
        // Attempt to get a bluetooth adapter.  Will be null if the device doesn't support bluetooth
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return;
        }

        // The adapter's enable and disable work asynchronously, so the isEnabled read below may
        // still give the old state. bluetoothReceiver updates the view when the change is
        // broadcast.
        if (mBluetoothAdapter.isEnabled())
            mBluetoothAdapter.disable();        //turn bluetooth off programmatically
        else
            mBluetoothAdapter.enable();
        //for quickbar update
        panelView.setBluetoothState(mBluetoothAdapter.isEnabled());
    }

    @Override
    public void onRotationClicked() {
        int isAutoRotate = LockPreferences.getAutoRotate(context);
        // Flips a stored 1 to 0 and any other value to 1, then shows rotation on only when the
        // stored value is 0.
        if (isAutoRotate == 1) {
            LockPreferences.setAutoRotate(context, 0);
        } else {
            LockPreferences.setAutoRotate(context, 1);
        }
        //for quickbar update
        panelView.setScreenRotationState(LockPreferences.getAutoRotate(context) == 0);
    }

    //internal callbacks listeners
    @Override
    public void onVolumeTouchReleased() {
        Logger.logCall();
        syncVolumeLevel();
    }

    @Override
    public void onBrightnessTouchReleased() {
        syncBrightnessLevel();
    }

    private void syncBrightnessLevel() {
        int brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 127);
        // Brightness from 0 to 255 as a percentage, with 127 used if unset; for example, 191 gives
        // about 74.9.
        float brightnessLevel = (float) brightness / 255 * 100;
        panelView.setBrightnessLevel(brightnessLevel);
    }

    //external callbacks listeners
    @Override
    public void onVolumeChanged(int newVolumeLevelPercents) {
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // Percentage to ring index, truncated by the cast: 50 percent of a maximum 7 gives 3.5,
        // stored as 3.
        float newVolume = maxVolume * (newVolumeLevelPercents / 100f);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, (int) newVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    @Override
    public void onBrightnessChanged(int newBrightnessPercents) {
        Logger.logValue(newBrightnessPercents);
        // Percentage to the 0 to 255 range, truncated: 40 gives 102.
        int brightness = (int) (255 * (newBrightnessPercents / 100f));
        Log.e(logTag, "onBrightnessChanged: " + brightness);
        // Manual mode is forced first; both that step and the level write need write-settings
        // access.
        disableAutoBrightness();
        if (PermissionChecks.hasWriteSettingsAccess(context)) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        }
    }

    /**
     * Flashlight state
     */
    private boolean flashlightOn = false;
    /**
     * The camera that holds the torch below API 23, kept until the torch is turned off.
     */
    private Camera camera;

    @Override
    public void onFlashlightClicked() {
        Log.e(logTag, "onFlashlightClicked: " + flashlightOn);
        // Without camera permission the click is ignored and flashlightOn keeps its value.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (!flashlightOn) {
                Log.e(logTag, "enableFlashlight");
                enableFlashlight();
                flashlightOn = true;
                panelView.setFlashLightStatus(true);
            } else {
                Log.e(logTag, "disable");
                disableFlashlight();
                flashlightOn = false;
                panelView.setFlashLightStatus(false);
            }
        }
    }

    public void enableFlashlight() {
        Log.d(logTag, "Enable flash light");

        // API 23 and up switch the torch through CameraManager without opening a camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                // Uses the first id in the camera list for the torch.
                String cameraId = cameraManager.getCameraIdList()[0];
                cameraManager.setTorchMode(cameraId, true);
            } catch (CameraAccessException e) {
                Log.e(logTag, "camera: " + e.getMessage());
            }
        } else {
            try {
                // Below API 23 the torch needs an open camera in torch flash mode with the preview
                // running. The camera is kept in the field so disableFlashlight can stop and
                // release it.
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void disableFlashlight() {
        Log.d(logTag, "disableFlashlight");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                // Turns off the torch on the same first camera id used to enable it.
                String cameraId = cameraManager.getCameraIdList()[0];
                cameraManager.setTorchMode(cameraId, false);
            } catch (CameraAccessException e) {

            }
        } else {
            try {
                // Null when the camera was never opened on this path, in which case nothing is
                // released.
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void unregisterWifiReceiver() {
        // Pairs with the registration in initWifi; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        context.unregisterReceiver(wifiReceiver);
    }

    /**
     * Only a device with Bluetooth has the receiver registered by initBluetooth.
     */
    public void unregisterBluetoothReceiver() {
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            context.unregisterReceiver(bluetoothReceiver);
        }
    }

    @Override
    public void onStopwatchClicked() {
        // Like the other launch handlers, hands an IntentFactory intent straight to the listener.
        listener.launchIntent(IntentFactory.alarmOrTimerIntent());
    }

    @Override
    public void onCalculatorClicked() {
        // calculatorIntent may return null, which is then passed to the listener as is.
        listener.launchIntent(IntentFactory.calculatorIntent(context));
    }

    @Override
    public void onCameraClicked() {
        listener.launchIntent(IntentFactory.cameraIntent());
    }

    @Override
    public void onCalendarClicked() {
        listener.launchIntent(IntentFactory.calendarIntent());
    }

    @Override
    public void onSettingsClicked() {
        listener.launchIntent(IntentFactory.settingsIntent());
    }

    @Override
    public void onNavigationClicked() {
        listener.launchIntent(IntentFactory.mapsIntent());
    }

    @Override
    public void onAlarmClicked() {
        listener.launchIntent(IntentFactory.alarmIntent());
    }

    @Override
    public void onSettingsButtonClicked() {
        listener.launchIntent(IntentFactory.mainSettingsIntent(context));
    }
}
