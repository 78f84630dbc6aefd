package com.velbevik.model;

import org.mapsforge.a.a.a_2;

/**
 * A node of the metro network: its position, its kind (tileX: 0 for a plain way point, 1 and 2 for
 * stations and connections as the route files code them) and its station (tileY: the ZSTATIONNAME key that
 * RouteStore names the station steps with; the nodes of one station share it).
 */
public final class GeoTile extends a_2
{
    public final int tileX;
    public final int tileY;

    public GeoTile(double latitude, double longitude)
    {
        this(latitude, longitude, 0, 0);
    }

    public GeoTile(double latitude, double longitude, int tileX, int tileY)
    {
        super(latitude, longitude);
        this.tileX = tileX;
        this.tileY = tileY;
    }
}
