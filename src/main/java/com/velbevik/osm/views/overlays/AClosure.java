/*
 * Map balloon item for a location. getDrawable refreshes the title from the map view's dao before
 * it picks a layout, and taps go to the view's listener.
 */
package com.velbevik.osm.views.overlays;

import android.graphics.drawable.Drawable;

import com.depaso.euskadiguide.R;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlay.BalloonOverlayItem;
import com.velbevik.osm.views.overlays2.OverlayViews;
import com.velbevik.util.FontUtils;

import org.mapsforge.a.a.a_2;

/**
 * Balloon item for a location; locations of category 900000 use the layout without arrow.
 */
final class AClosure extends BalloonOverlayItem {

	final AbstractMarkerMapView to_whom;

	AClosure(AbstractMarkerMapView whose, OsmLocation arg0) {
		super(arg0);
		to_whom = whose;
	}

	@Override public final Drawable getDrawable(a_2 geopoint) {
		// The point is cast to OsmLocation and its title is overwritten in place, so the poiId
		// lookup runs again each time a balloon is built.
		OsmLocation touched_item = (OsmLocation)geopoint;
		touched_item.title = to_whom.dao.getLocationName(touched_item.poiId);
		Drawable balloon_drawable;
		// Locations with subjectId 900000 get the no-arrow layout with the plain balloon typeface;
		// all others get the default item balloon.
		if(touched_item.subjectId == 900000) {
			balloon_drawable = OverlayViews.createItemBalloonDrawableWithLayout(touched_item,
					to_whom.B(),
					to_whom.getContext(),
					R.layout.custom_balloon_overlay_osm_no_arrow,
					FontUtils.getPlainBalloonTypeface(to_whom.getContext()));
		} else {
			balloon_drawable = OverlayViews.createItemBalloonDrawable(touched_item,
																	to_whom.B(),
																	to_whom.getContext());
		}
		return balloon_drawable;
	}

	/** Notifies the listener about the tapped location. */
	@Override public final boolean onTap() {
		if (to_whom.listener != null && item != null) {
			to_whom.listener.onLocationSelected((OsmLocation)item);
		}
		// Returns true whether or not a listener is set.
		return true;
	}
}
