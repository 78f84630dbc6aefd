/*
 * Map overlay holding a synchronized list of marker overlays plus one optional focused item. The
 * draw method paints every item except the focused one once the zoom passes minZoom. The tap
 * method makes the first item whose marker rectangle, widened by 10 pixels, contains the touch the
 * focused item. The readiness method needs a visible focused item. Every traversal locks the list,
 * since a synchronized list guards only single calls, and overlays compare equal by their integer
 * key alone.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.velbevik.osm.geo.GeoBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mapsforge.android.maps.MapView;

public class ItemListOverlay<T extends MarkerOverlay> implements org.mapsforge.android.maps.c.d {
    private T focusItem;
    private int minZoom;
    final int overlayKey;
    private List<T> items;
    public boolean tappable;

    public ItemListOverlay(int minZoom, boolean _tappable, int overlayKey) {
        super();

        this.tappable = true;
        this.items = Collections.synchronizedList(new ArrayList<T>());
        this.minZoom = minZoom;
        this.tappable = _tappable;
        this.overlayKey = overlayKey;
    }

    public ItemListOverlay(int minZoom, int overlayKey) {
        this(minZoom, false, overlayKey);
    }

    protected boolean isVisibleAtZoom(byte zoomLevel) {
        // A negative minZoom shows the items at every zoom. Otherwise the zoom must be strictly
        // greater, so with minZoom 14 the items appear from zoom 15.
        return minZoom < 0 || zoomLevel > minZoom;
    }

    @Override
    public final synchronized void a(GeoBounds bounds, byte zoomLevel, Canvas canvas) {
        if (isVisibleAtZoom(zoomLevel)) {
            // Builds the reference point from the west and north edges of the bounds. Each item
            // subtracts it from its own projected coordinates to get canvas positions.
            double x = org.mapsforge.a.b.c.g(bounds.west, zoomLevel);
            double y = org.mapsforge.a.b.c.a(bounds.north, zoomLevel);
            org.mapsforge.a.a.c pp = new org.mapsforge.a.a.c(x, y);
            T item;


            synchronized (this.items) {
                int _size = this.items.size();
                for (int i = 0; i < _size; ++i) {
                    item = this.items.get(i);
                    // Skips the focused item. Because MarkerOverlay equality compares wrapped
                    // items, any other overlay wrapping the same point is skipped too.
                    if (this.focusItem == null || !this.focusItem.equals(item)) {
                        item.a(zoomLevel, canvas, pp);
                    }
                }
            }
        }
    }

    /**
     * Unlike isVisibleAtZoom, this check also accepts a zoom equal to minZoom.
     */
    @Override
    public final boolean a(MapView mapView) {
        return focusItem != null
                && items != null
                && !items.isEmpty()
                && (minZoom < 0 || mapView.t().b() >= minZoom)
                && focusItem.isVisible();
    }

    @Override
    public final boolean a(MotionEvent event, MapView mapView) {
        if (items == null || items.isEmpty())
            return false;

        if (isVisibleAtZoom(mapView.t().b())) {
            org.mapsforge.android.maps.h projection = mapView.B();
            org.mapsforge.a.a.c eventPosition = new org.mapsforge.a.a.c(event.getX(), event.getY());
            Point p = new Point();
            T hit = null;

            synchronized (items) {
                int size = items.size();
                for (int i = 0; i < size; ++i) {
                    hit = items.get(i);
                    p = projection.a(hit.getItem(), p);

                    if (p != null) {
                        Drawable defaultMarker = hit.getDrawable(hit.item);

                        if (defaultMarker != null) {
                            Rect boundsArrow = defaultMarker.getBounds();
                            // Whatever the names say, the x range runs from p.x plus the bounds'
                            // left minus 10 to p.x plus its right plus 10, and the y range
                            // likewise uses top and bottom. Example: p=(100,200) with bounds
                            // (-16,-32,16,0) gives x 74..126 and y 158..210, so a tap at (110,190)
                            // hits.
                            int topArrow = p.x + boundsArrow.left - 10;
                            int rightArrow = p.x + boundsArrow.right + 10;
                            int bottomArrow = p.y + boundsArrow.top - 10;
                            int leftArrow = p.y + boundsArrow.bottom + 10;

                            if (rightArrow >= eventPosition.a
                                    && topArrow <= eventPosition.a
                                    && leftArrow >= eventPosition.b
                                    && bottomArrow <= eventPosition.b) {
                                // The first hit in list order wins, and later overlapping items
                                // are not checked.
                                setFocusItem(hit);
                                return true;
                            }
                        }
                    }
                }
            }

        }
        return false;
    }

    @Override
    public final void a() {
        setFocusItem(null);
    }


    public void setFocusItem(T item) {
        focusItem = item;
    }

    public final void setItems(List<T> newItems) {
        synchronized (items) {
            // Empties the previous list object before swapping in the caller's list, which is kept
            // as is rather than wrapped. Any reference obtained earlier from getItems therefore
            // becomes empty.
            items.clear();
            items = newItems;
        }
    }

    public final void setMinZoom(int zoom) {
        minZoom = zoom;
    }

    @Override
    public final int b() {
        return Integer.MAX_VALUE - 1111;
    }

    @Override
    public final int c() {
        return overlayKey;
    }

    public final void clearItems() {
        synchronized (items) {
            items.clear();
        }
    }

    /**
     * Returns the live backing list itself, so a caller iterating it should lock it the way this
     * class does.
     */
    public final List<T> getItems() {
        synchronized (items) {
            return items;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other != null && (other instanceof org.mapsforge.android.maps.c.d) &&
                overlayKey == ((org.mapsforge.android.maps.c.d) other).c();
    }
}
