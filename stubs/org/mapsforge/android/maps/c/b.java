// Stand-in for org.mapsforge.android.maps.c.b, the obfuscated ListOverlay of the customised mapsforge 0.3 fork: an
// overlay drawing a list of overlay items, naming the
// project's GeoBounds. e() = getOverlayItems (the live list), d() = clears it.
package org.mapsforge.android.maps.c;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.velbevik.osm.geo.GeoBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mapsforge.android.maps.MapView;

public class b implements d {
	private final List<f> overlayItems = Collections.synchronizedList(new ArrayList<f>());

	public b() {
	}

	@Override
	public void a(GeoBounds bounds, byte zoomLevel, Canvas canvas) {
		org.mapsforge.a.a.c topLeft = new org.mapsforge.a.a.c(org.mapsforge.a.b.c.g(bounds.west, zoomLevel),
				org.mapsforge.a.b.c.a(bounds.north, zoomLevel));
		synchronized (overlayItems) {
			for (f item : overlayItems) {
				item.a(zoomLevel, canvas, topLeft);
			}
		}
	}

	@Override
	public boolean a(MapView mapView) {
		return false;
	}

	@Override
	public boolean a(MotionEvent event, MapView mapView) {
		return false;
	}

	@Override
	public void a() {
	}

	/** The bottom layer: lines and shapes lie under the markers. */
	@Override
	public int b() {
		return 0;
	}

	@Override
	public int c() {
		return 0;
	}

	public List<f> e() {
		return overlayItems;
	}

	public void d() {
		overlayItems.clear();
	}
}
