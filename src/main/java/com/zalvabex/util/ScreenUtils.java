/*
 * Works out screen sizes and sizes the lock-screen clock text to a share of the screen width.
 * findMaxTextSize grows a Paint text size in steps of 2 until the text is wider than the target
 * pixel width. updateClockTextSize runs it for "88:88" in the SettingsManager typeface at 0.55 of
 * the width, then saves the time size and a date size of 0.24 times it through PreferenceKeys.
 */
package com.zalvabex.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.WindowManager;

import com.zalvabex.settings.layout.SettingsManager;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize reports the size available to the app, which can exclude system decorations such
        // as a navigation bar, so it may be smaller than the physical panel.
        display.getSize(size);
        return size.x;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * The fraction is of the screen width: 0.55 on a 1080-pixel-wide screen gives 594.
     */
    public static int widthFractionToPx(Context context, float fraction) {
        int screenWidth = getScreenWidth(context);
        // The cast truncates, so any fractional pixel is dropped rather than rounded.
        return (int) (screenWidth * fraction);
    }


    /**
     * The size starts at 20 and is raised before the first measure, so the smallest possible
     * result is 22. The loop stops only once the measured width exceeds the target, and it returns
     * that first overflowing size. For example, if sizes up to 60 fit and 62 does not, it returns
     * 62.
     */
    public static float findMaxTextSize(Context context, String s, Typeface typeface, float maxWidthFraction) {
        Paint mPaint = new Paint();
        float size = 20f;
        int pixelSize = widthFractionToPx(context, maxWidthFraction);
        boolean correctSize = true;
        mPaint.setTypeface(typeface);
        mPaint.setTextSize(size);
        while (correctSize) {
            size += 2;
            mPaint.setTextSize(size);
            if (mPaint.measureText(s) > pixelSize) {
                correctSize = false;
            }
        }
        return size;
    }

    public static void updateClockTextSize(Context context) {
        // "88:88" is used because it is a wide time string, so real times should fit in the same
        // width.
        float size = findMaxTextSize(context, "88:88", SettingsManager.getInstance().getTypeface(), 0.55f);
        PreferenceKeys.setTimeTextSize(context, size);
        // The date is sized from the clock; for example, a time size of 100 gives a date size of
        // 24.
        PreferenceKeys.setDateTextSize(context, size * 0.24f);
    }
}
