// Stand-in for com.skobbler.ngx.routing.SKRouteSettings (Skobbler/Telenav maps SDK 2.x): keeps what is set.
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

/**
 * Holds a route request's settings; SKRouteManager reads only the start and destination, and the
 * other values are kept unread.
 */
public class SKRouteSettings {
	private SKCoordinate startCoordinate;
	private SKCoordinate destinationCoordinate;
	private SKRouteMode routeMode = SKRouteMode.CAR_FASTEST;
	private int noOfRoutes = 1;
	private boolean routeExposed = true;
	private boolean extendedPointsReturned;

	public SKRouteSettings() {
	}

	public SKCoordinate getStartCoordinate() {
		return startCoordinate;
	}

	public void setStartCoordinate(SKCoordinate startCoordinate) {
		this.startCoordinate = startCoordinate;
	}

	public SKCoordinate getDestinationCoordinate() {
		return destinationCoordinate;
	}

	public void setDestinationCoordinate(SKCoordinate destinationCoordinate) {
		this.destinationCoordinate = destinationCoordinate;
	}

	public void setRouteMode(SKRouteMode routeMode) {
		this.routeMode = routeMode;
	}

	public void setNoOfRoutes(int noOfRoutes) {
		this.noOfRoutes = noOfRoutes;
	}

	public void setRouteExposed(boolean routeExposed) {
		this.routeExposed = routeExposed;
	}

	public void setExtendedPointsReturned(boolean extendedPointsReturned) {
		this.extendedPointsReturned = extendedPointsReturned;
	}

	public enum SKRouteMode {
		CAR_SHORTEST, CAR_FASTEST, EFFICIENT, PEDESTRIAN, BICYCLE_FASTEST, BICYCLE_SHORTEST, BICYCLE_QUIETEST
	}
}
