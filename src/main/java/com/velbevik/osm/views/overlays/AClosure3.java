/*
 * Map balloon item that pairs a location with a bitmap given at construction. Its balloon is built
 * from that picture, and taps go to the map view's listener when one is set.
 */
package com.velbevik.osm.views.overlays;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlay.BalloonOverlayItem;
import com.velbevik.osm.views.overlays2.OverlayViews;

import org.mapsforge.a.a.a_2;

/**
 * Balloon item that shows a location together with its picture.
 */
final class AClosure3 extends BalloonOverlayItem {

	AClosure3(AbstractMarkerMapView whose,
			OsmLocation location_map_point, Bitmap image) {

		super(location_map_point);
		to_whom = whose;
		this.bitmap = image;
	}


	final Bitmap bitmap;

	final AbstractMarkerMapView to_whom;


	@Override public final Drawable getDrawable(a_2 geopoint) {
		// The stored title is used as it is, with no dao lookup, unlike the other location
		// balloons.
		return OverlayViews.createPictureBalloonDrawable( (OsmLocation)geopoint,
																to_whom.B(),
																to_whom.getContext(),
																bitmap);
	}

	@Override public final boolean onTap() {
		if (to_whom.listener != null && item != null) {
			to_whom.listener.onLocationSelected((OsmLocation)item);
		}
		return true;
	}
}
