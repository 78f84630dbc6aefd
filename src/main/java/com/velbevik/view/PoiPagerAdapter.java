/*
 * Pages through a list of OSM tags, asking the activity to build one fragment per tag. It hands
 * back a null fragment or tag for any position outside the list, and a null list counts as empty.
 * When the pager re-queries item positions, each StickyListFragment gets the activity's current
 * scroll offset for its compass rotation before the default position is returned.
 */
package com.velbevik.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velbevik.osm.geo.OsmTag;
import com.velbevik.view.fragment.StickyListFragment;

import java.util.ArrayList;

final class PoiPagerAdapter extends FragmentStatePagerAdapter {

	final ArrayList<OsmTag> pois;
	final AbstractGuideAroundActivity activity;

	public PoiPagerAdapter(AbstractGuideAroundActivity activity, 
			FragmentManager fm, ArrayList<OsmTag> pois) {
		super(fm);
		this.activity = activity;
		this.pois = pois;
	}

	@Override
	public Fragment getItem(int position) {
		return (pois != null && position < pois.size()) ? activity.createFragment(pois.get(position)) : null;
	}

	@Override
	public int getCount() {
		return pois != null ? pois.size() : 0;
	}
	
	@Override
	public int getItemPosition(Object object) {
		if(object instanceof StickyListFragment) {
			((StickyListFragment) object).updateCompassRotation(((AbstractGuideAroundActivity) activity).scrollOffset);
		}
		return super.getItemPosition(object);
	}

	public OsmTag getPoiAt(final int position) {
		return pois != null && !pois.isEmpty() && position < pois.size() ?
				pois.get(position) :
				null;
	}

}
