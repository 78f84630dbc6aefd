package com.velbevik.osm.views.overlays;

import android.graphics.Bitmap;

import com.velbevik.osm.geo.OsmLocation;

/**
 * Icon marker item that hands its picture to the listener when its balloon is tapped.
 */
final class AClosure2 extends IconMarkerItem {

	AClosure2(AbstractMarkerMapView to_whom, OsmLocation marker_item, Bitmap image) {
		super(to_whom, marker_item);
		this.to_whom=to_whom;
		this.bitmap = image;
	}
	final AbstractMarkerMapView to_whom;


	final Bitmap bitmap;


	@Override public final boolean onBalloonTap() {
		if(to_whom.listener!=null) {
			if(item != null) to_whom.listener.onShowBalloon(this, item, to_whom.createRouteImageItem(item, bitmap));
		}
		return true;
	}
}
