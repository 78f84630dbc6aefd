// Stand-in for org.mapsforge.android.maps.h, the obfuscated Projection of the customised mapsforge 0.3 fork:
// a(GeoPoint, Point) = toPixels, the point's position on the map view in pixels. MapView.B() makes one for its
// current centre, zoom and size.
package org.mapsforge.android.maps;

import android.graphics.Point;

import org.mapsforge.a.a.a_2;

public class h {
	private final double left;
	private final double top;
	private final byte zoomLevel;

	h(double centerLatitude, double centerLongitude, byte zoomLevel, int width, int height) {
		this.zoomLevel = zoomLevel;
		this.left = org.mapsforge.a.b.c.g(centerLongitude, zoomLevel) - width / 2.0;
		this.top = org.mapsforge.a.b.c.a(centerLatitude, zoomLevel) - height / 2.0;
	}

	/** toPixels: fills reuse (or a new Point) with the point's pixel position; null for no point. */
	public Point a(a_2 in, Point reuse) {
		if (in == null) {
			return null;
		}
		Point out = reuse != null ? reuse : new Point();
		out.x = (int) Math.round(org.mapsforge.a.b.c.g(in.getLongitude(), zoomLevel) - left);
		out.y = (int) Math.round(org.mapsforge.a.b.c.a(in.getLatitude(), zoomLevel) - top);
		return out;
	}
}
