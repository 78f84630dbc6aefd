package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A map marker with a label (a number, a short text) written on it. Taps go to {@link #onTap()}; the
 * balloon of the item is closed through {@link #clearBalloon()}.
 *
 * @param <T> the item type
 */
public abstract class LabelItemOverlay<T extends org.mapsforge.a.a.a_2> extends MarkerOverlay<org.mapsforge.a.a.a_2> {

    protected T data;

    private Paint textPaint;

    private final Rect textBounds = new Rect();

    public LabelItemOverlay(T data) {
        super(data);
        this.data = data;
    }

    /** @return the marker drawn at the item's position */
    public abstract Drawable getDrawable(org.mapsforge.a.a.a_2 point);

    /** @return the label written on the marker */
    public abstract String getText();

    public float getTextSize() {
        return 20f;
    }

    /** Closes the balloon of the item; @return true when it was closed */
    public boolean clearBalloon() {
        return false;
    }

    @Override
    public boolean isReady() {
        return this.data != null;
    }

    @Override
    public final synchronized boolean a(byte zoomLevel, Canvas canvas, org.mapsforge.a.a.c tp) {
        if (this.data == null) {
            return false;
        }
        Drawable marker = getDrawable(this.data);
        if (marker == null) {
            return false;
        }
        int x = (int) (org.mapsforge.a.b.c.g(this.data.getLongitude(), zoomLevel) - tp.a);
        int y = (int) (org.mapsforge.a.b.c.a(this.data.getLatitude(), zoomLevel) - tp.b);
        Rect r = marker.copyBounds();
        int left = x + r.left;
        int top = y + r.top;
        int right = x + r.right;
        int bottom = y + r.bottom;
        if (right < 0 || left > canvas.getWidth() || bottom < 0 || top > canvas.getHeight()) {
            return false;
        }
        marker.setBounds(left, top, right, bottom);
        marker.draw(canvas);
        marker.setBounds(r);

        String label = getText();
        if (label != null && label.length() > 0) {
            if (textPaint == null) {
                textPaint = new Paint();
                textPaint.setFakeBoldText(true);
                textPaint.setAntiAlias(true);
                textPaint.setColor(-1);
                textPaint.setTextSize(getTextSize());
            }
            textPaint.getTextBounds(label, 0, label.length(), textBounds);
            // centred horizontally, at a third of the marker's height
            canvas.drawText(label,
                    left + marker.getIntrinsicWidth() / 2 - textBounds.right / 2,
                    top + marker.getIntrinsicHeight() / 3 + Math.abs(textBounds.centerY()) / 2 + 7,
                    textPaint);
        }
        return true;
    }
}
