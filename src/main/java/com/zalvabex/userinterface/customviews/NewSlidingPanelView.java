/*
 * Inflates the control-centre layout into itself and looks up each toggle, slider and shortcut
 * once. Every tap goes through a single onClick, which tells views apart by comparing references.
 * Listeners can be set at any time after construction; until then, taps and slider releases are
 * dropped. State flows the other way through the set* methods, which only change how a toggle
 * looks or where a slider sits.
 */
package com.zalvabex.userinterface.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.elio.lock.screen.R;

/**
 * Control centre page of the lock overlay: quick toggles, brightness and volume sliders, app
 * shortcuts and the music controls (the layout's MusicView, which talks to the player over the
 * EventBus by itself). Taps go to the ActionListener / AppsListener (the
 * SlidingPanelController); the controller pushes the resulting states back through the set*
 * methods.
 */
public class NewSlidingPanelView extends FrameLayout implements View.OnClickListener {

    /**
     * Quick toggles and sliders. Levels are percentages, 0 to 100.
     */
    public interface ActionListener {
        void onWifiClicked();

        void onBluetoothClicked();

        void onAirplaneClicked();

        void onDisturbClicked();

        void onRotationClicked();

        void onAutoBrightnessClicked();

        void onFlashlightClicked();

        /**
         * Sent with the chosen percent when a drag on the volume bar ends, right before
         * onVolumeTouchReleased.
         */
        void onVolumeChanged(int newVolumeLevelPercents);

        void onBrightnessChanged(int newBrightnessPercents);

        /**
         * Follows onVolumeChanged for the same release; both come from one onStopTrackingTouch, so
         * each drag gives exactly one pair.
         */
        void onVolumeTouchReleased();

        /**
         * Follows onBrightnessChanged for the same release, in the same way as the volume pair.
         */
        void onBrightnessTouchReleased();
    }

    /**
     * Shortcut buttons that open another app or screen.
     */
    public interface AppsListener {
        void onStopwatchClicked();

        void onCalculatorClicked();

        void onCameraClicked();

        void onCalendarClicked();

        void onSettingsClicked();

        void onNavigationClicked();

        void onAlarmClicked();

        void onSettingsButtonClicked();
    }

    /**
     * Both bars get this rounded maximum, so a rounded progress reads directly as a percent, with
     * 100 as the top of the bar.
     */
    private static final int MAX_LEVEL = 100;

    /**
     * Null until setSlidingPanelActionListener is called; while it is null, toggle taps and slider
     * releases are ignored, though the bar still moves and snaps.
     */
    private ActionListener actionListener;
    /**
     * Null until setSlidingPanelAppsListener is called; while it is null, the shortcut buttons do
     * nothing.
     */
    private AppsListener appsListener;

    private View wifiToggle;
    private View bluetoothToggle;
    private View airplaneToggle;
    private View dndToggle;
    private View rotationToggle;
    private View autoBrightnessToggle;
    private View flashlightToggle;
    private RoundedSeekBar brightnessBar;
    private RoundedSeekBar volumeBar;
    private View timerButton;
    private View calculatorButton;
    private View cameraButton;
    private View calendarButton;
    private View settingsButton;
    private View mapsButton;
    private View alarmButton;
    private View appSettingsButton;

    /**
     * Every constructor runs init, so the layout and listeners exist whichever constructor the
     * inflater uses.
     */
    public NewSlidingPanelView(Context context) {
        super(context);
        init();
    }

    public NewSlidingPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewSlidingPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls below search them.
        inflate(getContext(), R.layout.view_sliding_panel, this);

        wifiToggle = findViewById(R.id.panel_wifi);
        bluetoothToggle = findViewById(R.id.panel_bluetooth);
        airplaneToggle = findViewById(R.id.panel_airplane);
        dndToggle = findViewById(R.id.panel_dnd);
        rotationToggle = findViewById(R.id.panel_rotation);
        autoBrightnessToggle = findViewById(R.id.panel_auto_brightness);
        flashlightToggle = findViewById(R.id.panel_flashlight);
        brightnessBar = findViewById(R.id.panel_brightness_seekbar);
        volumeBar = findViewById(R.id.panel_volume_seekbar);
        timerButton = findViewById(R.id.panel_timer);
        calculatorButton = findViewById(R.id.panel_calculator);
        cameraButton = findViewById(R.id.panel_camera);
        calendarButton = findViewById(R.id.panel_calendar);
        settingsButton = findViewById(R.id.panel_settings);
        mapsButton = findViewById(R.id.panel_maps);
        alarmButton = findViewById(R.id.panel_alarm);
        appSettingsButton = findViewById(R.id.panel_app_settings);

        // Each of these ids must exist in the layout; a missing one leaves null here, and the loop
        // below then fails on it.
        View[] clickable = {wifiToggle, bluetoothToggle, airplaneToggle, dndToggle, rotationToggle,
                autoBrightnessToggle, flashlightToggle, timerButton, calculatorButton, cameraButton,
                calendarButton, settingsButton, mapsButton, alarmButton, appSettingsButton};
        // All of them share this one listener, and onClick tells them apart by reference.
        for (View view : clickable) {
            view.setOnClickListener(this);
        }

        // Both bars work in percent, which matches the scale of setBrightnessLevel and
        // setVolumeLevel.
        brightnessBar.setRoundedMax(MAX_LEVEL);
        volumeBar.setRoundedMax(MAX_LEVEL);
        // The level is applied when the finger is lifted; the controller then shows the level the
        // system really took.
        brightnessBar.setOnSeekBarChangeListener(new LevelListener() {
            @Override
            void onLevelChosen(int percent) {
                // The listener is read at release time rather than captured in init, so one set
                // later still gets the value.
                if (actionListener != null) {
                    // onBrightnessChanged always comes just before onBrightnessTouchReleased, once
                    // per drag.
                    actionListener.onBrightnessChanged(percent);
                    actionListener.onBrightnessTouchReleased();
                }
            }
        });
        volumeBar.setOnSeekBarChangeListener(new LevelListener() {
            @Override
            void onLevelChosen(int percent) {
                if (actionListener != null) {
                    actionListener.onVolumeChanged(percent);
                    actionListener.onVolumeTouchReleased();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; null stops toggle and slider reports.
     */
    public void setSlidingPanelActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setSlidingPanelAppsListener(AppsListener listener) {
        appsListener = listener;
    }

    /**
     * The two listener groups are checked independently and each view belongs to one group only,
     * so at most one callback fires per tap. For example, a tap on the camera button with no
     * ActionListener set still reaches appsListener.onCameraClicked.
     */
    @Override
    public void onClick(View v) {
        if (actionListener != null) {
            if (v == wifiToggle) {
                actionListener.onWifiClicked();
            } else if (v == bluetoothToggle) {
                actionListener.onBluetoothClicked();
            } else if (v == airplaneToggle) {
                actionListener.onAirplaneClicked();
            } else if (v == dndToggle) {
                actionListener.onDisturbClicked();
            } else if (v == rotationToggle) {
                actionListener.onRotationClicked();
            } else if (v == autoBrightnessToggle) {
                actionListener.onAutoBrightnessClicked();
            } else if (v == flashlightToggle) {
                actionListener.onFlashlightClicked();
            }
        }
        if (appsListener != null) {
            if (v == timerButton) {
                appsListener.onStopwatchClicked();
            } else if (v == calculatorButton) {
                appsListener.onCalculatorClicked();
            } else if (v == cameraButton) {
                appsListener.onCameraClicked();
            } else if (v == calendarButton) {
                appsListener.onCalendarClicked();
            } else if (v == settingsButton) {
                appsListener.onSettingsClicked();
            } else if (v == mapsButton) {
                appsListener.onNavigationClicked();
            } else if (v == alarmButton) {
                appsListener.onAlarmClicked();
            } else if (v == appSettingsButton) {
                appsListener.onSettingsButtonClicked();
            }
        }
    }

    /**
     * Only the look of the toggle changes; no listener is called, so the controller can push a
     * state without it coming back as a click.
     */
    public void setWifiState(boolean enabled) {
        showState(wifiToggle, enabled);
    }

    public void setBluetoothState(boolean enabled) {
        showState(bluetoothToggle, enabled);
    }

    public void setAirplaneModeState(boolean enabled) {
        showState(airplaneToggle, enabled);
    }

    public void setDndStatus(boolean enabled) {
        showState(dndToggle, enabled);
    }

    public void setScreenRotationState(boolean enabled) {
        showState(rotationToggle, enabled);
    }

    public void setAutoBrightessState(boolean enabled) {
        showState(autoBrightnessToggle, enabled);
    }

    public void setFlashLightStatus(boolean enabled) {
        showState(flashlightToggle, enabled);
    }

    /**
     * Percent of the full brightness; values above 100 show as full.
     */
    public void setBrightnessLevel(float level) {
        // Math.round picks the nearest whole percent, so 49.6 shows as 50 and 49.4 shows as 49.
        brightnessBar.setRoundedProgress(Math.round(level));
    }

    /**
     * Percent of the maximum ring volume.
     */
    public void setVolumeLevel(float level) {
        // Same rounding as brightness, so 33.3 shows as 33.
        volumeBar.setRoundedProgress(Math.round(level));
    }

    /**
     * Setting both the selected and activated states lets a drawable or colour keyed on either one
     * follow the toggle, and an off toggle is also drawn at half opacity.
     */
    private void showState(View toggle, boolean enabled) {
        toggle.setSelected(enabled);
        toggle.setActivated(enabled);
        toggle.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Turns the end of a drag into a percentage and keeps the bar's rounded value in step with
     * where the finger left it.
     */
    private abstract static class LevelListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Called once per drag, with the rounded percent the bar shows after the snap.
         */
        abstract void onLevelChosen(int percent);

        /**
         * Progress during a drag is not reported; only the release counts, so listeners hear one
         * value per gesture.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The cast holds because this listener is only ever set on the two RoundedSeekBar
            // fields.
            RoundedSeekBar bar = (RoundedSeekBar) seekBar;
            // Converts the raw thumb position into the bar's rounded units, which setRoundedMax
            // made 0 to 100.
            int percent = bar.toRoundedProgress(bar.getProgress());
            // Writing the value back snaps the thumb to the value about to be reported, so the bar
            // and the listener agree.
            bar.setRoundedProgress(percent);
            onLevelChosen(percent);
        }
    }
}
