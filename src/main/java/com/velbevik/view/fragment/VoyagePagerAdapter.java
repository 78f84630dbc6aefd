package com.velbevik.view.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;

/**
 * The two pages of the user's voyages: the past ones (page 0) and the upcoming ones (page 1).
 */
final class VoyagePagerAdapter extends FragmentPagerAdapter {
	final GuideLoadVoyageRootFragment rootFragment;
	private final SparseArray<TripListFragment> pages = new SparseArray<TripListFragment>();

	VoyagePagerAdapter(GuideLoadVoyageRootFragment rootFragment, FragmentManager fm) {
		super(fm);
		this.rootFragment = rootFragment;
	}

	@Override
	public final Fragment getItem(int position) {
		// the lists are filled when their page is shown (TripListFragment.loadTrips)
		return TripListFragment.newInstance(position == 1, false);
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		Object fragment = super.instantiateItem(container, position);
		if (fragment instanceof TripListFragment) {
			pages.put(position, (TripListFragment) fragment);
		}
		return fragment;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		pages.remove(position);
	}

	/**
	 * @return the list of the page, null when the page is not built
	 */
	public final TripListFragment getFragment(int position) {
		return pages.get(position);
	}

	@Override
	public final int getCount() {
		return 2;
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		return rootFragment.getString(position == 1 ? R.string.Upcoming_trips : R.string.Past_trips);
	}
}
