package com.talvelor.library.callback;

/**
 * Receives each event by name, together with its Payload.
 */
public interface EventListener {
    void onEvent(Payload payload, String eventName);
}
