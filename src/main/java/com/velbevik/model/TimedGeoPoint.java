package com.velbevik.model;

import java.util.Date;

/**
 * A position with the time it was recorded. A point without a position has -500 for its latitude and
 * longitude; a point without a time has 0.
 */
public class TimedGeoPoint
{
    private double latitude = -500;
    private double longitude = -500;
    private long timeMillis;

    public final double getLatitude() {
        return latitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** When the point was recorded (ms), 0 when not known. */
    public final long getTimeMillis() {
        return timeMillis;
    }

    public final void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    /**
     * Sets the time, unless the given time is not a real one (0 or less).
     */
    public final void setTimeMillisIfPositive(long timeMillis) {
        if (timeMillis > 0) {
            this.timeMillis = timeMillis;
        }
    }

    /** When the point was recorded, null when not known. */
    public final Date getDate() {
        return timeMillis > 0 ? new Date(timeMillis) : null;
    }

    /** When the point was recorded, or now when not known. */
    public final Date getDateOrNow() {
        return timeMillis > 0 ? new Date(timeMillis) : new Date();
    }
}
