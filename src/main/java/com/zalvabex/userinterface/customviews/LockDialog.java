/*
 * Both buttons end the visit: Rate goes through rateApp, which writes the rated flag and starts a
 * store intent, and Exit finishes the hosting activity.
 */
package com.zalvabex.userinterface.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.elio.lock.screen.R;
import com.zalvabex.util.PreferenceKeys;

/**
 * Shown by Back on the settings screen while the app is not rated. Rate stores the app as rated and
 * opens its store page; Exit closes the screen that showed the dialog.
 */
public class LockDialog extends DialogFragment {

    /**
     * A new fragment on every call; nothing is shared between instances.
     */
    public static LockDialog getInstance() {
        return new LockDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings_exit_dialog_title)
                .setMessage(R.string.settings_exit_dialog_message)
                .setPositiveButton(R.string.settings_rate_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Works on the activity hosting this fragment at the moment of the click.
                        rateApp(getActivity());
                    }
                })
                .setNegativeButton(R.string.settings_exit_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit leaves the rated flag unchanged, so the dialog shows again on the
                        // next Back.
                        getActivity().finish();
                    }
                })
                .create();
    }

    /**
     * Stores the app as rated, so Back on the settings screen closes it from now on, and opens the
     * app's store page (the web page when no app handles market: links).
     */
    static void rateApp(Activity activity) {
        // The flag is written first, before any store page is started.
        PreferenceKeys.setAppRated(activity, true);
        String packageName = activity.getPackageName();
        try {
            // market: links are served by an installed store app; when there is none,
            // startActivity throws ActivityNotFoundException and the web address below is opened
            // instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
