/*
 * Map overlay that draws one drawable at a settable location, rotated about that location by a
 * settable angle that starts at 90 degrees. Nothing is drawn while the location is null or when
 * the unrotated drawable rectangle lies fully off the canvas.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class RotatedDrawableOverlay implements org.mapsforge.android.maps.c.f {
    private float rotation;
    private Drawable drawable;
    private org.mapsforge.a.a.a_2 location;

    public RotatedDrawableOverlay(Drawable drawable) {
        super();
        rotation = 90f;
        location = null;
        this.drawable = drawable;
    }

    @Override // org.mapsforge.android.maps.c.f
    public final synchronized boolean a(byte zoomLevel, Canvas canvas, org.mapsforge.a.a.c layerBagTopLeft) {
        boolean drawn = false;
        if (location == null) {
            return drawn;
        }
        double latitude = location.getLatitude();
        // Despite the names, top holds x and left holds y, while right, bottom, width and height
        // are the drawable's left, top, right and bottom edges after adding its stored offsets.
        // Example: point (50,80) with bounds (-10,-10,10,10) draws in (40,70,60,90), turned about
        // (50,80).
        int top = (int)(org.mapsforge.a.b.c.g(location.getLongitude(), zoomLevel) - layerBagTopLeft.a);
        int left = (int)(org.mapsforge.a.b.c.a(latitude, zoomLevel) - layerBagTopLeft.b);
        Rect rect = drawable.copyBounds();
        int right = top + rect.left;
        int bottom = left + rect.top;
        int width = top + rect.right;
        int height = left + rect.bottom;
        if (!(width >= 0f && right <= canvas.getWidth() && height >= 0f && bottom <= canvas.getHeight())) {
        }
        else {
            canvas.save();
            canvas.rotate(rotation, top, left);
            drawable.setBounds(right, bottom, width, height);
            drawable.draw(canvas);
            drawable.setBounds(rect);
            canvas.restore();
            drawn = true;
        }
        return drawn;
    }

    public final void setRotation(float newRotation) {
        rotation = newRotation;
    }

    public final synchronized void setLocation(org.mapsforge.a.a.a_2 newLocation) {
        location = newLocation;
    }
}
