/*
 * A LinearLayout with two background modes, chosen by solidBackground. In solid mode the compass
 * circle color is an ordinary view background. Otherwise the color is held in paint, the view's
 * own background is cleared, onMeasure makes the view square and onDraw fills a circle behind the
 * children. setBackgroundColor routes a color to whichever mode is active.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

public class RoundedBkgLinearLayout extends LinearLayout {

    private Paint paint;
    private boolean solidBackground = true;

    public RoundedBkgLinearLayout(Context context) {
        super(context);
        initView();
    }

    public RoundedBkgLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // LinearLayout skips onDraw by default; this call makes the circle drawing run.
        setWillNotDraw(false);
        if (solidBackground) {
            if (!isInEditMode()) {
                setBackgroundColor(AppUtils.getColor(getContext(), R.color.compass_circle_color));
            } else {
                setBackgroundColor(Color.BLUE);
            }
        } else {
            paint = new Paint();
            if (!isInEditMode()) {
                paint.setColor(AppUtils.getColor(getContext(), R.color.compass_circle_color));
            } else {
                setBackgroundColor(Color.BLUE);
            }
            paint.setAntiAlias(true);
            if (isInEditMode()) {
            }
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (solidBackground) {
            super.setBackgroundColor(color);
        } else {
            if (paint != null) {
                paint.setColor(color);
            }
            // In circle mode the view background stays transparent so that only the circle shows.
            super.setBackgroundColor(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!solidBackground) {
            // Centre and radius use integer halves, so an 80x80 view gets a circle at 40,40 with
            // radius 40.
            int width = getMeasuredWidth() / 2;
            int height = getMeasuredHeight() / 2;
            canvas.drawCircle(width, height, Math.min(width, height), paint);
        }
        // The circle is drawn first and super.onDraw second, so anything the layout draws sits on
        // top of it.
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int w, int h) {
        super.onMeasure(w, h);
        if (!solidBackground) {
            // Squares to the larger side, for example 80x60 becomes 80x80, so the circle spans the
            // full width.
            int minm = Math.max(getMeasuredHeight(), getMeasuredWidth());
            setMeasuredDimension(minm, minm);
        }
    }
}
