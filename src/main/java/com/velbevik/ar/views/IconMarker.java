/*
 * Draws a marker as its icon bitmap centred on the point, with its name below it. It overrides
 * Marker's draw, which drawAt calls after recording the point. When selected, a yellow disc goes
 * behind the icon and the name turns yellow.
 */
package com.velbevik.ar.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A marker drawn as the icon of its place's subject, with its name under it in the guide's typeface.
 */
public class IconMarker extends Marker {

    private final Bitmap icon;
    private final Typeface typeface;

    public IconMarker(final String name, final double latitude, final double longitude, final Bitmap icon, final Typeface typeface, final int id) {
        super(name, latitude, longitude, id);
        this.icon = icon;
        this.typeface = typeface;
    }

    @Override
    protected final void draw(final Canvas canvas, final float x, final float y, final boolean selected) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float top = y;
        if (icon != null) {
            if (selected) {
                paint.setColor(Color.YELLOW);
                // The disc's radius is three quarters of the icon's longer side, e.g. 75 for a
                // 100x60 icon, so it shows past the icon's edges.
                canvas.drawCircle(x, y, Math.max(icon.getWidth(), icon.getHeight()) * 0.75f, paint);
            }
            canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, paint);
            // The name is placed from the icon's bottom edge; without an icon it is placed from
            // the centre y.
            top = y + icon.getHeight() / 2f;
        }
        if (name != null) {
            paint.setColor(selected ? Color.YELLOW : Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(24);
            if (typeface != null) {
                paint.setTypeface(typeface);
            }
            // The baseline sits 28 pixels below that edge, so 24-pixel text clears the icon.
            canvas.drawText(name, x, top + 28, paint);
        }
    }
}
