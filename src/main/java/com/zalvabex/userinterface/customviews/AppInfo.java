package com.zalvabex.userinterface.customviews;

import android.graphics.drawable.Drawable;

/**
 * An installed application as the allowed-apps list shows it: its label, package and icon, and
 * whether its notifications are allowed on the lock screen.
 */
public class AppInfo {

    private final String name;
    private final String packageName;
    private final Drawable icon;
    private boolean checked;

    public AppInfo(String name, String packageName, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
