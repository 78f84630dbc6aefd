/*
 * Draws a filled half-ellipse that hangs from the top edge, shaded by a four-stop vertical
 * gradient over the view's height. The shader is built again in onSizeChanged because only then is
 * the real height known. The arc bounds are set on the first draw.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ShadowArcImageView extends View {
    /**
     * These colours pair one-to-one with the stops 0, 0.5, 0.55 and 1 in both shader
     * constructions.
     */
    int[] gradientColors = {0b10110011_10010101_10010101_10010101,
            0b00111011_11100100_11100100_11100100,
            0b11111111_11111111_11111111_11111111,
            0b11111111_11111111_11111111_11111111,
    };

    public ShadowArcImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    Paint paint;

    public ShadowArcImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true); // anti alias
        paint.setStyle(Paint.Style.FILL); // fill
        if (!isInEditMode()) {
            // Before layout the height is 0, so this gradient has no span until onSizeChanged
            // replaces it.
            paint.setShader(new LinearGradient(0, 0, 0, getHeight(), gradientColors,
                    new float[]{0, 0.5f, 0.55f, 1}, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!isInEditMode()) {
            // CLAMP extends the end colours past the range from 0 to h.
            paint.setShader(new LinearGradient(0, 0, 0, h, gradientColors,
                    new float[]{0, 0.5f, 0.55f, 1}, Shader.TileMode.CLAMP));
        }
    }

    private RectF arcBounds;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (arcBounds == null) {
            // The oval reaches from -height to height, so its centre lies on the top edge, and it
            // is inset 10 px on each side. For example, a 200x100 view gives (10, -100, 190, 100).
            arcBounds = new RectF(10, -getHeight(), getWidth() - 10, getHeight());
        }
        // The sweep from 0 to 180 degrees runs clockwise from the right through the bottom.
        // Without the centre it fills the chord, which is the oval's lower half.
        canvas.drawArc(arcBounds, 0, 180, false, paint);
    }
}
