package com.talvelor.library.callback;

/**
 * Combines action, lifecycle and toggle callbacks with the reply panel, list and unlock requests.
 */
public interface LockCallback extends ActionCallback, LifecycleCallback, ToggleCallback {
    void setReplyOpen(boolean open);

    void requestUnlock();

    void hide();

    boolean isReplyClosed();
    boolean isListShown();

    void requestNotifications();
    void applyImmersiveMode();
}
