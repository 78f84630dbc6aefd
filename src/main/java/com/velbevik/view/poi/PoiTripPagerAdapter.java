/*
 * Pager adapter that builds one detail fragment per cursor row. It passes the row's first column,
 * read as an int, to PoiDetailFragment.newInstance.
 */
package com.velbevik.view.poi;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.velbevik.view.adapter.CursorFragmentPagerAdapter;

final class PoiTripPagerAdapter extends CursorFragmentPagerAdapter {
	
	public PoiTripPagerAdapter(FragmentManager fragmentManager, Cursor cursor) {
		super(fragmentManager, cursor);
	}
	
	@Override
	public synchronized final Fragment createFragment(Cursor cursor) {
		return PoiDetailFragment.newInstance(cursor.getInt(0));
	}
}
