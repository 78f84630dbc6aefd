/*
 * Pager adapter that creates a new TripPageFragment for each position, passing it the owning
 * fragment and the position as "num". The page count is fixed when the adapter is constructed.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public final class TripPagerAdapter extends FragmentStatePagerAdapter {
	final TripActivityFragment fragment;
	    private int pageCount = 0;
	    
	    @Override
	    public final int getItemPosition(Object object) {
	    	// POSITION_NONE makes the pager treat every existing page as removed on
	    	// notifyDataSetChanged, so all pages are rebuilt and reload their cursors.
	    	return POSITION_NONE;
	    }

	    public TripPagerAdapter(
				TripActivityFragment activityFragment, FragmentManager fm, int pageCount) {
	        super(fm);
	        fragment = activityFragment;
	        this.pageCount = pageCount;
	    }
	 
	    @Override
	    public final int getCount() {
	        return this.pageCount;
	    }

	    
		@Override
	    public final Fragment getItem(int position) {
	    	TripPageFragment pageFragment = new TripPageFragment(fragment);
		    Bundle args = new Bundle();
		    args.putInt("num", position);
		    pageFragment.setArguments(args);
		    return pageFragment;
			}

	}
