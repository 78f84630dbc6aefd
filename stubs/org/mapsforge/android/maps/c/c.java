// Stand-in for org.mapsforge.android.maps.c.c, the obfuscated overlay Marker of the customised mapsforge 0.3 fork:
// a drawable at a GeoPoint. a(a_2) / b() = set / get the GeoPoint, b(Drawable) / a() = set / get the drawable,
// a(zoom, canvas, topLeft) draws it; the static a(...) = boundCenter (bounds centred on the point).
package org.mapsforge.android.maps.c;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.mapsforge.a.a.a_2;

public class c implements f {
	private a_2 geoPoint;
	private Drawable drawable;

	public c(Drawable drawable) {
		this.drawable = drawable;
	}

	/** boundCenter: the drawable's bounds centred on (0, 0); returns the drawable. */
	public static <T extends Drawable> T a(T drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		drawable.setBounds(width / -2, height / -2, width / 2, height / 2);
		return drawable;
	}

	/** boundCenter for a bitmap: wraps it in a drawable centred on (0, 0). */
	public static BitmapDrawable a(Bitmap bitmap) {
		BitmapDrawable drawable = new BitmapDrawable((Resources) null, bitmap);
		return a(drawable);
	}

	@Override
	public synchronized boolean a(byte zoomLevel, Canvas canvas, org.mapsforge.a.a.c canvasPosition) {
		if (geoPoint == null || drawable == null) {
			return false;
		}
		int x = (int) (org.mapsforge.a.b.c.g(geoPoint.getLongitude(), zoomLevel) - canvasPosition.a);
		int y = (int) (org.mapsforge.a.b.c.a(geoPoint.getLatitude(), zoomLevel) - canvasPosition.b);
		Rect bounds = drawable.copyBounds();
		int left = x + bounds.left;
		int top = y + bounds.top;
		int right = x + bounds.right;
		int bottom = y + bounds.bottom;
		if (right < 0 || left > canvas.getWidth() || bottom < 0 || top > canvas.getHeight()) {
			return false;
		}
		drawable.setBounds(left, top, right, bottom);
		drawable.draw(canvas);
		drawable.setBounds(bounds);
		return true;
	}

	public synchronized void a(a_2 geoPoint) {
		this.geoPoint = geoPoint;
	}

	public synchronized a_2 b() {
		return geoPoint;
	}

	public synchronized void b(Drawable drawable) {
		this.drawable = drawable;
	}

	public synchronized Drawable a() {
		return drawable;
	}
}
