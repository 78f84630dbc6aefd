/*
 * Marker record extending TimedGeoPoint, built in three ways: from a type alone, from a
 * PointOfInterest2, or as a copy of another marker. The two other constructors chain to the type
 * constructor first, so every marker is stamped with the current time before its fields are
 * filled. Equality compares markerId only, and hasLocation reports false when either coordinate is
 * exactly -500.
 */
package com.velbevik.model;

import android.graphics.Bitmap;

import com.velbevik.util.Utils;

import java.util.Date;

public final class MapMarker extends TimedGeoPoint
{
    public int type;
    public int priority = -1;
    public String title;
    public String label = "";
    public boolean selected;
    public int markerId;
    public Bitmap bitmap;
    public String source = "";
    public String subtitle = "";
    public int index = -1;
    public Date date;
    public int style = -1;
    public String dateFormat = Utils.randomLocalId();
    public String timeFormat = Utils.randomApoiId();
    public int mode;
    public int maxZoom = -1;
    public int sourceId;
    public String prefix = "";
    public String separator = "_";
    public int offset = 0;

    public MapMarker(int type)
    {
        this.type = type;
        // a new entry is dated now
        setTimeMillis(System.currentTimeMillis());
    }

    /**
     * A null poi leaves a plain marker of markerType, dated now, with its default field values.
     */
    public MapMarker(PointOfInterest2 poi, int markerType)
    {
        this(markerType);
        if (poi != null) {
            this.sourceId = poi.subjectId;
            this.setLatitude(poi.getLatitude());
            this.setLongitude(poi.getLongitude());
            this.timeFormat = poi.localIdentifier;
            this.index = poi.poiCode;
            this.subtitle = poi.name;
            this.title = poi.iconName;
            this.mode = poi.categoryId;
            this.style = poi.serverId;
            // A null link stays null and one already starting with "local" is kept; any other is
            // prefixed, so "abc" becomes "local_abc".
            this.source = poi.mapLink == null || poi.mapLink.startsWith("local") ? poi.mapLink : "local_" + poi.mapLink;
            this.separator = poi.remark;
        }
    }

    public MapMarker(MapMarker marker)
    {
        // Copies become type 1 with sourceId 900002, which the source's sourceId replaces only
        // when positive; markerId, label, date, style, bitmap and the other uncopied fields keep
        // their defaults.
        this(1);
        if (marker != null) {
            this.sourceId = 900002;
            this.setLatitude(marker.getLatitude());
            this.setLongitude(marker.getLongitude());
            this.timeFormat = marker.timeFormat;
            this.index = marker.index;
            this.subtitle = marker.subtitle;
            this.title = marker.title;
            this.mode = marker.mode;
            this.source = marker.source;
            if (marker.sourceId > 0)
            {
                this.sourceId = marker.sourceId;
            }
        }
    }

    public final boolean hasLocation() {
        return this.getLongitude() != -500 && this.getLatitude() != -500;
    }

    public final boolean hasLabel()
    {
        return this.label != null && this.label.length() > 0;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj != null && obj instanceof MapMarker && ((MapMarker)obj).markerId == this.markerId;
    }
}
