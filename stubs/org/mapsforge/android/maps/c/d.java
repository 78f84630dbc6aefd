// Stand-in for org.mapsforge.android.maps.c.d, the obfuscated Overlay of the customised mapsforge 0.3 fork; its draw
// method names the project's GeoBounds.
//   a(bounds, zoom, canvas): draws the overlay, bounds being the area the map view shows
//   a(event, mapView): whether a touch event hits the overlay; a(mapView): the tap on it, answers whether handled
//   a(): drops the overlay's selection; b(): its layer (overlays with a higher layer are drawn over the others);
//   c(): its key
package org.mapsforge.android.maps.c;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.velbevik.osm.geo.GeoBounds;

import org.mapsforge.android.maps.MapView;

public interface d {
	void a(GeoBounds bounds, byte zoomLevel, Canvas canvas);

	boolean a(MapView mapView);

	boolean a(MotionEvent event, MapView mapView);

	void a();

	int b();

	int c();
}
