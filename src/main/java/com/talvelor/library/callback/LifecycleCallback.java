package com.talvelor.library.callback;

/**
 * Callback pair for a component's start and stop.
 */
public interface LifecycleCallback {
    void onStart();
    void onStop();
}
