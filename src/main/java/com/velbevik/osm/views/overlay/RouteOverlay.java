/*
 * Draws the route's points, held by the superclass, as a single path once there are at least two
 * of them. When extraPoint is set and valid, the path starts and ends there. For example, points
 * A, B, C with a valid E give E, A, B, C, E. Without E it moves to A and then draws lines through
 * A, B and C. Null points are skipped.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Path;

import com.velbevik.osm.geo.OsmLocation;

import org.mapsforge.a.a.a_2;

import java.util.Collection;

public final class RouteOverlay extends PolylineOverlay {
	/**
	 * Public and may be null, and it is read under the points lock.
	 */
	public OsmLocation extraPoint;
    
    public RouteOverlay(final Collection<a_2> points) {
        super(points);
    }

    @Override
    protected final void draw(final Canvas canvas, final byte zoomLevel, final org.mapsforge.a.a.c origin) {
    	// Holds the points lock for the whole draw so the list cannot change mid-path.
    	synchronized(points) {
	    	// With fewer than two points nothing is drawn.
	    	if(points.size() >= 2) {
	    		Path path = new Path();
	    		path.reset();
	    		
	    		double lat;
	    		float px=0, py=0;
	    		boolean first = false;
	    		
	    		if(extraPoint != null && extraPoint.isValid()) {
		    		lat = extraPoint.getLatitude();
		    		px = (float) (org.mapsforge.a.b.c.g(extraPoint.getLongitude(), zoomLevel) - origin.a);
		    		py = (float) (org.mapsforge.a.b.c.a(lat, zoomLevel) - origin.b);
		    		path.moveTo(px, py);
		    	} else if(points.size() > 0) {
		    		a_2 point = points.get(0);
		    		lat = point.getLatitude();
		    		px = (float) (org.mapsforge.a.b.c.g(point.getLongitude(), zoomLevel) - origin.a);
		    		py = (float) (org.mapsforge.a.b.c.a(lat, zoomLevel) - origin.b);
		    		path.moveTo(px, py);
		    	} else {
		    		first = true;
		    	}
		    	
		    	for(a_2 point : points) {
		    		if(point != null) {
			    		lat = point.getLatitude();
			    		px = (float) (org.mapsforge.a.b.c.g(point.getLongitude(), zoomLevel) - origin.a);
			    		py = (float) (org.mapsforge.a.b.c.a(lat, zoomLevel) - origin.b);
			    		if(first) {
			    			path.moveTo(px, py);
			    		} else {
			    			path.lineTo(px, py);
			    		}
		    		}
		    	}
		    	
		    	// Ends the path back at the valid extraPoint.
		    	if(extraPoint != null && extraPoint.isValid()) {
		    		lat = extraPoint.getLatitude();
		    		path.lineTo((float) (org.mapsforge.a.b.c.g(extraPoint.getLongitude(), zoomLevel) - origin.a), (float) (org.mapsforge.a.b.c.a(lat, zoomLevel) - origin.b));
		    	}
		    	
		    	// setAlpha runs after setARGB, so the shared paint ends up as colour 153, 102, 51
		    	// with alpha 120.
		    	paint.setARGB(100, 153, 102, 51);
	        	paint.setAlpha(120);
	            canvas.drawPath(path, paint);
	    	}
    	}
    }
}
