package com.velbevik.view.fragment.flight;

import com.velbevik.model.PlaceBooking;

public final class FlightItem {
	
	/**
	 * Represents a flight schedule
	 */
	public PlaceBooking schedule;

	/**
	 * Flight Id
	 */
	public int flightNumber;
	
	/**
	 * Flight route name
	 */
	public String routeName;

}
