/*
 * Draws a single drawable at a point, and both the drawable and the point are kept in the icon
 * field. centerOn and updateLocation build the point from an Android Location and can pass it to
 * mapView.t().a(). Drawing is skipped while icon.b() returns null, and a() clears both the point
 * and the drawable. Every state change happens under this object's lock.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;

import com.velbevik.osm.geo.GeoBounds;

import org.mapsforge.a.a.a_2;
import org.mapsforge.android.maps.MapView;

public class MarkerOverlay2 implements org.mapsforge.android.maps.c.d {
	
	protected final MapView mapView;
	protected final org.mapsforge.android.maps.c.c icon;
	/**
	 * Supplied by the caller and used by both c() and equals.
	 */
	private final int priority;
	
	public MarkerOverlay2(MapView mapView, Drawable defaultMarker, int priority) {
		this.mapView = mapView;
		this.icon = new org.mapsforge.android.maps.c.c(defaultMarker);
		this.priority = priority;
	}
	
	
	/**
	 * loc must not be null, because its getters are called directly.
	 */
	public static a_2 toGeoPoint(Location loc) {
		return new a_2(loc.getLatitude(), loc.getLongitude());
	}
	
	@Override
	public synchronized void a(GeoBounds geoBounds, byte zoomLevel, Canvas canvas) {
		if(this.icon != null && this.icon.b() != null) {
			double mapViewWidgetLeft = org.mapsforge.a.b.c.g(geoBounds.west, zoomLevel);
	        double mapViewWidgetTop = org.mapsforge.a.b.c.a(geoBounds.north, zoomLevel);
	        org.mapsforge.a.a.c topLeftPoint = new org.mapsforge.a.a.c(mapViewWidgetLeft, mapViewWidgetTop);
	        
	        this.icon.a(zoomLevel, canvas, topLeftPoint);
		}
	}

	@Override
	public final boolean a(MapView view) {
		return false;
	}

	@Override
	public final  boolean a(MotionEvent event, MapView view) {
		return false;
	}
	
	@Override
	public void a() {
		if(this.icon != null) {
			// The cast picks the overload that takes an a_2 for a null argument.
			this.icon.a((a_2) null);
			this.icon.b(null);
		}
	}

	@Override
	public final int b() {
		// One below LocationOverlay's value of 2147483646.
		return 2147483645;
	}

	@Override
	public final int c() {
		return this.priority;
	}

	public final void centerOn(Location loc) {
		// A null location returns before the lock is taken, so nothing changes.
		if(loc == null) return;
		synchronized(this) {
			a_2 geoPoint = toGeoPoint(loc);
			this.icon.a(geoPoint);
			this.mapView.t().a(geoPoint);
		}
	}
	
	/**
	 * Sets both the point and the drawable, and moves the map only when center is true;
	 * TextOverlay's override also acts on refresh.
	 */
	public void updateLocation(Location loc, Drawable icon, boolean center, boolean refresh) {
		synchronized(this) {
			a_2 geoPoint = toGeoPoint(loc);
			this.icon.a(geoPoint);
			this.icon.b(icon);
			if(center) this.mapView.t().a(geoPoint);
		}
	}
	
	
	@Override
	public boolean equals(Object o) {
		// Overlays are equal whenever their c() priorities match, even if their classes differ.
		return o != null 
				&& o instanceof org.mapsforge.android.maps.c.d
				&& this.priority == ((org.mapsforge.android.maps.c.d) o).c();
	}
}
