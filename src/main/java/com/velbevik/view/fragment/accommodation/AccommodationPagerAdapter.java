/*
 * Supplies the dialog's pages and keeps a position-to-fragment map so the dialog can reach live
 * pages. When adding, position 0 is a search page and position 1 a manual-entry page. When
 * editing, there is only one page, the manual-entry page. Titles and count follow the dialog's
 * editing flag.
 */
package com.velbevik.view.fragment.accommodation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.view.fragment.BaseFragment;

final class AccommodationPagerAdapter extends FragmentStatePagerAdapter {
	final AddTripItemDialog dialog; 
	/**
	 * Holds a fragment only between getItem and destroyItem, so getFragment returns null for a
	 * position not currently created.
	 */
	SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public AccommodationPagerAdapter(AddTripItemDialog addFlightRootFragment,
			FragmentManager childFragmentManager) {
		super(childFragmentManager);
		
		this.dialog = addFlightRootFragment;

	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment;
		// When editing, position 0 is the manual page, matching a count of 1 and the Add_Manually
		// title.
		if (position == 0 && !dialog.editing) fragment = new AccommodationFragment();
		else fragment = new AddAccommodationManuallyFragment();
		fragments.put(position, fragment);
		return fragment;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		super.destroyItem(container, position, object);
		
		fragments.remove(position);
	}
	
	public Fragment getFragment(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return dialog.editing? 1 : 2;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so fragments
		// are recreated and re-registered in the map.
		return POSITION_NONE;
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return position == 0 && !dialog.editing? dialog.getString(R.string.Search) : dialog.getString(R.string.Add_Manually);
	}
}
