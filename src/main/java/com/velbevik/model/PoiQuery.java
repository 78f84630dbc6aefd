package com.velbevik.model;

/**
 * A visit of the trip as the itinerary planner reads it: the point visited, the day and the period of the day.
 */
public final class PoiQuery
{
    /** Primary key of the visited attraction. */
    public int category;
    public int dayNumber;
    /** The period of the day (a ZPERIODTYPE id). */
    public int periodCode;
    public PointOfInterest2 poi;
}
