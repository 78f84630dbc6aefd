// Stand-in for org.mapsforge.android.maps.b_2, the obfuscated MapViewPosition of the customised mapsforge 0.3 fork
// (MapView.t()): the centre and zoom of a map view; a() gives the
// project's GeoBounds.
//   a() = the area the view shows; b() = zoom level; a(byte) = setZoomLevel;
//   a(latitude, longitude) / a(GeoPoint) = setCenter; b(GeoPoint) = moves the centre there (no animation here)
package org.mapsforge.android.maps;

import com.velbevik.osm.geo.GeoBounds;

import org.mapsforge.a.a.a_2;

public class b_2 {
	private final MapView mapView;
	private double latitude;
	private double longitude;
	private byte zoomLevel;

	b_2(MapView mapView) {
		this.mapView = mapView;
	}

	/** The area the map view shows at the current centre and zoom. */
	public synchronized GeoBounds a() {
		double centerX = org.mapsforge.a.b.c.g(longitude, zoomLevel);
		double centerY = org.mapsforge.a.b.c.a(latitude, zoomLevel);
		double halfWidth = mapView.viewWidth() / 2.0;
		double halfHeight = mapView.viewHeight() / 2.0;
		return new GeoBounds(org.mapsforge.a.b.c.pixelYToLatitude(centerY + halfHeight, zoomLevel),
				org.mapsforge.a.b.c.pixelYToLatitude(centerY - halfHeight, zoomLevel),
				org.mapsforge.a.b.c.pixelXToLongitude(centerX - halfWidth, zoomLevel),
				org.mapsforge.a.b.c.pixelXToLongitude(centerX + halfWidth, zoomLevel));
	}

	public synchronized byte b() {
		return zoomLevel;
	}

	public synchronized double getLatitude() {
		return latitude;
	}

	public synchronized double getLongitude() {
		return longitude;
	}

	/** setZoomLevel, kept between 0 and the view's largest zoom level. */
	public void a(byte zoomLevel) {
		synchronized (this) {
			this.zoomLevel = (byte) Math.max(0, Math.min(mapView.G(), zoomLevel));
		}
		mapView.onPositionChanged();
	}

	/** setCenter, kept inside the view's bounding box when it has one. */
	public void a(double latitude, double longitude) {
		synchronized (this) {
			this.latitude = mapView.limitLatitude(latitude);
			this.longitude = mapView.limitLongitude(longitude);
		}
		mapView.onPositionChanged();
	}

	public void a(a_2 geoPoint) {
		if (geoPoint != null) {
			a(geoPoint.getLatitude(), geoPoint.getLongitude());
		}
	}

	/** Moves the centre to the point (the real view animates the move). */
	public void b(a_2 geoPoint) {
		a(geoPoint);
	}
}
