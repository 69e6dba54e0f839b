/*
 * Shows the fingerprint setup screen, whose one button opens the system security settings so a
 * fingerprint can be enrolled there.
 */
package com.zalvabex.settings;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.elio.lock.screen.R;

public class FingerprintSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fingerprint_setup);

        Button fingerprintConfigureButton = findViewById(R.id.a_fingerprint_configure_button);

        fingerprintConfigureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result for request code 0 is not read in this activity.
                startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 0);
            }
        });
    }
}
