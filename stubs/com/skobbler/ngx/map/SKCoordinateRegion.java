// Stand-in for com.skobbler.ngx.map.SKCoordinateRegion (Skobbler/Telenav maps SDK 2.x): a centre and a zoom level.
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKCoordinateRegion {
	private SKCoordinate center;
	private float zoomLevel;

	public SKCoordinateRegion(SKCoordinate center, float zoomLevel) {
		this.center = center;
		this.zoomLevel = zoomLevel;
	}

	public SKCoordinate getCenter() {
		return center;
	}

	public float getZoomLevel() {
		return zoomLevel;
	}
}
