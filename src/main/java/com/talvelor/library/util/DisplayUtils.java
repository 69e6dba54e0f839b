/*
 * Converts dp to pixels; for example 16 dp at density 2.0 gives 32 pixels, since applyDimension
 * multiplies by metrics.density.
 */
package com.talvelor.library.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {

    /**
     * Converts density-independent pixels to pixels for the given display.
     */
    public static float dpToPixels(float dp, DisplayMetrics metrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }
}
