/*
 * Callbacks reporting which starting point the user picked for map navigation.
 */
package com.velbevik.view;

import android.location.Location;

public interface MapNavigationListener {

	void onLocateOnMap();
	void onAccommodationLocated();
	void onCurrentLocationSelected(Location location);
	
}
