// Stand-in for org.mapsforge.android.maps.c.a_2, the obfuscated overlay Circle of the customised mapsforge 0.3
// fork: a circle of a radius in metres around a GeoPoint, filled and stroked with the paints given.
// a(a_2) = setGeoPoint, a(float) = setRadius, a(zoom, canvas, topLeft) draws it.
package org.mapsforge.android.maps.c;

import android.graphics.Canvas;
import android.graphics.Paint;

public class a_2 implements f {
	private final Paint paintFill;
	private final Paint paintStroke;
	private org.mapsforge.a.a.a_2 geoPoint;
	private float radius;

	public a_2(Paint paintFill, Paint paintStroke) {
		this.paintFill = paintFill;
		this.paintStroke = paintStroke;
	}

	@Override
	public synchronized boolean a(byte zoomLevel, Canvas canvas, org.mapsforge.a.a.c canvasPosition) {
		if (geoPoint == null || radius < 0 || (paintFill == null && paintStroke == null)) {
			return false;
		}
		double latitude = geoPoint.getLatitude();
		float x = (float) (org.mapsforge.a.b.c.g(geoPoint.getLongitude(), zoomLevel) - canvasPosition.a);
		float y = (float) (org.mapsforge.a.b.c.a(latitude, zoomLevel) - canvasPosition.b);
		float radiusInPixels = (float) (radius / org.mapsforge.a.b.c.calculateGroundResolution(latitude, zoomLevel));
		if (x + radiusInPixels < 0 || x - radiusInPixels > canvas.getWidth() || y + radiusInPixels < 0
				|| y - radiusInPixels > canvas.getHeight()) {
			return false;
		}
		if (paintFill != null) {
			canvas.drawCircle(x, y, radiusInPixels, paintFill);
		}
		if (paintStroke != null) {
			canvas.drawCircle(x, y, radiusInPixels, paintStroke);
		}
		return true;
	}

	public synchronized void a(org.mapsforge.a.a.a_2 geoPoint) {
		this.geoPoint = geoPoint;
	}

	public synchronized void a(float radius) {
		this.radius = radius;
	}
}
