/*
 * Supplies the pages of the search screen from the owning fragment's current query: a POI search
 * page, plus a street search page unless the fragment is POI-only.
 */
package com.velbevik.view.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class SearchPagerAdapter extends FragmentPagerAdapter {
    final SearchFragment fragment;

    /**
     * Called when the pager's data set changes. A page implementing Refreshable reloads in place,
     * and the superclass result keeps the existing fragment instead of recreating it.
     */
    public final int getItemPosition(Object obj) {
        if (obj != null && (obj instanceof Refreshable)) {
            Refreshable refreshable = (Refreshable) obj;
            String str = this.fragment.searchQuery;
            refreshable.refresh();
        }
        return super.getItemPosition(obj);
    }

    public SearchPagerAdapter(SearchFragment searchFragment, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragment = searchFragment;
    }

    public final Fragment getItem(int i) {
        BaseFragment baseFragment;
        // Position 1 is the street page; position 0 and any other index give the POI page.
        switch (i) {
            case 0:
                baseFragment = PoiSearchFragment.newInstance(this.fragment.searchQuery, SearchFragment.isAvailable());
                break;
            case 1:
                baseFragment = SearchStreetFragment.newInstance(this.fragment.searchQuery);
                break;
            default:
                baseFragment = PoiSearchFragment.newInstance(this.fragment.searchQuery, SearchFragment.isAvailable());
                break;
        }
        return baseFragment;
    }

    public final int getCount() {
        // A count of 1 leaves only position 0, so a POI-only search never builds the street page.
        return this.fragment.isPoiOnly() ? 1 : 2;
    }
}
