// Stand-in for the Tray library's net.grandcentrix.tray.AppPreferences (multi-process
// preferences): the values are really stored, in the SharedPreferences file "tray_app_preferences"
// opened with MODE_MULTI_PROCESS so that the lock screen's processes read one another's writes.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static final String FILE_NAME = "tray_app_preferences";

    private final SharedPreferences preferences;

    /**
     * The values live in a SharedPreferences file in this stub, unlike Tray, which keeps them in a
     * database behind its own ContentProvider.
     */
    public AppPreferences(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Written at once (commit), so another process opening the file next sees the value.
     */
    public boolean put(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
