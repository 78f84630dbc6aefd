// Stand-in for org.mapsforge.android.maps.c.e, the obfuscated OverlayController of the customised mapsforge 0.3
// fork (the project never names the type; MapView.y() gives it): k() = redrawOverlays, which redraws the map view.
package org.mapsforge.android.maps.c;

import android.view.View;

public class e {
	private final View mapView;

	public e(View mapView) {
		this.mapView = mapView;
	}

	/** Redraws the overlays (on the next frame, from any thread). */
	public void k() {
		mapView.postInvalidate();
	}
}
