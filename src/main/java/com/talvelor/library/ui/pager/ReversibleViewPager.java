/*
 * ViewPager that can page vertically instead of horizontally when the unlock-direction preference
 * is set. Touch coordinates are mapped across the diagonal, so the base class sees a vertical drag
 * as a horizontal one. SlidePageTransformer then draws each page moving vertically. The preference
 * is read in the constructors.
 */
package com.talvelor.library.ui.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.debug.log.Logger;
import com.talvelor.library.util.LockPreferences;

import net.grandcentrix.tray.AppPreferences;

public class ReversibleViewPager extends ViewPager {
    /**
     * Public so LockScreenViewPager can refresh it; both touch handlers read it to decide whether
     * to mirror.
     */
    public Boolean reverseLayout;


    public ReversibleViewPager(Context context) {
        super(context);
        initDirection(context);
    }

    public ReversibleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDirection(context);
    }

    private void initDirection(Context context){

        AppPreferences configurations = new AppPreferences(context);
        reverseLayout = configurations.getBoolean(LockPreferences.unlockDirectionKey, false);
        Logger.log("direction " + reverseLayout);
        if(reverseLayout){
            // Pages are drawn in reverse order with the transformer, and overscroll glow is turned
            // off in this mode.
            setPageTransformer(true, new SlidePageTransformer());
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    // Swaps the touch axes, scaled to the view's size.
    private MotionEvent mirrorEvent(MotionEvent ev) {
        final float w = getWidth();
        final float h = getHeight();
        // Edits the event in place. For example, with w 1080 and h 1920, touch (108, 960) becomes
        // (540, 192), and mirroring again gives (108, 960) back.
        ev.setLocation((ev.getY() / h) * w, (ev.getX() / w) * h);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(reverseLayout) {
            boolean intercepted = super.onInterceptTouchEvent(mirrorEvent(event));
            // The second call restores the original coordinates, because the same event object may
            // later reach onTouchEvent, which mirrors it itself.
            mirrorEvent(event);
            return intercepted;
        }else
            return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Here the event is mirrored without being restored afterwards.
        if(reverseLayout)
            return super.onTouchEvent(mirrorEvent(event));
        else
            return super.onTouchEvent(event);
    }

    private class SlidePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                view.setAlpha(1);
                // Cancels the pager's horizontal offset and moves the page vertically by the same
                // fraction. For example, position 0.5 shifts it left by half a width back to x 0
                // and down by half a height.
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(view.getHeight() * position);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }


}
