/*
 * Supplies one new TravelDayFragment per trip day to a ViewPager, taking the page count from the
 * travel fragment's trip state.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public final class TravelPagerAdapter extends FragmentStatePagerAdapter
{
    final TripActivityFragmentTravel travel;

    public TravelPagerAdapter(TripActivityFragmentTravel tripactivityfragmenttravel, FragmentManager fragmentmanager)
    {
        super(fragmentmanager);
        travel = tripactivityfragmenttravel;
    }

    @Override
    public final int getCount()
    {
        // With no tripState there are no pages. In map mode with a valid range the count comes
        // from the database; otherwise it is the trip state's own day count.
        if (travel.tripState == null)
        {
            return 0;
        }
        if (travel.isMapMode && travel.tripState.hasValidRange())
        {
            return (int) travel.getDb().getTripDayCount();
        } else
        {
            return (int)travel.tripState.getDayCount();
        }
    }

    @Override
    public final Fragment getItem(int i)
    {
        // Each page gets its zero-based index under "num", which TravelDayFragment.onCreate reads.
        TravelDayFragment traveldayfragment = new TravelDayFragment(travel);
        Bundle bundle = new Bundle();
        bundle.putInt("num", i);
        traveldayfragment.setArguments(bundle);
        return traveldayfragment;
    }

    @Override
    public final int getItemPosition(Object obj)
    {
        // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged instead of
        // keeping existing fragments.
        return -2;
    }
}
