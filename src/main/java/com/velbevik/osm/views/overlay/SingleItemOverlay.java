/*
 * Map overlay that shows at most one marker overlay and always uses overlay key 10. It draws the
 * item against the top-left point of the visible bounds, and it reports ready whenever the item's
 * isReady does. Taps get the same widened-rectangle test as in ItemListOverlay but change no
 * state, and the clear callback does nothing. Each access to the item locks on the item object
 * itself.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.velbevik.osm.geo.GeoBounds;

import org.mapsforge.android.maps.MapView;

public final class SingleItemOverlay<T extends MarkerOverlay> implements org.mapsforge.android.maps.c.d {
    private T item;
    private final int overlayKey;

    public SingleItemOverlay() {
        super();
        overlayKey = 10;
    }

    @Override
    public final synchronized void a(GeoBounds bounds, byte zoomLevel, Canvas canvas) {
        if (item != null) {
            double dx = org.mapsforge.a.b.c.g(bounds.west, zoomLevel);
            double dy = org.mapsforge.a.b.c.a(bounds.north, zoomLevel);
            org.mapsforge.a.a.c pp = new org.mapsforge.a.a.c(dx, dy);
            // The lock is taken on the object the field held at that moment. The field is read
            // again for the null test and for the call.
            synchronized (item) {
                if (item != null)
                    item.a(zoomLevel, canvas, pp);
            }
        }
    }

    @Override
    public final boolean a(MapView mapView) {
        boolean ready;
        if (item == null) {
            ready = false;
        } else {
            synchronized (item) {
                ready = item.isReady();
            }
        }
        return ready;
    }

    @Override
    public final boolean a(MotionEvent event, MapView mapView) {
        boolean hit = false;
        if (item != null) {
            org.mapsforge.android.maps.h _projection = mapView.B();
            org.mapsforge.a.a.c tapPosition = new org.mapsforge.a.a.c(event.getX(), event.getY());
            Point p = new Point();

            synchronized (item) {
                T data = item;
                if (data.getItem() != null) {
                    p = _projection.a(data.getItem(), p);

                    if (p != null) {
                        Drawable defaultMarker = this.item.getDrawable(this.item.item);

                        if (defaultMarker != null) {
                            Rect boundsArrow = defaultMarker.getBounds();
                            // Same geometry as ItemListOverlay: x runs from p.x + bounds.left - 10
                            // to p.x + bounds.right + 10, and y from p.y + bounds.top - 10 to p.y
                            // + bounds.bottom + 10.
                            int arrowTop = p.x + boundsArrow.left - 10;
                            int arrowRight = p.x + boundsArrow.right + 10;
                            int arrowBottom = p.y + boundsArrow.top - 10;
                            int arrowLeft = p.y + boundsArrow.bottom + 10;

                            hit = arrowRight >= tapPosition.a
                                    && arrowTop <= tapPosition.a
                                    && arrowLeft >= tapPosition.b
                                    && arrowBottom <= tapPosition.b;
                        }
                    }
                }
            }

        }
        return hit;
    }

    @Override
    public final void a() {
    }

    @Override
    public final int b() {
        return Integer.MAX_VALUE - 2;
    }

    @Override
    public final int c() {
        return overlayKey;
    }

    public final void setItem(T newItem) {
        item = newItem;
    }

    public final void clearItem() {
        // Empties the marker overlay before dropping it, so any code still holding that object
        // sees isReady as false.
        if (item != null) {
            item.clearItem();
        }
        item = null;
    }

    @Override
    public final boolean equals(Object other) {
        // Equal to any overlay of this interface whose key is also 10, including an
        // ItemListOverlay built with key 10.
        return other != null && (other instanceof org.mapsforge.android.maps.c.d) &&
                overlayKey == ((org.mapsforge.android.maps.c.d) other).c();
    }
}
