/*
 * Checks one runtime permission and, when it is missing, asks the hosting activity to request it.
 * The activity must forward its onRequestPermissionsResult here, and the outcome then goes to the
 * callback along with the PermissionType given at request time. Instances come from Builder, which
 * supplies the context and callback.
 */
package com.zalvabex.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

public class PermissionRequester {

    private static final int REQUEST_PERMISSION_CODE = 144;
    private final Context context;
    private final PermissionCallback callback;

    /**
     * Holds the type of the latest request. A second request before the first result overwrites
     * it, so both results carry the newer type.
     */
    PermissionType pendingType;

    private PermissionRequester(Builder builder) {
        context = builder.context;
        callback = builder.callback;
    }

    public boolean requestPermission(String permission, PermissionType permissionType) {

        pendingType = permissionType;
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                permission);

        String[] permissionsArray = new String[1];
        permissionsArray[0] = permission;

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // The context must be an Activity, or the cast throws ClassCastException. false means
            // the answer arrives later through onRequestPermissionsResult.
            ActivityCompat.requestPermissions((Activity) context, permissionsArray,
                    REQUEST_PERMISSION_CODE);
            return false;
        }

        // true means the permission is already granted, and no callback fires.
        return true;
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Results with any other request code are ignored.
        if (requestCode == REQUEST_PERMISSION_CODE) {

            if (allGranted(grantResults)) {
                callback.onPermissionGranted(permissions, pendingType);
            } else {
                callback.onPermissionDenied(permissions, pendingType);
            }
        }
    }

    private boolean allGranted(int[] grantResults) {

        // An empty result array counts as denied, like any single denial.
        if (grantResults.length < 1) {

            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult == PermissionChecker.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    public static class Builder {
        private final Context context;
        private PermissionCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public PermissionRequester build() {
            return new PermissionRequester(this);
        }
    }

    public interface PermissionCallback {

        void onPermissionGranted(String[] permissions, PermissionType type);

        void onPermissionDenied(String[] permissions, PermissionType type);
    }


}
