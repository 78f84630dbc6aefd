/*
 * Trip map screen that picks a Google or OSM map fragment, passes loader cursors to the POI
 * adapter and the map, and moves the POI pager when a map annotation is tapped.
 */
package com.velbevik.view.map;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;

import com.depaso.euskadiguide.R;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.velbevik.view.fragment.map.OsmMapViewFragment;
import com.velbevik.view.fragment.map.TripMapViewGoogleFragment;

public class TripMapActivity extends AbstractTripMapActivity {

	@Override
	public void onLoadFinished(final Loader loader, final Object c) {
		onLoadResult(loader, (Cursor) c);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.trip_map_activity;
	}

	@Override
	protected final BaseMapFragment findMapFragment() {
		// The fragment is looked up by tag first, so an existing map is reused rather than a
		// second one being added.
		Fragment mapFr = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
		if (mapFr == null) {
			if (isGoogleMapEnabled()) {
				// Returns null when the Play Services check fails, so callers must handle a
				// missing map fragment.
				if (!checkGooglePlayServices()) {
					return null;
				}
				mapFr = new TripMapViewGoogleFragment();
			} else {
				mapFr = new OsmMapViewFragment();
			}

		}
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// An already added fragment is only shown; adding it again under the same tag is avoided.
		if (!mapFr.isAdded()) {
			ft.add(R.id.map_fragment_container, mapFr, "CURRENT_FRAGMENT_MAP");
		} else {
			ft.show(mapFr);
		}
		ft.commit();
		// Running pending transactions here attaches the fragment before it is returned, so the
		// caller can use it at once.
		getSupportFragmentManager().executePendingTransactions();
		return (BaseMapFragment) mapFr;
	}

	@Override
	public final boolean isCancelled() {
		return false;
	}

	@Override
	public final void onLoadResult(final Loader loader, final Cursor cursor) {
		if (!isFinishing()) {
			// Loader 0 feeds the POI adapter and loader 3 feeds the trip cursor; both results are
			// then passed on to the map.
			if (loader.getId() == 0) {
				setCursorAdapter(cursor);
				// Checked again after the adapter update, so the map is not touched once the
				// activity has started finishing.
				if (isFinishing()) {
					return;
				}

				mapFragment.onCursorChanged(cursor);
			}
			if (loader.getId() == 3) {
				setTripCursor(cursor);
				if (!isFinishing()) {
					mapFragment.onCursorChanged(cursor);
				}
			}
		}
	}

	@Override
	public final boolean onAnnotationSelected(final int poiId) {
		if (isFinishing()) {
			return false;
		}
		// select it in the pager
		final PoiCursorAdapter adapter = (PoiCursorAdapter) gallery.getAdapter();
		final int position = adapter.findPositionById(poiId);
		// A negative position means the id is not in the adapter, so the pager stays where it is.
		if (position >= 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The flag is set before the pager moves, so it is already true when the page
					// change happens.
					suppressSelect = true;
					gallery.setCurrentItem(position);
				}
			});
		}
		// Returns true even when the id was not found, as long as the activity is not finishing.
		return true;
	}

}
