// Stand-in for com.skobbler.ngx.routing.SKRouteInfo (Skobbler/Telenav maps SDK 2.x): a calculated route; none is
// ever calculated here (there is no routing server).
package com.skobbler.ngx.routing;

public class SKRouteInfo {
	private final int routeID;
	private final int distance;
	private final int estimatedTime;

	SKRouteInfo(int routeID, int distance, int estimatedTime) {
		this.routeID = routeID;
		this.distance = distance;
		this.estimatedTime = estimatedTime;
	}

	public int getRouteID() {
		return routeID;
	}

	/** In metres. */
	public int getDistance() {
		return distance;
	}

	/** In seconds. */
	public int getEstimatedTime() {
		return estimatedTime;
	}
}
