/*
 * Displays recorded tracks and fits the map to a bounding box, with no marker loading: executeLoad
 * and reload are empty and createItem returns null. showPaths hands off to showPathsAndCenter with
 * centering on. a() stores the bounds, centers on their middle and passes the four edges on. For
 * animated calls in offline mode it also computes a zoom that fits the bounds, and it ends with
 * y().k().
 */
package com.velbevik.osm.views.overlays;

import android.content.Context;

import com.velbevik.dao.AttractionDao;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.PreferencesHelper;

import java.util.ArrayList;

public class TrackOverlay extends AbstractMarkerMapView {

	public TrackOverlay(Context context, AttractionDao dao2) {
		super(context, dao2);
		setHighlight(dao2.loadCurrentAccommodation());
	}

	@Override
	protected org.mapsforge.android.maps.c.f createItem(OsmLocation loc) {
		return null;
	}

	@Override
	protected void executeLoad() {
	}

	@Override
	public void reload(boolean zoom, boolean selectFocus) {

	}

	@Override
	public void showPaths(ArrayList<ArrayList<org.mapsforge.a.a.a_2>> items) {
		super.showPathsAndCenter(items, true);
	}

	@Override
	public void a(GeoBounds currentPoint, boolean animate, boolean to) {
		this.currentPoint = currentPoint;
		// Null bounds are stored but change nothing else.
		if (currentPoint != null) {
			org.mapsforge.a.a.a_2 point = currentPoint.getCenter();
			b((float) point.getLatitude());
			c((float) point.getLongitude());
			a(currentPoint.north, currentPoint.south, currentPoint.east, currentPoint.west);
			C().a((byte) 6);
			if (animate && PreferencesHelper.getInstance(getContext().getApplicationContext()).offlineMode) {
				final double[] zoom = GeoUtils.computeZoomForBounds(this, currentPoint.south,
						currentPoint.north, currentPoint.west, currentPoint.east);
				// Only the first element of the computed array is used, narrowed to a byte for
				// t().a.
				t().a((byte) (int) zoom[0]);
				t().a(point.getLatitude(), point.getLongitude());
			}
			y().k();
		}
		
	}

}
