// Stand-in for com.skobbler.ngx.map.SKBoundingBox (Skobbler/Telenav maps SDK 2.x): a plain value class.
package com.skobbler.ngx.map;

public class SKBoundingBox {
	private double topLeftLatitude;
	private double topLeftLongitude;
	private double bottomRightLatitude;
	private double bottomRightLongitude;

	public SKBoundingBox(double topLeftLatitude, double topLeftLongitude, double bottomRightLatitude,
			double bottomRightLongitude) {
		this.topLeftLatitude = topLeftLatitude;
		this.topLeftLongitude = topLeftLongitude;
		this.bottomRightLatitude = bottomRightLatitude;
		this.bottomRightLongitude = bottomRightLongitude;
	}

	public double getTopLeftLatitude() {
		return topLeftLatitude;
	}

	public double getTopLeftLongitude() {
		return topLeftLongitude;
	}

	public double getBottomRightLatitude() {
		return bottomRightLatitude;
	}

	public double getBottomRightLongitude() {
		return bottomRightLongitude;
	}

	@Override
	public String toString() {
		return "SKBoundingBox [" + topLeftLatitude + "," + topLeftLongitude + " - " + bottomRightLatitude + ","
				+ bottomRightLongitude + "]";
	}
}
