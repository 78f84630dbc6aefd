/*
 * Custom view that paints a filled triangle with its apex at the bottom centre. A second, slightly
 * inset triangle in another colour is painted on top, so the first one shows only as a thin rim.
 * init() picks both colours once at construction, using fixed colours in edit mode. onDraw
 * rebuilds the shared path for each triangle on every draw and paints the outer triangle before
 * the inner one.
 */
package com.velbevik.osm.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

public class ArrowBallon extends View {
    final Paint paint = new Paint();
    final Path path = new Path();

    protected int fillColor;
    protected int innerColor;
    /**
     * Distance in pixels that the inner triangle is pulled in from the outer triangle's edges.
     */
    private int inset = 1;

    public ArrowBallon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ArrowBallon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArrowBallon(Context context) {
        super(context);
        init();
    }

    protected void init() {
        if (!isInEditMode()) {
            fillColor = AppUtils.getColor(getContext(), R.color.ultraLightGreyColor);
            // -1 as an ARGB int is opaque white.
            innerColor = -1;
        } else {    // edit mode: fill red, inner blue
            fillColor = -65536;
            innerColor = -16776961;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(AppUtils.dpToPx(6, getResources().getDisplayMetrics()));
        if (!isInEditMode())
            path.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (w < 0 || h < 0)
            return;

        // fill
        path.reset();
        path.moveTo(w / 2, h);
        path.lineTo(0, 0);
        path.lineTo(w, 0);
        path.close();

        paint.setColor(fillColor);
        canvas.drawPath(path, paint);

        // inner
        paint.setColor(innerColor);
        // Example with w=20, h=10 and inset 1: the outer triangle is (10,10),(0,0),(20,0) and the
        // inner one is (10,9),(1,0),(18,0).
        path.reset();
        path.moveTo(w / 2, h - inset);
        path.lineTo(inset, 0);
        path.lineTo(w - inset * 2, 0);
        path.close();
        canvas.drawPath(path, paint);

        super.onDraw(canvas);
    }
}
