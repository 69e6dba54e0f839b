package com.talvelor.library.callback;

/**
 * Callback that reports the new checked state of a toggle.
 */
public interface ToggleCallback {
    void onToggle(boolean checked);
}
