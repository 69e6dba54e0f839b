// Stand-in for the debug logger library's com.debug.log.Logger: writes each line to
// android.util.Log, tagged "Logger".
package com.debug.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "Logger";

    public static void reset() {
        write("reset");
    }

    public static void log(String message) {
        write(message);
    }

    public static void log(boolean value) {
        write(String.valueOf(value));
    }

    /**
     * Logs only that the calling method ran.
     */
    public static void logCall() {
        write("called");
    }

    public static void logValue(int value) {
        write("value " + value);
    }

    public static void logScreenOn() {
        write("screen on");
    }

    private static void write(String message) {
        Log.d(TAG, message);
    }
}
