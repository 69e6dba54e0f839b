package com.talvelor.library.callback;

/**
 * Combines action, lifecycle and toggle callbacks with lock and visibility control.
 */
public interface LockCallback extends ActionCallback, LifecycleCallback, ToggleCallback {
    void setLocked(boolean locked);

    void requestUnlock();

    void hide();

    boolean isLocked();
    boolean isVisible();

    void requestNotifications();
    void applyImmersiveMode();
}
