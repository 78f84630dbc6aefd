/*
 * Shows one point of interest with a balloon and loads nothing itself, since executeLoad and
 * reload are empty and createItem returns null. showRoute and showRouteImage put a tappable marker
 * in the primary overlay, focus it, register a balloon item as the route listener and pass the
 * point to t().b. The two differ only in whether the balloon carries a bitmap. The constructor
 * highlights the dao's current accommodation.
 */
package com.velbevik.osm.views.overlays;

import android.content.Context;
import android.graphics.Bitmap;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.util.AppUtils;

import java.util.List;

public class PointOverlay extends AbstractMarkerMapView {

	public PointOverlay(Context context, AttractionDao dao2) {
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
	public boolean showRoute(final PointOfInterest2 poi) {
		boolean ret = false;
		// No isValid check is made here: a null point returns false, and exceptions are logged and
		// return false.
		if (poi != null) {
			try {
				final OsmLocation loc = new OsmLocation(poi);
				final IconMarkerItem markerItem = new IconMarkerItem(PointOverlay.this, loc) {
					@Override
					public boolean onTap() {
						if (listener != null && item != null) {
							// Each tap builds a new route balloon from the tapped item.
							listener.onShowBalloon(this, item, createRouteItem(item));
						}
						return true;
					}

				};
				final List overlay = primaryOverlay.getItems();
				overlay.remove(markerItem);
				overlay.add(markerItem);
				primaryOverlay.setFocusItem(markerItem);
				setRouteItemListener(createRouteItem(loc));
				t().b(poi);
				ret = true;
			} catch (Exception e) {
				AppUtils.logException(  e, false);
			}
		}
		return ret;
	}

	@Override
	public boolean showRouteImage(final PointOfInterest2 poi, final Bitmap imagePath) {
		boolean ret = false;
		if (poi != null) {
			try {
				final OsmLocation loc = new OsmLocation(poi);
				final IconMarkerItem markerItem = new IconMarkerItem(PointOverlay.this, loc) {
					@Override
					public boolean onTap() {
						if (listener != null && item != null) {
							// The bitmap captured when the marker was created is reused on every
							// tap.
							listener.onShowBalloon(this, item, createRouteImageItem(item, imagePath));
						}
						return true;
					}

				};
				final List overlay = primaryOverlay.getItems();
				overlay.remove(markerItem);
				overlay.add(markerItem);
				primaryOverlay.setFocusItem(markerItem);
				setRouteItemListener(createRouteImageItem(loc, imagePath));
				t().b(poi);
				ret = true;
			} catch (Exception e) {
				AppUtils.logException(  e, false);
			}
		}
		return ret;
	}

}
