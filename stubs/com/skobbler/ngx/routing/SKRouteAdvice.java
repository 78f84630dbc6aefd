// Stand-in for com.skobbler.ngx.routing.SKRouteAdvice (Skobbler/Telenav maps SDK 2.x): one turn instruction of a
// route; keeps what is set (the project also builds its own advices on it).
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

public class SKRouteAdvice {
	private int adviceID;
	private int distanceToAdvice;
	private int timeToDestination;
	private String streetName;
	private SKCoordinate advicePosition;

	public SKRouteAdvice() {
	}

	public int getAdviceID() {
		return adviceID;
	}

	public void setAdviceID(int adviceID) {
		this.adviceID = adviceID;
	}

	/** In metres. */
	public int getDistanceToAdvice() {
		return distanceToAdvice;
	}

	public void setDistanceToAdvice(int distanceToAdvice) {
		this.distanceToAdvice = distanceToAdvice;
	}

	/** In seconds. */
	public int getTimeToDestination() {
		return timeToDestination;
	}

	public void setTimeToDestination(int timeToDestination) {
		this.timeToDestination = timeToDestination;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public SKCoordinate getAdvicePosition() {
		return advicePosition;
	}

	public void setAdvicePosition(SKCoordinate advicePosition) {
		this.advicePosition = advicePosition;
	}
}
