/*
 * Supplies a pager with one page per date in the owning fragment's dates list, building each page
 * from that date's time in milliseconds, and shows no pages while that list is null.
 */
package com.velbevik.view.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.Date;

public final class JournalPagerAdapter extends FragmentStatePagerAdapter {
    final TripJournalPagerFragment fragment;

    public JournalPagerAdapter(TripJournalPagerFragment fragment_p, FragmentManager fm) {
        super(fm);
        this.fragment = fragment_p;
    }

    @Override
    public final int getCount() {
        return fragment.dates != null ? fragment.dates.size() : 0;
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on each data change, so a
        // changed date list shows at once.
        return POSITION_NONE;
    }

    @Override
    public final Fragment getItem(int position) {
        return TripJournalMainFragment.newInstance(fragment.dates.get(position).getTime());
    }
}
