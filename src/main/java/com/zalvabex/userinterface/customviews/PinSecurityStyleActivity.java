/*
 * Reads the saved lock settings once to tick the matching radio button. After that, each pick
 * saves the settings again, with only the pin style changed.
 */
package com.zalvabex.userinterface.customviews;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioGroup;

import com.elio.lock.screen.R;
import com.talvelor.library.domain.security.LockSettings;
import com.talvelor.library.domain.security.PinStyle;
import com.talvelor.library.util.LockPreferences;

/**
 * Lets the user pick the look of the PIN keypad. The choice is stored at once as the pin style of
 * the saved lock settings; the PIN itself is left as it is.
 */
public class PinSecurityStyleActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup styleGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_style);

        styleGroup = findViewById(R.id.pin_style_group);
        // The stored style is shown before the listener is attached, so showing it stores nothing.
        PinStyle pinStyle = LockPreferences.getLockSettings(this).getPinStyleType();
        // Any other stored value, null included, is shown as the iOS choice.
        if (pinStyle == PinStyle.LOLLIPOP_STYLE) {
            styleGroup.check(R.id.pin_style_lollipop);
        } else {
            styleGroup.check(R.id.pin_style_ios);
        }
        styleGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the two buttons, such as -1 when the group is cleared, store nothing.
        if (checkedId == R.id.pin_style_ios) {
            savePinStyle(PinStyle.IOS_STYLE);
        } else if (checkedId == R.id.pin_style_lollipop) {
            savePinStyle(PinStyle.LOLLIPOP_STYLE);
        }
    }

    private void savePinStyle(PinStyle pinStyle) {
        // The settings are read fresh and saved whole, so fields changed elsewhere since onCreate
        // are kept and only the pin style is replaced.
        LockSettings lockSettings = LockPreferences.getLockSettings(this);
        lockSettings.setPinStyleType(pinStyle);
        LockPreferences.saveLockSettings(this, lockSettings);
    }
}
