package com.velbevik.model;

import android.location.Location;

import com.velbevik.location.LastLocationCache;

import org.json.JSONException;
import org.json.JSONObject;
import org.mapsforge.a.a.a_2;

import java.util.Date;

/**
 * A picture of a point of interest, of the trip or of the journal (a ZPICTURE row): its file, caption,
 * where and when it was taken, and how it is shared.
 */
public final class PointOfInterest
{
    /** Primary key of the picture. */
    public int localId;
    /** Server id of the picture. */
    public int mtripId;
    /** Share id of the picture. */
    public int poiId;
    /** Primary key of the attraction the picture belongs to. */
    public int attractionId;
    /** Trip the picture belongs to. */
    public int rank;
    public int position;
    public String imageFileName;
    /** Caption. */
    public String legend;
    /** Address of the picture (ZURI). */
    public String pictureName;
    /** Base name (ZBASENAME). */
    public String description;
    /** Copyright owner. */
    public String imageUrl;
    /** Copyright. */
    public String thumbnailUrl;
    /** When the picture file was last changed (ZIMAGEUPDATEDAT). */
    public double distance;
    /** When the record was last changed. */
    public long modifiedAt;
    /** Whether the picture is shared with the trip. */
    public boolean isActive;
    /** Whether the picture is suggested to the guide. */
    public boolean isSuggest;
    /** Whether the picture was sent to the server already. */
    public boolean alreadySuggested;
    public boolean shareOnFacebook;
    public boolean isMainPicture;
    public boolean isDownloaded;

    private double latitude;
    private double longitude;
    private long timeMillis;

    public PointOfInterest()
    {
    }

    /**
     * The picture of a point of interest: at its place.
     */
    public PointOfInterest(PointOfInterest2 poi)
    {
        if (poi != null) {
            this.attractionId = poi.poiId;
            this.imageFileName = poi.mapLink;
            copyLocationFrom(poi);
        }
    }

    /**
     * The picture of a booked place: at its place, with its name as caption.
     */
    public PointOfInterest(PlaceBooking booking)
    {
        if (booking != null) {
            this.legend = booking.name;
            copyLocationFrom(booking.location);
        }
    }

    /**
     * The picture of a journal entry: its file, text, time and place.
     */
    public PointOfInterest(MapMarker entry)
    {
        if (entry != null) {
            this.imageFileName = entry.source;
            this.legend = entry.label;
            this.timeMillis = entry.getTimeMillis();
            if (entry.hasLocation()) {
                this.latitude = entry.getLatitude();
                this.longitude = entry.getLongitude();
            }
        }
    }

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

    /**
     * Takes the position of the given point, when it has one.
     */
    public final void copyLocationFrom(a_2 point) {
        if (point != null && point.isValid()) {
            this.latitude = point.getLatitude();
            this.longitude = point.getLongitude();
        }
    }

    /**
     * Takes the newest location known to the device, when there is one.
     */
    public final void updateLocationFromDevice() {
        Location location = LastLocationCache.getInstance().getLastLocation();
        if (location != null) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
        }
    }

    /** Forgets where the picture was taken. */
    public final void clearLocation() {
        this.latitude = 0;
        this.longitude = 0;
    }

    /** When the picture was taken (ms). */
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

    /** When the picture was taken. */
    public final Date getDate() {
        return new Date(timeMillis);
    }

    /**
     * The picture as sent to the server with the user's places: poiId, userPoiId and localPoiId tell the
     * place it belongs to.
     */
    public final JSONObject toJson(int poiId, int userPoiId, String localPoiId) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", mtripId);
        json.put("poi_id", poiId);
        json.put("user_poi_id", userPoiId);
        json.put("iphone_poi_id", localPoiId);
        json.put("position", position);
        json.put("image_file_name", imageFileName);
        json.put("caption", legend);
        json.put("latitude", latitude);
        json.put("longitude", longitude);
        json.put("date", timeMillis);
        json.put("copyright", thumbnailUrl);
        json.put("copyright_owner", imageUrl);
        json.put("basename", description);
        json.put("should_share", isActive);
        json.put("should_share_on_facebook", shareOnFacebook);
        return json;
    }
}
