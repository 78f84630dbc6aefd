// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services maps): a camera move, applied by the GoogleMap stand-in.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	/** Side of one map tile at zoom 0, in dp (Web Mercator: the world is 256 * 2^zoom dp wide). */
	static final double TILE_SIZE = 256.0;
	static final float MIN_ZOOM = 2.0f;
	static final float MAX_ZOOM = 21.0f;
	private static final double MAX_LATITUDE = 85.0511287798;

	private final LatLng target;
	private final Float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	/** The camera after this update, from the current one and the map's size in dp. */
	CameraPosition apply(CameraPosition current, int widthDp, int heightDp) {
		if (bounds != null) {
			return fit(current, widthDp, heightDp);
		}
		float z = zoom != null ? clampZoom(zoom.floatValue()) : current.zoom;
		return new CameraPosition(target, z, current.tilt, current.bearing);
	}

	private CameraPosition fit(CameraPosition current, int widthDp, int heightDp) {
		double north = mercatorY(bounds.northeast.latitude);
		double south = mercatorY(bounds.southwest.latitude);
		double west = bounds.southwest.longitude;
		double east = bounds.northeast.longitude;
		double lngSpan = east - west;
		if (lngSpan < 0) {
			lngSpan += 360.0;
		}
		// a map not laid out yet is taken as one tile
		double width = (widthDp > 0 ? widthDp : TILE_SIZE) - 2 * padding;
		double height = (heightDp > 0 ? heightDp : TILE_SIZE) - 2 * padding;
		if (width <= 0 || height <= 0) {
			throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): View size is too small after padding is applied.");
		}
		double lngFraction = lngSpan / 360.0;
		double latFraction = (north - south) / (2 * Math.PI);
		double zoomX = lngFraction > 0 ? log2(width / TILE_SIZE / lngFraction) : MAX_ZOOM;
		double zoomY = latFraction > 0 ? log2(height / TILE_SIZE / latFraction) : MAX_ZOOM;
		float z = clampZoom((float) Math.min(zoomX, zoomY));
		double centerLat = Math.toDegrees(Math.atan(Math.sinh((north + south) / 2)));
		double centerLng = west + lngSpan / 2;
		return new CameraPosition(new LatLng(centerLat, centerLng), z, current.tilt, current.bearing);
	}

	static float clampZoom(float z) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
	}

	private static double mercatorY(double latitude) {
		double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
		return Math.log(Math.tan(Math.PI / 4 + lat / 2));
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}
}
