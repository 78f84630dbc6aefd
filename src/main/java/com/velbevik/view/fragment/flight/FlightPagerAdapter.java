/*
 * Supplies the add-flight dialog's pages: a search page then a manual-entry page, or only the
 * manual page when the root dialog is in save mode. Live page fragments are tracked by position so
 * callers can reach them.
 */
package com.velbevik.view.fragment.flight;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.view.fragment.BaseFragment;

final class FlightPagerAdapter extends FragmentStatePagerAdapter {

    SparseArray<Fragment> pages = new SparseArray<>();
    final AddAFlightRootDialogFragment rootFragment;

    public FlightPagerAdapter(AddAFlightRootDialogFragment fragment, FragmentManager fm) {
        super(fm);
        rootFragment = fragment;
    }

    @Override
    public final Fragment getItem(int position) {
        BaseFragment fragment;
        // Position 0 is the search page only outside save mode; in save mode the single page is
        // the manual form.
        if (position == 0 && !rootFragment.saveMode) {
            fragment = new SearchFlightFragment();
        } else {
            fragment = new AddFlightManuallyFragment();
        }
        // The fragment is recorded so getFragmentAt can return it, and destroyItem removes it
        // again.
        pages.put(position, fragment);
        return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        pages.remove(position);
    }

    /**
     * Returns null for a position whose page is not currently created.
     */
    public final Fragment getFragmentAt(int position) {
        return pages.get(position);
    }

    @Override
    public final int getCount() {
        return rootFragment.saveMode ? 1 : 2;
    }

    /**
     * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
     * change to saveMode, which alters both page count and page types, takes effect.
     */
    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return position == 0 && !rootFragment.saveMode ? rootFragment.getString(R.string.Search) : rootFragment.getString(R.string.Add_Manually);
    }

}
