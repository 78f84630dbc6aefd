// Stand-in for com.skobbler.ngx.SKCoordinate (Skobbler/Telenav maps SDK 2.x): a plain value class
// (longitude first in the constructor, as in the SDK).
package com.skobbler.ngx;

public class SKCoordinate {
	private double longitude;
	private double latitude;

	public SKCoordinate() {
	}

	public SKCoordinate(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SKCoordinate)) {
			return false;
		}
		SKCoordinate other = (SKCoordinate) o;
		return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		return "[" + longitude + "," + latitude + "]";
	}
}
