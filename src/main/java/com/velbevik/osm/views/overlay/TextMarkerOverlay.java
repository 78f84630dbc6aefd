/*
 * Marker overlay that draws its drawable the way MarkerOverlay does, then puts a bold,
 * anti-aliased white label from getText() on top. Drawing is final and synchronized on the
 * overlay, and subclasses supply the drawable and the text. Subclasses may also override
 * getTextSize, which is read only once, in the constructor.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class TextMarkerOverlay<T extends org.mapsforge.a.a.a_2> extends MarkerOverlay<T> {
    private Paint textPaint;
    /**
     * Reused on every draw to measure the label, so no Rect is allocated per frame.
     */
    final Rect textBounds;

    public TextMarkerOverlay(T pin) {
        super(pin);
        this.textBounds = new Rect();
        this.textPaint = new Paint();
        this.textPaint.setFakeBoldText(true);
        this.textPaint.setTextSize(getTextSize());
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(-1);
    }

    public abstract String getText();

    public float getTextSize() {
        return 20f;
    }

    @Override
    public final synchronized boolean a(byte zoomLevel, Canvas canvas, org.mapsforge.a.a.c tp) {
        Drawable defaultMarker = this.getDrawable(this.item);
        if (this.item == null || defaultMarker == null) {
            return false;
        }

        int left = (int) (org.mapsforge.a.b.c.g(this.item.getLongitude(), zoomLevel) - tp.a);
        int top = (int) (org.mapsforge.a.b.c.a(this.item.getLatitude(), zoomLevel) - tp.b);
        Rect r = defaultMarker.copyBounds();
        left += r.left;
        top += r.top;
        int right = (int) (org.mapsforge.a.b.c.g(this.item.getLongitude(), zoomLevel) - tp.a);
        int bottom = (int) (org.mapsforge.a.b.c.a(this.item.getLatitude(), zoomLevel) - tp.b);

        if (isInCanvas(canvas, left, top, right + r.right, bottom + r.bottom)) {
            defaultMarker.setBounds(left, top, right + r.right, bottom + r.bottom);
            defaultMarker.draw(canvas);

            String label = this.getText();
            this.textPaint.getTextBounds(label, 0, label.length(), this.textBounds);

            // text _centered_ horizontally and at 1/3 vertically
            int widthImg = defaultMarker.getIntrinsicWidth();
            int heightImg = defaultMarker.getIntrinsicHeight();

            // The label is centred on the drawable's intrinsic width and sits a third of the way
            // down its intrinsic height. Example: intrinsic size 40x60 at left 84, top 140, with
            // text bounds (0,-14,22,0), gives x = 84+20-11 = 93 and, by integer division, y =
            // 140+20+3+7 = 170.
            canvas.drawText(label,
                    left + (widthImg / 2 )
                            - (this.textBounds.right / 2 ),
                    top + ((heightImg / 3 )
                            + Math.abs(this.textBounds.centerY()) / 2
                            +  7),
                    this.textPaint);

            defaultMarker.setBounds(r);

            return true;
        }

        return false;
    }
}
