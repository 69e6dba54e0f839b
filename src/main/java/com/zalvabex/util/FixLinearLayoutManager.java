/*
 * Provides a vertical-list RecyclerView layout manager that differs from LinearLayoutManager only
 * by reporting no support for predictive item animations.
 */
package com.zalvabex.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class FixLinearLayoutManager extends LinearLayoutManager {
    private int lastPosition = 0;

    public FixLinearLayoutManager(Context context) {
        super(context);
    }

    public FixLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning false turns off predictive item animations, so the RecyclerView animates changes
     * without the pre-layout pass.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
