/*
 * Maps a battery level and a charging flag to an icon resource id.
 */
package com.talvelor.library.callback;

public interface BatteryIconResolver {
    /**
     * The boxed Integer result lets implementations return null.
     */
    Integer iconFor(float level, boolean charging);
}
