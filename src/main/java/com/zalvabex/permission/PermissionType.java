/*
 * Labels what a permission request is for; it is returned unchanged to the callback.
 */
package com.zalvabex.permission;

public enum PermissionType {
    WALLPAPER, CAMERA, LOCATION, SMS
}
