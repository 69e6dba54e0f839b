/*
 * Turns a battery status code into an on-power flag: NOT_CHARGING, DISCHARGING and UNKNOWN all
 * give false.
 */
package com.talvelor.library.util;

import android.os.BatteryManager;

public class BatteryStatus {

    /**
     * Whether the BatteryManager.EXTRA_STATUS value of a battery intent means the device is on
     * power: charging, or full while still plugged in. -1 (missing extra) is not.
     */
    public static boolean isOnPower(int batteryStatus) {
        return batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING
                || batteryStatus == BatteryManager.BATTERY_STATUS_FULL;
    }
}
