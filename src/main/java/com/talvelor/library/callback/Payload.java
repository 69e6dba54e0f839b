package com.talvelor.library.callback;

/**
 * Marker type with no methods, used as the payload of EventListener events.
 */
public interface Payload {
}
