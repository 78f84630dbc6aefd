package com.velbevik.model;

import android.location.Location;

import org.mapsforge.a.a.a_2;

/**
 * A place shown on a map: its position and what its marker and balloon show.
 */
public class LocatedItem extends a_2
{
    public int id;
    public int poiId;
    public int attractionId;
    public int subjectId;
    public int categoryId;
    public int subcategoryId;
    public int markerType;
    public int iconId;
    public int zIndex;
    /** Colour of the marker. */
    public int color;
    public float rating;
    public String title;
    /** Icon glyph of the marker. */
    public String symbol;
    public String iconName;
    public String type;
    public String address;
    public String phone;
    public String description;
    public String pictureName;
    public boolean showRating;
    public boolean showPicture;
    public boolean isSelected;

    public LocatedItem()
    {
    }

    public LocatedItem(double latitude, double longitude)
    {
        super(latitude, longitude);
    }

    public LocatedItem(PointOfInterest2 poi)
    {
        super(poi);
        this.poiId = poi.poiId;
        this.title = poi.name;
        this.subjectId = poi.subjectId;
        this.categoryId = poi.categoryId;
        this.rating = (float) poi.rating;
    }

    /**
     * The position as a location.
     */
    public final Location getLocation() {
        Location location = new Location("");
        location.setLatitude(getLatitude());
        location.setLongitude(getLongitude());
        return location;
    }
}
