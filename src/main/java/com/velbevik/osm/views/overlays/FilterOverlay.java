/*
 * Shows a single point of interest on the map. showRoute puts a marker for it in the primary
 * overlay, gives that marker focus, installs a balloon item as the route listener and passes the
 * point to t().b. createItem returns null, so no items are produced for each location.
 */
package com.velbevik.osm.views.overlays;

import android.content.Context;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlay.ItemListOverlay;
import com.velbevik.util.AppUtils;

import java.util.List;

public class FilterOverlay extends AbstractMarkerMapView {

	public FilterOverlay(Context context, AttractionDao dao2) {
		super(context, dao2);
	}

	@Override
	protected ItemListOverlay createPrimaryOverlay() {
		return new ItemListOverlay(-1, true, 4);
	}

	@Override
	protected ItemListOverlay createSecondaryOverlay() {
		return new ItemListOverlay(-1, true, 3);
	}
	
	@Override
	protected org.mapsforge.android.maps.c.f createItem(OsmLocation loc) {
		return null;
	}
	

	@Override
	public boolean showRoute(PointOfInterest2 poi) {
		boolean ret = false;
		// A null point or one that fails isValid leaves the map untouched and returns false; any
		// exception while building the marker is logged and also gives false.
		if (poi != null && poi.isValid()) {
			try {
				OsmLocation loc = new OsmLocation(poi);
				final IconMarkerItem markerItem = new IconMarkerItem(this, loc);
				
				final List overlay = primaryOverlay.getItems();
				// Removing before adding keeps an equal marker from appearing twice and places the
				// new one last.
				overlay.remove(markerItem);
				overlay.add(markerItem);
				primaryOverlay.setFocusItem(markerItem);
				setRouteItemListener(createPoiItem(loc));
				t().b(poi);
				ret = true;
			} catch (Exception e) {
				AppUtils.logException(  e, false);
			}
		}
		return ret;
	}

}
