/*
 * Text view that shows a single icon-font glyph and rotates it about the view centre by the
 * negated value passed to setCompassRotation. Until a value arrives, the rotation holds the -500
 * sentinel and onDraw paints only a fully transparent fill, so the glyph stays invisible.
 */
package com.velbevik.osm.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontUtils;

public class CompassView extends TextView {
    private double compassRotation = -500D;

    public CompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompassView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Clears the View flag that would let the framework skip onDraw, which is where the
        // rotation is applied.
        setWillNotDraw(false);
        setText("\u00ce");
        if (!isInEditMode())
            setTypeface(FontUtils.getIconTypeface(getContext().getApplicationContext()));
    }

    public final void setCompassRotation(float degrees) {
        // Negated so the glyph turns against the given angle: 30 degrees becomes a -30 degree
        // canvas rotation about the centre.
        compassRotation = -degrees;
        setText("\u00ce");
        setVisibility(VISIBLE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (compassRotation == -500D) {
            canvas.drawARGB(0, 255, 255, 255);
        } else {
            canvas.save();
            final int centerX = getMeasuredWidth() / 2;
            final int centerY = getMeasuredHeight() / 2;
            canvas.rotate((float) compassRotation, centerX, centerY);
            super.onDraw(canvas);
            canvas.restore();
        }
    }
}
