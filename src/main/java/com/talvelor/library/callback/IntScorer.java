package com.talvelor.library.callback;

public interface IntScorer {
    /**
     * Scores a count; the boxed Integer lets implementations return null.
     */
    Integer score(int count);
}
