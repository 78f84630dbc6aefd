/*
 * Base for an overlay that draws one map point as a drawable supplied by subclasses through
 * getDrawable. The drawing method treats the drawable's stored bounds as offsets around the item's
 * projected point, sets absolute bounds only for the draw, then restores the offsets. Equality
 * follows the wrapped item, which lets the list overlay recognise the focused marker. clearItem
 * empties the overlay so that isReady turns false.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class MarkerOverlay<T extends org.mapsforge.a.a.a_2> extends BaseOverlay {
    protected T item;

    public MarkerOverlay(T item) {
        this.item = item;
    }

    protected static boolean isInCanvas(Canvas canvas, float left, float top, float right, float bottom) {
        // Overlap test that is inclusive at the edges: true when any part of the rectangle touches
        // the canvas, even if most of it lies off screen.
        return right >= 0 && left <= canvas.getWidth() && bottom >= 0 && top <= canvas.getHeight();
    }

    public abstract Drawable getDrawable(T item);

    @Override
    public boolean a(byte zoomLevel, Canvas canvas, org.mapsforge.a.a.c tp) {
        Drawable defaultMarker = this.getDrawable(this.item);
        if (this.item == null || defaultMarker == null) {
            return false;
        }
        double latitude = this.item.getLatitude();
        int left = (int) (org.mapsforge.a.b.c.g(this.item.getLongitude(), zoomLevel) - tp.a);
        int top = (int) (org.mapsforge.a.b.c.a(latitude, zoomLevel) - tp.b);
        Rect r = defaultMarker.copyBounds();
        // Example: projected point (100,200) with stored bounds (-16,-32,16,0) gives the drawing
        // rectangle (84,168,116,200), so the point sits at the bottom centre of the drawable.
        left += r.left;
        top += r.top;
        int right = (int) (org.mapsforge.a.b.c.g(this.item.getLongitude(), zoomLevel) - tp.a);
        int bottom = (int) (org.mapsforge.a.b.c.a(latitude, zoomLevel) - tp.b);

        if (isInCanvas(canvas, left, top, right + r.right, bottom + r.bottom)) {
            // finally check bounds
            defaultMarker.setBounds(left, top, right + r.right,
                    bottom + r.bottom);
            defaultMarker.draw(canvas);
            defaultMarker.setBounds(r);

            return true;
        }

        return false;
    }

    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isReady() {
        return this.item != null;
    }

    /** The marker was tapped; @return true when the tap was handled */
    public boolean onTap() {
        return false;
    }

    /** The balloon of the marker was tapped; @return true when the tap was handled */
    public boolean onBalloonTap() {
        return false;
    }

    /** The marker was selected; @return true when the selection was handled */
    public boolean onItemSelected() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        return (this.item != null) && obj != null && (obj instanceof MarkerOverlay) &&
                (((MarkerOverlay) obj).item != null) &&
                this.item.equals(((MarkerOverlay) obj).item);
    }

    public final org.mapsforge.a.a.a_2 getItem() {
        return this.item;
    }

    public final void clearItem() {
        this.item = null;
    }
}
