// Stand-in for org.mapsforge.a.b.c, the obfuscated MercatorProjection (core.util) of the customised mapsforge 0.3
// fork: g(longitude, zoom) = longitudeToPixelX, a(latitude, zoom) = latitudeToPixelY. Standard Web Mercator with
// 256-pixel tiles: the world is 256 * 2^zoom pixels wide, x grows eastwards from 180W, y southwards from 85.05N.
package org.mapsforge.a.b;

public final class c {
	public static final int TILE_SIZE = 256;
	public static final double LATITUDE_MAX = 85.05112877980659;
	public static final double LATITUDE_MIN = -LATITUDE_MAX;

	private c() {
	}

	public static long getMapSize(byte zoomLevel) {
		return (long) TILE_SIZE << zoomLevel;
	}

	/** longitudeToPixelX */
	public static double g(double longitude, byte zoomLevel) {
		return (longitude + 180) / 360 * getMapSize(zoomLevel);
	}

	/** latitudeToPixelY */
	public static double a(double latitude, byte zoomLevel) {
		double lat = Math.max(LATITUDE_MIN, Math.min(LATITUDE_MAX, latitude));
		double sinLatitude = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * getMapSize(zoomLevel);
	}

	public static double pixelXToLongitude(double pixelX, byte zoomLevel) {
		return 360 * (pixelX / getMapSize(zoomLevel) - 0.5);
	}

	public static double pixelYToLatitude(double pixelY, byte zoomLevel) {
		double y = 0.5 - pixelY / getMapSize(zoomLevel);
		return 90 - 360 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI;
	}

	/** Metres per pixel at the latitude and zoom level. */
	public static double calculateGroundResolution(double latitude, byte zoomLevel) {
		return Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * 6378137 / getMapSize(zoomLevel);
	}
}
