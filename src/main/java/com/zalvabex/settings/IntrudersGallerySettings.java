/*
 * Lets the user turn the intruder selfie feature on or off and open the intruders gallery. On
 * creation it asks for storage and camera access and binds the switch and both buttons. For
 * non-premium users it also appends how many intruder captures remain to the description. All
 * clicks go through one onClick handler, which keeps the switch state and the stored intruder
 * selfie preference in step.
 */
package com.zalvabex.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.elio.lock.screen.R;
import com.talvelor.library.util.LockPreferences;
import com.zalvabex.permission.PermissionRequester;
import com.zalvabex.permission.PermissionType;
import com.zalvabex.userinterface.customviews.IntruderLimits;
import com.zalvabex.util.PreferenceKeys;

/**
 * Activity that allows users to set their preferred options for Intruder Selfie, as well as navigating to the Intruder Selfie Gallery.
 */
public class IntrudersGallerySettings extends AppCompatActivity implements View.OnClickListener, PermissionRequester.PermissionCallback {
    /**
     * Held as a field because the enable button reads and flips this switch as well as the
     * switch's own click.
     */
    private Switch enableSwitch;
    TextView enableDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_settings);
        initViews();
    }

    private void initViews() {
        // Permissions are requested on every creation. The enable button asks again, with the same
        // request code, if either permission is still missing.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1111);

        enableSwitch = findViewById(R.id.intruder_settings_enable_switch);
        Button enableButton = findViewById(R.id.intruder_settings_enable_button);
        Button seeIntrudersButton = findViewById(R.id.intruder_settings_see_intruders_button);
        enableDescription = findViewById(R.id.intruder_settings_enble_description);
        // Only non-premium users see the count, worked out as the limit minus the captures so far.
        // For example, a limit of 10 with 3 recorded appends ". " plus the remaining text and "7".
        if (!PreferenceKeys.isPremium(this))
        {
            enableDescription.setText(enableDescription.getText() + ". " + getResources().getString(R.string.intruders_remaining) + Integer.toString(IntruderLimits.maxIntruders - PreferenceKeys.getIntruderCounter(this)));
        }

        // The switch starts from the stored preference, so it shows the saved state each time the
        // screen opens.
        enableSwitch.setChecked(LockPreferences.isIntruderSelfie(this));
        enableSwitch.setOnClickListener(this);
        enableButton.setOnClickListener(this);
        seeIntrudersButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.intruder_settings_enable_switch:
                // Android flips a Switch's checked state before its click listener runs, so
                // isChecked here already holds the new value to store.
                LockPreferences.setIntruderSelfie(this, ((Switch) view).isChecked());
                break;
            case R.id.intruder_settings_enable_button: {
                // Both storage and camera must be granted. If either is missing, the toggle is
                // skipped and the permissions are requested instead.
                boolean permissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                if (permissionGranted) {
                    // The preference is written with the inverse of the current switch state
                    // first, and then the switch is flipped, so both end up with the same new
                    // value.
                    LockPreferences.setIntruderSelfie(this, !enableSwitch.isChecked());
                    enableSwitch.setChecked(!enableSwitch.isChecked());
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1111);
                }
                break;
            }
            case R.id.intruder_settings_see_intruders_button:
                startActivity(new Intent(getApplicationContext(), IntrudersGalleryActivity.class));
                break;
        }
    }

    @Override
    public void onPermissionGranted(String[] permissions, PermissionType permissionType) {

    }

    @Override
    public void onPermissionDenied(String[] permissions, PermissionType permissionType) {

    }
}
