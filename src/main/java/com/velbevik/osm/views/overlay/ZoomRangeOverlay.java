/*
 * Restricts an item overlay to a zoom window where a negative bound leaves that side unlimited,
 * and both bounds start unlimited.
 */
package com.velbevik.osm.views.overlay;

public final class ZoomRangeOverlay<T extends MarkerOverlay> extends ItemListOverlay<T> {
    private int zoomMin;
    private int zoomMax;

    public ZoomRangeOverlay() {
        super(-1, 5);
        zoomMin = -1;
        zoomMax = -1;
    }

    @Override
    protected final boolean isVisibleAtZoom(byte zoomLevel) {
        // With range 10 to 15, zoom 15 is hidden because the upper bound is exclusive.
        return (zoomMin < 0 || zoomLevel >= zoomMin) && (zoomMax < 0 || zoomLevel < zoomMax);
    }

    /**
     * Focus requests are ignored.
     */
    @Override
    public final void setFocusItem(T focusItem) {
    }

    public final void setZoomRange(int min, int max) {
        zoomMin = min;
        zoomMax = max;
    }
}
