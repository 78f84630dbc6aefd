/*
 * Marker overlay variant whose drawing step is final and synchronized on the overlay, so
 * subclasses supply only the drawable. It places the drawable the same way as MarkerOverlay. The
 * drawable's stored bounds act as offsets around the item's projected point, and they are restored
 * after drawing.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class BoldMarkerOverlay<T extends org.mapsforge.a.a.a_2> extends MarkerOverlay<T> {
    private Paint textPaint;

    public BoldMarkerOverlay(T pin) {
        super(pin);
        this.textPaint = new Paint();
        this.textPaint.setFakeBoldText(true);
        this.textPaint.setTextSize(20.0f);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(-1);
    }

    @Override
    public final synchronized boolean a(byte zoomLevel, Canvas canvas, org.mapsforge.a.a.c tp) {
        Drawable defaultMarker = this.getDrawable(this.item);
        if (this.item == null || defaultMarker == null) {
            return false;
        }


        double latitude = this.item.getLatitude();
        int left = (int) (org.mapsforge.a.b.c.g(this.item.getLongitude(), zoomLevel) - tp.a);
        int top = (int) (org.mapsforge.a.b.c.a(latitude, zoomLevel) - tp.b);
        Rect r = defaultMarker.copyBounds();
        left += r.left;
        top += r.top;
        int right = (int) (org.mapsforge.a.b.c.g(this.item.getLongitude(), zoomLevel) - tp.a);
        int bottom = (int) (org.mapsforge.a.b.c.a(latitude, zoomLevel) - tp.b);

        if (isInCanvas(canvas, left, top, right + r.right, bottom + r.bottom)) {
            defaultMarker.setBounds(left, top, right + r.right,
                    bottom + r.bottom);
            defaultMarker.draw(canvas);

            // Putting the offset bounds back matters for the next draw. It also matters for the
            // tap tests in ItemListOverlay and SingleItemOverlay, which read getBounds() and
            // expect offsets, not the last frame's screen rectangle.
            defaultMarker.setBounds(r);
            return true;
        }

        return false;
    }
}
