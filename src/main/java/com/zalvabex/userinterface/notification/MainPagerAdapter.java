package com.zalvabex.userinterface.notification;

import android.view.View;

import com.talvelor.library.ui.pager.LockPagerAdapter;

/**
 * Pager adapter holding three page views.
 */
public class MainPagerAdapter extends LockPagerAdapter {

    /**
     * The left, centre and right pages are passed to LockPagerAdapter in that order.
     */
    public MainPagerAdapter(View pageLeft, View pageCenter, View pageRight) {
        super(pageLeft, pageCenter, pageRight);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return count;
    }
}
