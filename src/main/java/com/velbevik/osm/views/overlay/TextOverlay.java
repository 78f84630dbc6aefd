/*
 * Draws a marker with a label from getLabel on top of it, tied to a target of type T. It starts
 * with no drawable and a priority of 7. setTarget and a() clear the point and the drawable, so
 * nothing draws until updateLocation sets both again. Drawing renders the icon first and then
 * places the text relative to the drawable's bounds.
 */
package com.velbevik.osm.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.velbevik.osm.geo.GeoBounds;

import org.mapsforge.a.a.a_2;
import org.mapsforge.android.maps.MapView;

public abstract class TextOverlay<T> extends MarkerOverlay2 {

	protected T target;
	private Paint textPaint;
	final Rect textBounds = new Rect();
	
	/**
	 * Called from the constructor, so a subclass override runs before that subclass's own fields
	 * are initialised.
	 */
	protected float getTextSize(Context ctx) {
		return 20f;
	}
	
	public TextOverlay(Context ctx, MapView mapView) {
		super(mapView, null, 7);
		
		this.textPaint = new Paint();
        this.textPaint.setFakeBoldText(true);
        this.textPaint.setTextSize(getTextSize(ctx));
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(Color.WHITE);
	}
	
	public abstract String getLabel();
	
	@Override
	public final synchronized void a(GeoBounds geoBounds, byte zoomLevel, Canvas canvas) {
		if(this.icon == null) return;
		
		a_2 coord = this.icon.b();
		if(coord == null) return;
		
		double mapViewWidgetLeft = org.mapsforge.a.b.c.g(geoBounds.west, zoomLevel);
        double mapViewWidgetTop = org.mapsforge.a.b.c.a(geoBounds.north, zoomLevel);
        org.mapsforge.a.a.c topLeftPoint = new org.mapsforge.a.a.c(mapViewWidgetLeft, mapViewWidgetTop);
        
        this.icon.a(zoomLevel, canvas, topLeftPoint);
        
        // getLabel must not return null, because its length is read.
        String label = getLabel();
        
        this.textPaint.getTextBounds(label, 0, label.length(), textBounds);
        
        // The drawable must be set by this point, because its intrinsic size is read without a
        // check.
        Drawable d = this.icon.a();
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        
        int px = (int) (org.mapsforge.a.b.c.g(coord.getLongitude(), zoomLevel) - topLeftPoint.a);
        int py = (int) (org.mapsforge.a.b.c.a(coord.getLatitude(), zoomLevel) - topLeftPoint.b);
        
        // For example, with w=40, h=30, textBounds.right=20 and centerY=-7, the text lands at x =
        // px+10 and y = py+10+3+8 = py+21.
        Rect r = d.copyBounds();
        px += r.left;
        py += r.top;
        
        // label is centered horizontally over the marker drawable
        canvas.drawText(label, px + w/2 - textBounds.right/2, py + h/3 + Math.abs(textBounds.centerY())/2 + 8, this.textPaint);
	}

	@Override
	public final void a() {
		// super.a() already clears the icon, and setTarget also sets target to null.
		super.a();
		setTarget(null);
	}
	
	/**
	 * Clearing the point and the drawable stops drawing until the next updateLocation.
	 */
	public final void setTarget(T target) {
		this.target = target;
		if(this.icon != null) {
			this.icon.a((a_2) null);
			this.icon.b(null);
		}
	}

	@Override
	public final void updateLocation(Location loc, Drawable icon, boolean center, boolean refresh) {
		synchronized(this) {
			a_2 geoPoint = toGeoPoint(loc);
			this.icon.a(geoPoint);
			this.icon.b(icon);
		}
		if(refresh) this.mapView.y().k();
	}
}
