package com.talvelor.library.callback;

/**
 * Single-method callback, signalled when some work has finished.
 */
public interface Completion {
    void onComplete();
}
