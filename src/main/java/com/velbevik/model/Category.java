package com.velbevik.model;

import com.velbevik.osm.geo.GeoBounds;

/**
 * The city area (zone) a point of interest lies in.
 */
public final class Category
{
    /** Primary key of the city area. */
    public int id;
    /** Whether the area is known by its bounds. */
    public boolean bounded;
    /** Whether the area was made up for a point that is not in the guide. */
    public boolean virtual;

    public Category()
    {
    }

    public Category(GeoBounds bounds)
    {
        if (bounds != null) {
            this.id = bounds.areaId;
            this.bounded = true;
        }
    }
}
