package com.velbevik.view;

/**
 * Host of the opening day picker of a point of interest.
 */
public interface PoiSelectionListener {
    void onPoiSelected(int poiId, int dayOfWeek);
}
