// Stand-in for com.skobbler.ngx.positioner.SKPosition (Skobbler/Telenav maps SDK 2.x): a GPS fix.
package com.skobbler.ngx.positioner;

import android.location.Location;

import com.skobbler.ngx.SKCoordinate;

/**
 * Unlike the SDK class, it has no getters.
 */
public class SKPosition {
	private final SKCoordinate coordinate;
	private final double heading;
	private final double horizontalAccuracy;
	private final double speed;

	public SKPosition(Location location) {
		this.coordinate = new SKCoordinate(location.getLongitude(), location.getLatitude());
		this.heading = location.getBearing();
		this.horizontalAccuracy = location.getAccuracy();
		this.speed = location.getSpeed();
	}
}
