/*
 * Declares the operations shared by the map components: lifecycle calls, reading the current view,
 * moving the view to a location or area, and passing GPS fixes to the map.
 */
package com.velbevik.map;

import android.location.Location;

import com.velbevik.osm.geo.GeoBounds;

import org.mapsforge.a.a.a_2;
import org.mapsforge.a.a.b;

/**
 * Common operations of the map implementations.
 */
public interface MapControl {
	public void onViewReady();

	public b getMapPosition();

	public void setPositionAndZoom(Location location, byte zoom);

	public void showArea(GeoBounds area, boolean zoom, boolean bestFit);

	public a_2 getMapCenter();

	public void reportPosition(Location location);

	public void resume();

	public void pause();

	public byte getZoom();

	public void destroy();

}
