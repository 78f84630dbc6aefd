/*
 * Marker for a city area whose balloon shows the location's stored title. Tapping the balloon
 * centers the map view on the location, and a tap on the marker itself is consumed with no other
 * effect.
 */
package com.velbevik.osm.views.overlays;

import android.graphics.drawable.Drawable;

import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlay.BoldMarkerOverlay;
import com.velbevik.osm.views.overlays2.OverlayViews;

import org.mapsforge.a.a.a_2;

/**
 * Marker for a city area; tapping its balloon centers the map on it.
 */
final class AClosure5 extends BoldMarkerOverlay {

	AClosure5(AbstractMarkerMapView to_whom, OsmLocation marker_item) {
		super(marker_item);
		this.to_whom=to_whom;
	}

	final AbstractMarkerMapView to_whom;

	@Override public final Drawable getDrawable(a_2 mappe_points_to_location) {
		OsmLocation this_is_me = (OsmLocation)mappe_points_to_location;
		return OverlayViews.createCityAreaBalloonDrawable(this_is_me.title,
										this_is_me,                       //location
										to_whom.B(),
										to_whom.getContext());           //context
	}

	@Override public final boolean onBalloonTap() {
		to_whom.centerOn((OsmLocation)item);
		return true;
	}

	@Override public final boolean onTap() {
		// Returns true without notifying the view's listener, unlike the other location items.
		return true;
	}
}
