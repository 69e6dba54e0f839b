/*
 * Lock-screen pager built on ReversibleViewPager that can block swiping and jump to the home or
 * unlock page. goToAuthentication rereads the unlock-direction preference so the target page
 * matches the direction: page 2 when reversed, page 0 otherwise.
 */
package com.talvelor.library.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.talvelor.library.util.LockPreferences;

import net.grandcentrix.tray.AppPreferences;

public class LockScreenViewPager extends ReversibleViewPager {
    /**
     * Indices follow LockPagerAdapter's order: 0 quick settings, 1 home, 2 authentication.
     */
    private static int authPageIndex = 2;
    private static int homePageIndex = 1;
    private static int defaultPageIndex = 0;


    /**
     * When false, both touch handlers return false without passing the event on, so the pager
     * cannot be dragged.
     */
    private boolean swipeEnabled = true;

    public LockScreenViewPager(Context context) {
        super(context);
    }

    public LockScreenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // An IllegalArgumentException from the base touch handling is logged and the event
            // reported as unhandled.
            return swipeEnabled && super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return swipeEnabled && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void goToHomePage(){
        setCurrentItem(homePageIndex);
    }

    public void goToAuthentication(){
        Log.e("lockscreenviewpager", "goToAuthentication:" );
        AppPreferences configurations = new AppPreferences(getContext());
        // This also refreshes the inherited reverseLayout flag that the touch-mirroring code
        // reads.
        reverseLayout = configurations.getBoolean(LockPreferences.unlockDirectionKey, false);


        // setCurrentItem is posted with a 1 ms delay, so the animated jump runs in a later pass of
        // the message loop rather than inside this call.
        if(reverseLayout)
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCurrentItem(authPageIndex, true);
                }
            }, 1);
        else
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCurrentItem(defaultPageIndex, true);
                }
            }, 1);

    }



    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

}
