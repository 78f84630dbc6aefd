package com.velbevik.weather.model;

import com.velbevik.weather.LocationType;

/**
 * The place of a weather query: coordinates ({@link LocationType#GPS}) or a name ({@link LocationType#NAMED}).
 */
public final class LocationQuery {

    public LocationType locationType = LocationType.GPS;

    public String locationName;

    private double latitude;

    private double longitude;

    public void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(final double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
