/*
 * Maps an integer Wi-Fi signal level to an icon resource id.
 */
package com.talvelor.library.callback;

public interface WifiIconResolver {
    /**
     * Icon resource for a Wi-Fi level; the boxed Integer lets implementations return null.
     */
    Integer iconFor(int level);
}
