// Stand-in for org.mapsforge.android.maps.d, the obfuscated MapController of the customised mapsforge 0.3 fork
// (MapView.C()): a(byte) = setZoom, a(GeoPoint) = setCenter.
package org.mapsforge.android.maps;

import org.mapsforge.a.a.a_2;

public class d {
	private final b_2 mapViewPosition;

	d(b_2 mapViewPosition) {
		this.mapViewPosition = mapViewPosition;
	}

	/** setZoom */
	public void a(byte zoomLevel) {
		mapViewPosition.a(zoomLevel);
	}

	/** setCenter */
	public void a(a_2 geoPoint) {
		mapViewPosition.a(geoPoint);
	}
}
