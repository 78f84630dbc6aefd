// Stand-in for org.mapsforge.a.a.a_2, the obfuscated GeoPoint (core.model) of the customised mapsforge 0.3 fork.
// The fork's GeoPoint is a Skobbler coordinate (the project hands GeoPoints to Skobbler calls), so it extends
// SKCoordinate and gets its getters and setters from it. Constructors from (latitude, longitude), Location,
// SKCoordinate and ExifInterface (the GPS tags). a(SKCoordinate), a(latitude, longitude) and toMapPoint() give a
// Location; b(latitude, longitude) is the great-circle distance in kilometres; getLatLng() the Google LatLng.
package org.mapsforge.a.a;

import android.location.Location;
import android.media.ExifInterface;

import com.google.android.gms.maps.model.LatLng;
import com.skobbler.ngx.SKCoordinate;

public class a_2 extends SKCoordinate {
	/** Mean earth radius in kilometres. */
	private static final double EARTH_RADIUS_KM = 6371.0;

	public a_2() {
		super();
	}

	public a_2(double latitude, double longitude) {
		super(longitude, latitude);
	}

	public a_2(Location location) {
		super(location.getLongitude(), location.getLatitude());
	}

	public a_2(SKCoordinate coordinate) {
		super(coordinate.getLongitude(), coordinate.getLatitude());
	}

	/** The position in the picture's GPS tags; (0, 0), which is not valid, when it has none. */
	public a_2(ExifInterface exif) {
		super();
		float[] latLong = new float[2];
		if (exif != null && exif.getLatLong(latLong)) {
			setLatitude(latLong[0]);
			setLongitude(latLong[1]);
		}
	}

	public static Location a(SKCoordinate coordinate) {
		return a(coordinate.getLatitude(), coordinate.getLongitude());
	}

	public static Location a(double latitude, double longitude) {
		Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	public Location toMapPoint() {
		return a(getLatitude(), getLongitude());
	}

	public LatLng getLatLng() {
		return new LatLng(getLatitude(), getLongitude());
	}

	/** A real position: both values in range and not the unset (0, 0). */
	public boolean isValid() {
		double lat = getLatitude();
		double lon = getLongitude();
		return !Double.isNaN(lat) && !Double.isNaN(lon) && lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180
				&& !(lat == 0 && lon == 0);
	}

	/** Great-circle (haversine) distance to the point, in kilometres. */
	public double b(double latitude, double longitude) {
		double dLat = Math.toRadians(latitude - getLatitude());
		double dLon = Math.toRadians(longitude - getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(getLatitude()))
				* Math.cos(Math.toRadians(latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof a_2)) {
			return false;
		}
		a_2 other = (a_2) o;
		return Double.compare(getLatitude(), other.getLatitude()) == 0
				&& Double.compare(getLongitude(), other.getLongitude()) == 0;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		return "latitude=" + getLatitude() + ", longitude=" + getLongitude();
	}
}
