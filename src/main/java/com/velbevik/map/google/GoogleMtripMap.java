/*
 * Adapts a Google map fragment to MapControl. The GoogleMap is stored only when whenMapReady's
 * wrapper callback runs, and destroy clears it again. Until it is set, getMapPosition and
 * getMapCenter return null, and most other calls throw.
 */
package com.velbevik.map.google;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.velbevik.map.MapControl;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.util.AppUtils;

import org.mapsforge.a.a.a_2;
import org.mapsforge.a.a.b;

/**
 * Map implemented with the {@link GoogleMap} component.
 * 
 */
public class GoogleMtripMap extends SupportMapFragment implements MapControl {

	@Override
	public final void pause() {
		this.onPause();
	}

	@Override
	public final b getMapPosition() {
		// Any exception, or a map that has not been set, gives null. The zoom is truncated by the
		// byte cast, so 15.7 becomes 15.
		b pos = null;
		try {
			if (map != null) {
				CameraPosition p = map.getCameraPosition();
				pos = new b(new a_2(p.target.latitude, p.target.longitude), (byte) p.zoom);
			}
		} catch (Exception e) {
		}
		return pos;
	}

	@Override
	public final void setPositionAndZoom(Location location, byte zoom) {
		// Requires the map to be set through whenMapReady and destroy not to have been called
		// since.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()),
				zoom));
	}

	@Override
	public final void showArea(GeoBounds area, boolean centerOnly, boolean adjustRect) {
		this.area = area;
		// LatLngBounds takes the south-west corner first and then the north-east corner. The
		// padding is 0 pixels.
		LatLngBounds bounds = new LatLngBounds(new LatLng(area.south, area.west), new LatLng(area.north, area.east));
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
	}

	@Override
	public final void reportPosition(Location location) {
	}

	@Override
	public final void resume() {
	}

	@Override
	public final void destroy() {
		// After this, any call that uses map directly throws a NullPointerException until
		// whenMapReady runs again.
		this.area = null;
		this.map = null;
	}

	private GeoBounds area;

	/**
	 * Encapsulated Google component.
	 */
	GoogleMap map;

	@Override
	public final void onViewReady() {
		// Needs the map to be set already. The my-location layer is turned on only when the app
		// has location permission.
		Context ctx = this.getContext();
		if (AppUtils.hasLocationPermission(ctx)) {
			map.setMyLocationEnabled(true);
		}
		UiSettings ui = map.getUiSettings();
		ui.setMyLocationButtonEnabled(false);
		ui.setCompassEnabled(false);
	}

	@Override
	public final byte getZoom() {
		CameraPosition camera = map.getCameraPosition();
		return (byte) camera.zoom;
	}

	@Override
	public final a_2 getMapCenter() {
		a_2 center = null;
		try {
			// A null position throws here, and the exception is caught, so the result is null.
			center = getMapPosition().a;
		} catch (Exception e) {
		}
		return center;
	}

	/**
	 * Get the map component.
	 */
	public final GoogleMap getGoogleMap() {
		return map;
	}

	/**
	 * Uses a wrapper to store the map component when it is ready.
	 */
	public final void whenMapReady(OnMapReadyCallback callback) {
		// The wrapper stores the map in this fragment before the caller's callback runs.
		OnMapReadyCallback wrapper = new MapReadyWrapper(this, callback);
		this.getMapAsync(wrapper);
	}

	public final GeoBounds getArea() {
		return area;
	}

	public final void moveCamera(CameraUpdate bounds) {
		map.moveCamera(bounds);
	}

	public final void animateCamera(CameraUpdate update) {
		map.animateCamera(update);
	}

	public final void addMarker(MarkerOptions opts) {
		map.addMarker(opts);
	}

	public final void addPolyline(PolylineOptions pOpts) {
		map.addPolyline(pOpts);
	}

	public final void clearMap() {
		map.clear();
	}
}
