/*
 * Holds one location and draws three layers for it: an accuracy circle, a rotated orientation
 * drawable and a marker. Nothing is drawn until startFollowing sets enabled. setLocation drops
 * nulls and any location that GeoUtils reports as the same as the stored one. It then passes the
 * new point and accuracy to the three layers under the object's lock. Outside that lock it checks
 * mapView.t().a() and calls mapView.y().k() only when that check passes. Two overlays compare
 * equal whenever their c() values match.
 */
package com.velbevik.osm.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;

import com.depaso.euskadiguide.R;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;

import org.mapsforge.a.a.a_2;
import org.mapsforge.android.maps.MapView;

public final class LocationOverlay implements org.mapsforge.android.maps.c.d {
	  private final MapView mapView;
	  private final org.mapsforge.android.maps.c.c markerOverlay;
	  private final org.mapsforge.android.maps.c.a_2 accuracyCircle;
	  private RotatedDrawableOverlay orientationOverlay;
	  /**
	   * Fixed at 16 and returned by c(), so equals treats any overlay whose c() is 16 as equal to
	   * this one.
	   */
	  private final int priority;
	  
	  /**
	   * Stays false until startFollowing runs, and the draw method skips all three layers while it
	   * is false.
	   */
	  private boolean enabled;
	  private Location location;
	  /**
	   * When true, the next accepted location is passed to mapView.t().a() once and the flag is
	   * cleared.
	   */
	  private boolean needsCenter;
	  
	  public LocationOverlay(Context ctx, MapView mapView, Drawable defaultMarker) {
		  // Both paints are blue: the fill has alpha 48 and the stroke has alpha 128 and a width
		  // of 2 dp.
		  this(ctx, mapView, defaultMarker, createPaint(Paint.Style.FILL, 48), createStrokePaint());
	  }
	  
	  private LocationOverlay(Context ctx, MapView mapView, Drawable defaultMarker, Paint fillPaint, Paint strokePaint) {
		  this.mapView = mapView;
		  this.markerOverlay = new org.mapsforge.android.maps.c.c(defaultMarker);
		  this.accuracyCircle = new org.mapsforge.android.maps.c.a_2(fillPaint, strokePaint);
		  this.orientationOverlay = new RotatedDrawableOverlay(org.mapsforge.android.maps.c.c
				  .a(ctx.getResources().getDrawable(R.drawable.orientation_gps_new)));
		  this.priority = 16;
	}
	  
	private static Paint createStrokePaint()
	{
	    Paint paint = createPaint(Paint.Style.STROKE, 128);
	    paint.setStrokeWidth(AppUtils.dpToPx(2));
	    return paint;
	}


	
	/**
	 * The top-left values come from the bounds' west and north edges at this zoom, and all three
	 * layers get the same point. Each layer paints over the one before it, so the marker ends up
	 * on top.
	 */
	@Override
	public synchronized void a(GeoBounds geoBounds, byte zoomLevel, Canvas canvas) {
		if(this.enabled) {
	        double mapViewWidgetLeft = org.mapsforge.a.b.c.g(geoBounds.west, zoomLevel);
	        double mapViewWidgetTop = org.mapsforge.a.b.c.a(geoBounds.north, zoomLevel);
	        final org.mapsforge.a.a.c topLeftPoint = new org.mapsforge.a.a.c(mapViewWidgetLeft, mapViewWidgetTop);
	        
			accuracyCircle.a(zoomLevel, canvas, topLeftPoint);
			this.orientationOverlay.a(zoomLevel, canvas, topLeftPoint);
			markerOverlay.a(zoomLevel, canvas, topLeftPoint);
		}
	}

	@Override
	public boolean a(MapView view) {
		return false;
	}

	@Override
	public boolean a(MotionEvent event, MapView view) {
		return false;
	}
	@Override
	public void a() {}

	@Override
	public int b() {
		// One above MarkerOverlay2's value of 2147483645.
		return 2147483646;
	}
	
	@Override
	public int c() {
		return this.priority;
	}
	
	private static Paint createPaint(Paint.Style style, int alpha)
	  {
	    // Flag 1 is Paint.ANTI_ALIAS_FLAG.
	    Paint paint = new Paint(1);
	    paint.setStyle(style);
	    paint.setColor(Color.BLUE);
	    // The alpha is set after the colour because setColor with an opaque colour would otherwise
	    // replace it.
	    paint.setAlpha(alpha);
	    return paint;
	  }
	
	public synchronized boolean startFollowing() {
		this.enabled = true;
		// Clears needsCenter, so following does not move the map; it always returns true.
		this.needsCenter = false;
		return true;
	}
	
	public synchronized Location getLocation() {
		return this.location;
	}
	
	public void setLocation(Location loc) {
		// A null location returns before the lock is taken and keeps the previous location.
		if(loc == null) return;
		synchronized(this) {
			if(GeoUtils.isSameLocation(this.location, loc)) return;
			
			this.location = loc;
			
			// The marker, circle and orientation layers all share this one point object.
			a_2 action = new a_2(loc.getLatitude(), loc.getLongitude());
			this.markerOverlay.a(action);
			this.accuracyCircle.a(action);
			this.accuracyCircle.a(loc.getAccuracy());
			this.orientationOverlay.setLocation(action);
			
			if(needsCenter) {
				needsCenter = false;
				this.mapView.t().a(action);
			}
		}
		
		// This runs outside the lock, so it can work on a location that a concurrent call has
		// already replaced.
		if(this.mapView.t().a().containsLocation(loc)) {
			this.mapView.y().k();
		}	
	}
	
	public void setOrientation(float orientation) {
		this.orientationOverlay.setRotation(orientation);
	}
	
	@Override
	public boolean equals(Object o) {
		// Any overlay of the same interface with an equal c() value counts as equal, whatever its
		// class.
		return o != null 
				&& o instanceof org.mapsforge.android.maps.c.d
				&& this.priority == ((org.mapsforge.android.maps.c.d) o).c();
	}
}
