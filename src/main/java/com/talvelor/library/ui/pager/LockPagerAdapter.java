/*
 * Serves three fixed pages to a ViewPager: position 0 is the quick-settings view, 1 the home view
 * and 2 the authentication view. The caller creates the views and they are reused. Each page's key
 * object is the view itself, so instantiateItem adds it to the container and isViewFromObject
 * compares by identity.
 */
package com.talvelor.library.ui.pager;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class LockPagerAdapter extends PagerAdapter{
    private View centerView,rightView,leftView;

    public LockPagerAdapter(View home,View quickSettings, View authentication) {
        this.centerView = home;
        this.rightView = authentication;
        this.leftView = quickSettings;
    }


    /**
     * Detaches the view but keeps the reference, so instantiateItem can add it again later.
     */
    @Override
    public void destroyItem(View container, int pos, Object view) {
        ((ViewPager) container).removeView((View) view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;

        switch (position){
            case 0:
                view = leftView;
                break;
            case 1:
                view = centerView;
                break;
            case 2:
                view = rightView;
                break;
            // Any other position falls back to the home view.
            default:
                view = centerView;
                break;
        }

        try {
            container.addView(view);
        } catch (Exception e) {
            // addView throws if the view already has a parent
        }
        return view;

    }

    @Override
    public int getItemPosition(Object object) {
        // Known views report their fixed index, so they keep their place after a data change; any
        // other object is reported unchanged.
        if (object == centerView) {
            return 1;
        }else if(object == rightView) {
            return 2;
        }else if(object == leftView) {
            return 0;
        }
        else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
