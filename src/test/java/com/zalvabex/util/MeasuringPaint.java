/*
 * A Robolectric shadow for Paint whose measureText grows with the text size.
 */
package com.zalvabex.util;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Robolectric's default graphics measure text as one pixel a character, whatever its size, so
 * ScreenUtils' search for the clock size (on the settings' first open) would never end. This
 * measures text in proportion to its size, as a font does, on every machine.
 */
@Implements(Paint.class)
public class MeasuringPaint extends ShadowPaint {
    @Implementation
    protected float measureText(String text) {
        // Each character counts as 0.6 of the text size: at size 40, "12:00" measures 40 × 0.6 × 5
        // = 120 pixels.
        return getTextSize() * 0.6f * text.length();
    }
}
