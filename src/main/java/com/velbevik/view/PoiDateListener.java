package com.velbevik.view;

/**
 * Host of the visit date dialog of a point of interest.
 */
public interface PoiDateListener {
    /** The visit of the point of interest of the id goes from the start day to the end day. */
    void onPoiDatesSelected(int id, int startDay, int endDay);
}
