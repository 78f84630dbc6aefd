package com.velbevik.model;

import org.mapsforge.a.a.a_2;

/**
 * A row of the day list of the trip: a visit (a ZVISIT row with its attraction) or a placeholder row
 * (a negative id) such as the day's accommodation.
 */
public final class TripPointOfInterest extends a_2
{
    public final int id;
    public String name;
    public float rating;
    public String picture;
    public String categoryName;
    public String cityAreaName;
    public String municipality;
    /** Icon glyph of the category. */
    public String symbol;
    public String type;
    public String descriptionHtml;
    public int dayNumber;
    /** The period of the day of the visit (a ZPERIODTYPE id). */
    public int sortIndex;
    public int orderInView;
    public int orderInPeriod;
    /** Server id of the attraction. */
    public int attractionMtripId;
    /** Server id of the attraction's subject. */
    public int mtripId;
    public boolean startingPoint;
    public boolean bookable;
    public boolean featured;
    public String startTime;
    public String comments;
    public String reservationCode;
    public String roomType;
    public String tags;

    public TripPointOfInterest(int id)
    {
        this.id = id;
    }
}
