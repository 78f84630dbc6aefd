package com.velbevik.ar.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;

import com.velbevik.model.PointOfInterest2;

/**
 * A place of the augmented world: where it is, and its distance (in kilometres) and bearing (in degrees
 * from the north) from the device's position. It draws itself as a dot with its name where the
 * augmented view places it, and remembers that point to be found by a touch.
 */
public class Marker {

    /** The place shown by the marker. */
    public PointOfInterest2 poi;

    protected final String name;
    protected final double latitude;
    protected final double longitude;
    protected final int id;

    private double distance = -1;
    private float bearing;

    /** Where the marker was last drawn, and whether it was. */
    float screenX;
    float screenY;
    boolean visible;

    public Marker(final String name, final double latitude, final double longitude, final int id) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.id = id;
    }

    /** Computes the distance and the bearing of the marker from the position. */
    public final void updateDistance(final Location from) {
        if (from != null) {
            final float[] results = new float[2];
            Location.distanceBetween(from.getLatitude(), from.getLongitude(), latitude, longitude, results);
            distance = results[0] / 1000.0;
            bearing = results[1];
        }
    }

    /** @return the distance from the position, in kilometres; -1 before it is known */
    public final double getDistance() {
        return distance;
    }

    /** @return the bearing from the position, in degrees from the north */
    public final float getBearing() {
        return bearing;
    }

    public final int getId() {
        return id;
    }

    /** Draws the marker centred on the point and remembers the point. */
    public final void drawAt(final Canvas canvas, final float x, final float y, final boolean selected) {
        screenX = x;
        screenY = y;
        visible = true;
        draw(canvas, x, y, selected);
    }

    /** The marker is out of the view. */
    public final void hide() {
        visible = false;
    }

    /** @return the square of the distance from the point to the marker, or -1 when it is not shown */
    public final float distanceSquaredTo(final float x, final float y) {
        if (!visible) {
            return -1;
        }
        return (screenX - x) * (screenX - x) + (screenY - y) * (screenY - y);
    }

    protected void draw(final Canvas canvas, final float x, final float y, final boolean selected) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(selected ? Color.YELLOW : Color.WHITE);
        canvas.drawCircle(x, y, 12, paint);
        if (name != null) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(24);
            canvas.drawText(name, x, y + 40, paint);
        }
    }
}
