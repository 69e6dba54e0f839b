/*
 * A seek bar that always runs on a fixed inner scale of 0 to 10000 and exposes a coarser "rounded"
 * scale whose maximum the caller sets. It installs its own change listener in the constructor to
 * keep roundedProgress in step with the inner progress, and passes every event on to the listener
 * the caller registers. Until setRoundedMax is called, roundedMax is 0 and every rounded value is
 * 0.
 */
package com.zalvabex.userinterface.customviews;

import android.content.Context;
import android.os.Build;
import android.support.v4.math.MathUtils;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class RoundedSeekBar extends AppCompatSeekBar {

    private int roundedMax;
    private int roundedProgress;
    private boolean touchHandled;
    /**
     * Stays false while the superclass constructor runs, so the setMax call made from XML
     * attributes during construction is allowed through.
     */
    private boolean innerMaxSet = false;

    private OnSeekBarChangeListener userListener;

    protected final OnSeekBarChangeListener internalListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Keeps the rounded value in step with every inner change, including drags. Example:
            // with roundedMax 5, an inner 4300 gives round(2.15) = 2.
            roundedProgress = toRoundedProgress(progress);
            if (userListener != null) userListener.onProgressChanged(seekBar, progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (userListener != null) userListener.onStartTrackingTouch(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (userListener != null) userListener.onStopTrackingTouch(seekBar);
        }
    };

    public RoundedSeekBar(Context context) {
        this(context, null);
    }

    public RoundedSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Calls the superclass setter so this override is bypassed; later calls to
        // setOnSeekBarChangeListener only replace userListener and never remove the internal
        // listener.
        super.setOnSeekBarChangeListener(internalListener);
        // Fixes the inner maximum first, then arms the setMax guard so any other maximum is
        // rejected from here on.
        super.setMax(10000);
        innerMaxSet = true;
    }

    /**
     * Store a reference to the user's listener and use our own listener for this SeekBar.
     * @param listener Listener to call
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        userListener = listener;
    }

    /**
     * Set the progress using the rounded maximum. Will be clamped to the in-bounds range.
     */
    public synchronized void setRoundedProgress(final int rounded) {
        setRoundedValue(rounded, false);
    }

    /**
     * Set the progress using the rounded maximum. Will be clamped to the in-bounds range.
     * @param animated Whether or not to animate progress (API >= 24)
     */
    public void setRoundedValue(final int rounded, boolean animated) {
        // The inner progress is written only when the clamped value changes. Example: roundedMax 5
        // and rounded 3 map to 3 / 5 × 10000 = 6000, and the internal listener then maps that back
        // to round(0.6 × 5) = 3.
        final int roundedClampedToRoundedMax = MathUtils.clamp(rounded, 0, roundedMax);
        if (roundedClampedToRoundedMax != roundedProgress) {
            roundedProgress = roundedClampedToRoundedMax;
            final int mapped = Math.round((float) roundedProgress / roundedMax * 10000f);
            // The animated setProgress overload exists only from API 24, so older versions jump
            // straight to the value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                super.setProgress(mapped, animated);
            } else {
                super.setProgress(mapped);
            }
        }
    }

    /**
     * Get the progress using the rounded maximum.
     */
    public int getRoundedProgress() {
        return roundedProgress;
    }

    /**
     * Set the maximum using an (ideally) non-inner maximum integer.
     */
    public synchronized void setRoundedMax(final int roundedMax) {
        this.roundedMax = roundedMax;
    }

    /**
     * Get the maximum using the (ideally) non-inner maximum integer.
     */
    public int getRoundedMax() {
        return roundedMax;
    }

    // maps a value on the inner 0..10000 scale onto the rounded maximum
    public int toRoundedProgress(final int inner) {
        // Example: inner 2500 with roundedMax 3 gives round(0.75) = 1.
        return Math.round(inner / 10000f * roundedMax);
    }

    @Override
    public synchronized void setMax(final int max) {
        // Once the constructor has finished, only 10000 is accepted, so the inner scale and the
        // rounded mapping cannot drift apart.
        if (innerMaxSet && max != 10000) {
            throw new IllegalArgumentException("max value cannot be modified - must be equal to INNER_MAX (10000). " +
                    "Use setRoundedMax and setRoundedProgress instead.");
        }
        super.setMax(max);
    }

    @Override
    public synchronized void setProgress(final int progress) {
        super.setProgress(progress);
    }

    @Override
    public synchronized int getProgress() {
        return super.getProgress();
    }

    @Override
    public synchronized int getMax() {
        return super.getMax();
    }

    protected void markTouched() {
        touchHandled = true;
    }
}
