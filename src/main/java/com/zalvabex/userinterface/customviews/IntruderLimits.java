/*
 * Key presses flow through onClick into onDigit, which appends to entry and, once the entry
 * reaches the stored PIN's length, hands it to checkEntry; showEntry redraws the marks after every
 * change. A wrong entry goes on to onWrongPin. There the optional photo path opens a camera and
 * takes one picture, and the camera callback writes it through savePhoto, which also raises the
 * stored counter. The security question is a child view added over the keypad on demand and
 * removed by reset, by its close button or by a correct answer.
 */
package com.zalvabex.userinterface.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elio.lock.screen.R;
import com.talvelor.library.callback.LockCallback;
import com.talvelor.library.domain.security.PinStyle;
import com.talvelor.library.util.LockPreferences;
import com.zalvabex.settings.IntrudersGalleryActivity;
import com.zalvabex.settings.layout.SettingsManager;
import com.zalvabex.util.PreferenceKeys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Authentication page of the lock overlay: a PIN keypad in the stored keypad style. The right PIN
 * closes the lock; a wrong one clears the entry, vibrates when vibrations are on and, with intruder
 * selfie on, saves a front camera photo into the intruders folder (at most maxIntruders photos
 * for non-premium users). "Forgot PIN" shows the security question.
 */
@SuppressLint("ViewConstructor")
public class IntruderLimits extends FrameLayout implements View.OnClickListener {
    /**
     * Intruder photos a non-premium user gets; IntrudersGallerySettings shows what is left.
     */
    public static final int maxIntruders = 10;

    private static final String logTag = "IntruderLimits";
    /**
     * File names are prefix_yyyyMMdd_HHmmss.jpg, the form IntrudersGalleryActivity reads the date
     * from; the prefix holds no underscore.
     */
    private static final String photoPrefix = "Intruder";

    private final LockCallback callback;
    /**
     * Digits typed so far; onDigit keeps it no longer than the stored PIN, and checkEntry empties
     * it after each check.
     */
    private final StringBuilder entry = new StringBuilder();
    /**
     * Index i holds the key for digit i; onClick uses the index as the digit.
     */
    private final TextView[] digitButtons = new TextView[10];
    private final TextView titleView;
    private final TextView dotsView;
    private final View forgotButton;
    private final View deleteButton;
    /**
     * Read once when the page is built; every style other than LOLLIPOP_STYLE counts as iOS.
     */
    private final boolean iosStyle;
    /**
     * Non-null exactly while the security question is on screen.
     */
    private SecurityQuestionLayout questionLayout;

    public IntruderLimits(Context context, LockCallback callback) {
        super(context);
        this.callback = callback;
        inflate(context, R.layout.layout_password, this);

        titleView = findViewById(R.id.pin_title);
        dotsView = findViewById(R.id.pin_dots);
        forgotButton = findViewById(R.id.pin_forgot);
        deleteButton = findViewById(R.id.pin_delete);
        // The order of these ids is what maps each key to its digit.
        int[] digitIds = {R.id.pin_digit_0, R.id.pin_digit_1, R.id.pin_digit_2, R.id.pin_digit_3,
                R.id.pin_digit_4, R.id.pin_digit_5, R.id.pin_digit_6, R.id.pin_digit_7,
                R.id.pin_digit_8, R.id.pin_digit_9};
        for (int i = 0; i < digitIds.length; i++) {
            digitButtons[i] = findViewById(digitIds[i]);
            digitButtons[i].setOnClickListener(this);
        }
        forgotButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        iosStyle = LockPreferences.getLockSettings(context).getPinStyleType() != PinStyle.LOLLIPOP_STYLE;
        applyKeypadStyle();
        showEntry();
    }

    /**
     * True when a PIN is set, the same value that shows the "enable PIN" switch on in the
     * settings; without it, reaching this page closes the lock.
     */
    @Override
    public boolean isEnabled() {
        // Overrides View.isEnabled, so it reports the PIN setting and not any state set through
        // setEnabled.
        return SettingsManager.getInstance().hasSecurityType();
    }

    /**
     * Back to an empty entry (screen off): clears the typed digits and closes the security
     * question.
     */
    public void reset() {
        entry.setLength(0);
        titleView.setText(R.string.lockview_pin_title);
        showEntry();
        hideSecurityQuestion();
    }

    @Override
    public void onClick(View v) {
        if (v == forgotButton) {
            showSecurityQuestion();
        } else if (v == deleteButton) {
            // Delete on an empty entry does nothing.
            if (entry.length() > 0) {
                entry.deleteCharAt(entry.length() - 1);
                showEntry();
            }
        } else {
            for (int digit = 0; digit < digitButtons.length; digit++) {
                if (v == digitButtons[digit]) {
                    onDigit(digit);
                }
            }
        }
    }

    private void onDigit(int digit) {
        // The stored PIN is read on every key press, so a changed PIN applies from the next press.
        String pin = storedPin();
        // Presses beyond the PIN's length are ignored; with a 4-digit PIN the fourth digit
        // triggers the check, and the entry is empty again afterwards.
        if (entry.length() < pin.length()) {
            // The first digit of a new try replaces the wrong-PIN title.
            if (entry.length() == 0) {
                titleView.setText(R.string.lockview_pin_title);
            }
            entry.append(digit);
            showEntry();
            // The entry is checked as soon as it is as long as the stored PIN.
            if (entry.length() == pin.length()) {
                checkEntry(pin);
            }
        }
    }

    private void checkEntry(String pin) {
        boolean correct = entry.toString().equals(pin);
        // The entry is cleared before the outcome is handled, so the next attempt starts empty
        // whether this one passed or failed.
        entry.setLength(0);
        showEntry();
        if (correct) {
            titleView.setText(R.string.lockview_pin_title);
            callback.onClose();
        } else {
            onWrongPin();
        }
    }

    private void onWrongPin() {
        titleView.setText(R.string.lockview_pin_wrong);
        // The vibration lasts 200 milliseconds.
        if (SettingsManager.getInstance().isVibrationEnabled()) {
            ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        }
        if (LockPreferences.isIntruderSelfie(getContext())) {
            // The camera callback holds this context until the picture arrives; the application
            // context keeps it from being tied to this view.
            takeIntruderPhoto(getContext().getApplicationContext());
        }
    }

    private String storedPin() {
        return LockPreferences.getLockSettings(getContext()).getPin();
    }

    /**
     * iOS: one circle per PIN digit, filled for each typed one. Lollipop: a dot per typed digit.
     */
    private void showEntry() {
        StringBuilder dots = new StringBuilder();
        if (iosStyle) {
            // With a 4-digit PIN and one digit typed, this gives one filled mark and three empty
            // ones, with a space between marks and none after the last.
            int length = storedPin().length();
            for (int i = 0; i < length; i++) {
                dots.append(i < entry.length() ? '\u25CF' : '\u25CB');
                if (i < length - 1) {
                    dots.append(' ');
                }
            }
        } else {
            // Only as many marks as digits typed, so the PIN's length is not shown.
            for (int i = 0; i < entry.length(); i++) {
                dots.append('\u2022');
            }
        }
        dotsView.setText(dots);
    }

    /**
     * iOS keys are outlined circles; Lollipop keys are flat.
     */
    private void applyKeypadStyle() {
        for (TextView button : digitButtons) {
            if (iosStyle) {
                // Each key gets its own drawable.
                GradientDrawable ring = new GradientDrawable();
                ring.setShape(GradientDrawable.OVAL);
                ring.setColor(Color.TRANSPARENT);
                // 1.5dp in pixels, truncated by the cast: 3 at density 2, and 2 at density 1.5.
                ring.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f,
                        getResources().getDisplayMetrics()), Color.WHITE);
                button.setBackgroundDrawable(ring);
            } else {
                button.setBackgroundDrawable(null);
            }
        }
    }

    private void showSecurityQuestion() {
        // Only one question layout at a time.
        if (questionLayout != null) {
            return;
        }
        questionLayout = new SecurityQuestionLayout(getContext(), null, 0);
        questionLayout.setResetPasswordListener(new SecurityQuestionLayout.ResetPasswordListener() {
            @Override
            public void onReset() {
                // the right answer removes the PIN and unlocks
                SettingsManager.getInstance().resetSecurityType();
                hideSecurityQuestion();
                callback.onClose();
            }
        });
        questionLayout.setCloseButtonListener(new SecurityQuestionLayout.CloseListener() {
            @Override
            public void onClose() {
                hideSecurityQuestion();
            }
        });
        // Added last, so it covers the whole keypad.
        addView(questionLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void hideSecurityQuestion() {
        if (questionLayout != null) {
            // Dropping the reference lets the next Forgot PIN press build a fresh layout.
            removeView(questionLayout);
            questionLayout = null;
        }
    }

    /**
     * Takes a photo with the front camera (the default camera when there is none) and saves it in
     * the intruders folder. Non-premium users stop getting photos once the counter reaches
     * maxIntruders.
     */
    private static void takeIntruderPhoto(final Context context) {
        // Premium users have no limit; for everyone else a counter of 10 or more stops here before
        // the camera opens. The counter grows only in savePhoto, after a file is written.
        if (!PreferenceKeys.isPremium(context) && PreferenceKeys.getIntruderCounter(context) >= maxIntruders) {
            Log.e(logTag, "intruder photo limit reached");
            return;
        }
        Camera camera = null;
        try {
            camera = openFrontCamera();
            if (camera == null) {
                Log.e(logTag, "no camera");
                return;
            }
            // takePicture needs a running preview; a texture nobody shows serves as its target.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            // The picture arrives asynchronously; the callback saves it and releases the camera,
            // while the catch below covers only failures during setup.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    savePhoto(context, data);
                    taken.release();
                }
            });
        } catch (IOException | RuntimeException e) {
            // no camera permission, camera in use or gone
            Log.e(logTag, "intruder photo failed: " + e.getMessage());
            if (camera != null) {
                camera.release();
            }
        }
    }

    private static Camera openFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first front-facing camera by id is used.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return Camera.open(id);
            }
        }
        // Camera.open() without an id opens the first back-facing camera and returns null when
        // there is none, which the caller handles.
        return Camera.open();
    }

    /**
     * Writes the JPEG data to Pictures/Intruders/Intruder_yyyyMMdd_HHmmss.jpg (a numbered suffix
     * when that second already has a photo) and counts the photo.
     */
    private static void savePhoto(Context context, byte[] data) {
        File directory = IntrudersGalleryActivity.getIntrudersDirectory();
        // The folder must exist or be created; otherwise nothing is saved and nothing is counted.
        if (!directory.exists() && !directory.mkdirs()) {
            Log.e(logTag, "cannot create " + directory);
            return;
        }
        // Locale.US keeps the timestamp in ASCII digits whatever the device locale.
        String name = photoPrefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(directory, name + ".jpg");
        // Two photos in the same second become Intruder_<stamp>.jpg and Intruder_<stamp>_1.jpg,
        // then _2 and so on.
        for (int n = 1; file.exists(); n++) {
            file = new File(directory, name + "_" + n + ".jpg");
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            // Counted only after the write succeeded, so failed saves leave the limit untouched.
            PreferenceKeys.setIntruderCounter(context, PreferenceKeys.getIntruderCounter(context) + 1);
        } catch (IOException e) {
            Log.e(logTag, "cannot save " + file + ": " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    // Closed in finally, so the stream is closed on both success and failure.
                    out.close();
                } catch (IOException e) {
                    Log.e(logTag, "cannot close " + file);
                }
            }
        }
    }
}
