package com.zalvabex.userinterface.notification;

import android.view.View;

import com.talvelor.library.ui.pager.LockPagerAdapter;

/**
 * Pager adapter holding three page views.
 */
public class MainPagerAdapter extends LockPagerAdapter {

    /**
     * The centre, left and right pages are passed to LockPagerAdapter in that order.
     */
    public MainPagerAdapter(View pageCenter, View pageLeft, View pageRight) {
        super(pageCenter, pageLeft, pageRight);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }
}
