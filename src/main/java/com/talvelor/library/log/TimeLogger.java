/*
 * Logs the milliseconds between consecutive laps, at error level and under the given tag.
 */
package com.talvelor.library.log;

import android.util.Log;

public class TimeLogger {
    long startTime = 0;
    String tag;

    public TimeLogger(String tag) {
        this.tag = tag;
        startTime = System.currentTimeMillis();
        Log.e(this.tag, "TimeLogger start: " + Long.toString(startTime));
    }

    public void logLap(String str) {
        Log.e(tag,
                str + ": " + Long.toString(System.currentTimeMillis() - startTime) + "ms");
        // Resets the start, so each lap is measured from the previous one. Started at 1000 and
        // lapped at 1250, it logs 250ms.
        startTime = System.currentTimeMillis();
    }
}
