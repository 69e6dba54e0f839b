package com.zalvabex.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elio.lock.screen.R;
import com.talvelor.library.domain.security.LockSettings;
import com.talvelor.library.domain.security.PinStyle;
import com.talvelor.library.util.LockPreferences;

/**
 * Sets the PIN of the lock screen. The PIN is typed twice; only when both entries match is it
 * saved as the lock settings for a PIN, keeping the keypad style already chosen. Two different
 * entries are refused and the setup starts again, with nothing saved.
 */
public class SecurityPinSetupActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The keypad of the lock screen takes PINs of four digits.
     */
    public static final int PIN_LENGTH = 4;

    private TextView instructionText;
    private EditText pinEditText;
    private Button nextButton;

    /**
     * The first entry while the second one is awaited; null while the first one is awaited.
     */
    private String firstPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_setup);

        instructionText = findViewById(R.id.pin_setup_instruction);
        pinEditText = findViewById(R.id.pin_setup_edit_text);
        nextButton = findViewById(R.id.pin_setup_button);
        nextButton.setOnClickListener(this);
        showFirstEntry();
    }

    @Override
    public void onClick(View view) {
        if (view == nextButton) {
            String pin = pinEditText.getText().toString();
            if (firstPin == null) {
                onFirstEntry(pin);
            } else {
                onSecondEntry(pin);
            }
        }
    }

    private void onFirstEntry(String pin) {
        if (!isValidPin(pin)) {
            pinEditText.setError(getString(R.string.settings_pin_invalid, PIN_LENGTH));
            return;
        }
        firstPin = pin;
        pinEditText.setText("");
        instructionText.setText(R.string.settings_pin_confirm);
        nextButton.setText(R.string.settings_pin_save);
    }

    private void onSecondEntry(String pin) {
        if (!pin.equals(firstPin)) {
            Toast.makeText(this, R.string.settings_pin_mismatch, Toast.LENGTH_LONG).show();
            showFirstEntry();
            return;
        }
        savePin(pin);
        Toast.makeText(this, R.string.settings_pin_saved, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    private void showFirstEntry() {
        firstPin = null;
        pinEditText.setText("");
        instructionText.setText(getString(R.string.settings_pin_enter, PIN_LENGTH));
        nextButton.setText(R.string.settings_pin_next);
    }

    private boolean isValidPin(String pin) {
        if (pin.length() != PIN_LENGTH) {
            return false;
        }
        for (int i = 0; i < pin.length(); i++) {
            if (!Character.isDigit(pin.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Saves the PIN as the lock's security with the keypad style of the current settings.
     */
    private void savePin(String pin) {
        PinStyle pinStyle = LockPreferences.getLockSettings(this).getPinStyleType();
        if (pinStyle == null) {
            pinStyle = PinStyle.IOS_STYLE;
        }
        LockPreferences.saveLockSettings(this, LockSettings.createForPin(pin, pinStyle));
    }
}
