/*
 * Builds a two-button alert from string resources each time the fragment creates its dialog, so
 * the fragment keeps no state of its own. Only the Rate button has a listener, and it hands the
 * hosting activity to LockDialog.rateApp.
 */
package com.zalvabex.userinterface.customviews;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.elio.lock.screen.R;

/**
 * Shown by the Rate row of the settings screen. Rate stores the app as rated and opens its store
 * page; Not now only closes the dialog.
 */
public class MissilesDialog extends DialogFragment {

    /**
     * The fragment takes no arguments, so a plain new instance is all the factory needs.
     */
    public static MissilesDialog getInstance() {
        return new MissilesDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings_rate_dialog_title)
                .setMessage(R.string.settings_rate_dialog_message)
                .setPositiveButton(R.string.settings_rate_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getActivity is read when the button is tapped, not when the dialog is
                        // built, so rateApp gets the activity the fragment is attached to at that
                        // moment.
                        LockDialog.rateApp(getActivity());
                    }
                })
                .setNegativeButton(R.string.settings_not_now_button, null)
                .create();
    }
}
