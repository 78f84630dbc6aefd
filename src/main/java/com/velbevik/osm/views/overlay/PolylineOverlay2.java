/*
 * Draws several point lists as stroked paths with a single shared paint. The constructor copies
 * the outer list into a synchronized list, or starts with an empty one on null. The draw method
 * holds that list's lock while it iterates and reuses one Path for each polyline. Each point's x
 * comes from its longitude and its y from its latitude, both measured relative to origin.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.velbevik.util.AppUtils;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOverlay2 implements org.mapsforge.android.maps.c.f {
	
	private Paint paint = new Paint();
    private List<ArrayList<a_2>> polylines;
    
    
    public PolylineOverlay2(final List<ArrayList<a_2>> polylines) {
        // The stroke is 5 dp wide with round caps. setARGB runs last, so its alpha of 240 is the
        // one that takes effect.
        paint.setStrokeWidth(AppUtils.dpToPx(5));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
    	paint.setAlpha(110);
    	paint.setARGB(240, 147, 39, 127);
        
        // Only the outer list is copied, so the inner point lists stay shared with the caller.
        if(polylines == null) this.polylines = Collections.synchronizedList(new ArrayList<ArrayList<a_2>>());
        else this.polylines = Collections.synchronizedList(new ArrayList<ArrayList<a_2>>(polylines));
    }

    @Override
    public synchronized boolean a(final byte zoomLevel, final Canvas canvas, final org.mapsforge.a.a.c origin) {
    	
    	final Path path = new Path();
    	int size;
    	double lat;
    	
    	// Iterating a Collections.synchronizedList requires holding its lock by hand.
    	synchronized(this.polylines) {
	    	for(final List<a_2> polyline : this.polylines) {
	    		if(polyline == null) continue;
	    		
	    		// The reset keeps the previous polyline's segments out of this path.
	    		path.reset();
	    		
	    		size = polyline.size();
	    		
	    		// An empty list draws nothing and a one-point list only moves the pen.
	    		if(size > 0) {
		    		lat = polyline.get(0).getLatitude();
		    		path.moveTo((float) (org.mapsforge.a.b.c.g(polyline.get(0).getLongitude(), zoomLevel) - origin.a), (float) (org.mapsforge.a.b.c.a(lat, zoomLevel) - origin.b));
		    		
		    		for(int i=1; i<size; i++) {
		    			lat = polyline.get(i).getLatitude();
		    			path.lineTo((float) (org.mapsforge.a.b.c.g(polyline.get(i).getLongitude(), zoomLevel) - origin.a), (float) (org.mapsforge.a.b.c.a(lat, zoomLevel) - origin.b));
		    		}
		    		
		    		canvas.drawPath(path, paint);
	    		}
	    	}
    	}
    	
        // Always returns true.
        return true;
    }
    
}
