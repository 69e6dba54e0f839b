/*
 * Checks how StatusIcons maps battery level, charging state and signal level to drawables, pairing
 * inputs and expected icons by index.
 */
package com.zalvabex.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.elio.lock.screen.R.drawable.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatusIconsTest {

    @Test
    public void batteryIconByLevelAndCharging() {
        // At 0.85 the 80 icon is expected and at 0.75 the 60 icon; 0.15 and 0 both give the alert
        // icon, and a level below zero gives icon_lock_battery_50.
        float[] levels = {1f, 0.85f, 0.75f, 0.55f, 0.45f, 0.2f, 0.15f, 0f, -0.01f};
        int[] icons = {icon_lock_battery_90, icon_lock_battery_80, icon_lock_battery_60, icon_lock_battery_50,
                icon_lock_battery_30, icon_lock_battery_20, icon_lock_battery_alert, icon_lock_battery_alert,
                icon_lock_battery_50};
        for (int i = 0; i < levels.length; i++) {
            assertEquals("level " + levels[i], icons[i], StatusIcons.batteryIconForLevel(levels[i], false));
        }
        // While charging, 0.99 gives the charging icon, and only a full 1 gives
        // icon_lock_battery_100.
        assertEquals(icon_lock_battery_charging, StatusIcons.batteryIconForLevel(0.99f, true));
        assertEquals(icon_lock_battery_100, StatusIcons.batteryIconForLevel(1f, true));
    }

    @Test
    public void cellAndWifiIconsByLevel() {
        // Levels 0 to 5 index both arrays; level 5 expects the same icons as level 3, and wifi
        // level 0 expects the same icon as level 3.
        int[] cell = {signal0, signal2, signal3, signal4, signal5, signal3};
        int[] wifi = {icon_wifi_75, icon_wifi_25, icon_wifi_50, icon_wifi_75, icon_wifi_100, icon_wifi_75};
        for (int level = 0; level < cell.length; level++) {
            assertEquals(cell[level], StatusIcons.signalIconForLevel(level));
            assertEquals(wifi[level], StatusIcons.wifiIconForLevel(level));
        }
    }
}
