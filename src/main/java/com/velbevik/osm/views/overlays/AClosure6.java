/*
 * Map balloon item for a location. It refreshes the title from the dao and picks one of three
 * balloons: the coupon layout, the standard balloon or the default item layout. Taps go to the map
 * view's listener when one is set.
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
 * Balloon item for a location, with a separate layout for coupons.
 */
final class AClosure6 extends BalloonOverlayItem {

	AClosure6(AbstractMarkerMapView whose, OsmLocation m) {
		super(m);
		to_whom = whose;

	}

	final AbstractMarkerMapView to_whom;

	@Override public final Drawable getDrawable(a_2 pushpin_gps_coord) {
		OsmLocation markerItem = (OsmLocation)pushpin_gps_coord;
		markerItem.title = to_whom.dao.getLocationName(markerItem.poiId);
		Drawable texture_to_return;

		// The coupon check runs first and ignores case, so a location labeled "Coupon" with
		// subjectId 900000 still gets the coupon layout. A null label just fails the check.
		if("coupon".equalsIgnoreCase(markerItem.label)) {
			texture_to_return = OverlayViews.createItemBalloonDrawableWithLayout(
					markerItem, to_whom.B(),
					to_whom.getContext(),
					R.layout.custom_balloon_overlay_osm_coupon,
					FontUtils.getDefaultTypeface(to_whom.getContext()));
		} else if(markerItem.subjectId == 900000) {
			texture_to_return=OverlayViews.createStandardBalloonDrawable(markerItem, to_whom.B(), to_whom.getContext());
		} else {
			texture_to_return = OverlayViews.createItemBalloonDrawableWithLayout(
							markerItem, to_whom.B(),
							to_whom.getContext(),
							R.layout.custom_balloon_overlay_osm,
							FontUtils.getDefaultTypeface(to_whom.getContext()));
		}
		return texture_to_return;
	}


	/** Notifies the listener about the tapped location. */
	@Override public final boolean onTap() {
		if (to_whom.listener != null && item != null) {
			to_whom.listener.onLocationSelected((OsmLocation)item);
		}
		// Always returns true, even when no listener is set.
		return true;
	}
}
