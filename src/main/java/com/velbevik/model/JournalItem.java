package com.velbevik.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * An entry of the trip journal as a marker of the journal map: where it is, its subject and the texts
 * its balloon shows.
 */
public final class JournalItem
{
    public int id;
    /** Subject of the entry (900002 for the user's own places). */
    public int type;
    public int color;
    /** Icon glyph of the marker. */
    public String iconText;
    public String title;
    public String detail;
    public String info;
    public String picturePath;
    public double latitude;
    public double longitude;

    public final LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
