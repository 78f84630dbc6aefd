/*
 * Map overlay that wraps one polyline, built at construction as a RouteOverlay when isRouted is
 * true and as a plain PolylineOverlay otherwise. Each draw call is handed on with the zoom and
 * canvas origin, and the result is true whenever the polyline exists.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;

import java.util.List;

public final class ConditionalPolylineOverlay implements org.mapsforge.android.maps.c.f {
    private PolylineOverlay polyline;

    public ConditionalPolylineOverlay(List<org.mapsforge.a.a.a_2> points, boolean isRouted) {
        super();
        if (isRouted) {
            this.polyline = new RouteOverlay(points);
        } else {
            this.polyline = new PolylineOverlay(points);
        }
    }

    @Override // org.mapsforge.android.maps.c.f
    public final synchronized boolean a(byte z, Canvas canvas, org.mapsforge.a.a.c canvasTopLeft) {
        if (this.polyline == null) return false;

        this.polyline.draw(canvas, z, canvasTopLeft);
        return true;
    }
}
