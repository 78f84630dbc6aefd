/*
 * Supplies the trip day pager with one TripPagerFragment per trip day, taking the page count from
 * the host activity's trip and giving each page its zero-based index as the "num" argument.
 */
package com.velbevik.view.trip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Page Adapters
 */
public final class DayPagerAdapter extends FragmentStatePagerAdapter {
    final TripActivitySwitchActivity activity;

    public DayPagerAdapter(TripActivitySwitchActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The day count is read on every call and cast to int, so a 3-day trip yields pages 0, 1
        // and 2.
        return (int) activity.trip.computeDurationDays();
    }

    // Forces all pages to be recreated on refresh
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new TripPagerFragment(activity);
        Bundle args = new Bundle();
        args.putInt("num", position);
        fragment.setArguments(args);
        return fragment;
    }
}
