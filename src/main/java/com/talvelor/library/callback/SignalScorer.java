package com.talvelor.library.callback;

public interface SignalScorer {
    /**
     * The boxed Integer result lets implementations return null.
     */
    Integer score(float signal, boolean connected);
}
