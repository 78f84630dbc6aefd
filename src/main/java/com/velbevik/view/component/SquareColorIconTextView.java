/*
 * Draws a filled circle behind icon text and keeps the view square. initView creates the circle's
 * Paint. setBackgroundColor recolours that Paint rather than the real background. onDraw paints
 * the circle before the superclass draws the text on top. onMeasure repeats the superclass's
 * squaring with its own flag.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

public class SquareColorIconTextView extends SquareIconTextView {

    private Paint paint;
    private boolean squareEnabled=true;

    public SquareColorIconTextView(Context context) {
        super(context);
    }

    public SquareColorIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareColorIconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (squareEnabled) {
            // The larger side wins, so a 40x24 measurement becomes 40x40 and the view grows rather
            // than clips.
            int dim = Math.max(getMeasuredHeight(), getMeasuredWidth());
            setMeasuredDimension(dim, dim);
            setText(getText());
        }
    }

    @Override
    protected final void initView() {
        super.initView();
        squareEnabled=true;
        setWillNotDraw(false);
        paint=new Paint();
        if(!isInEditMode()){
            paint.setColor(AppUtils.getColor(getContext(), R.color.shadow_light_light));
        }else{
            // In the layout editor this goes through the override below, so the preview shows a
            // blue circle, not a blue rectangle.
            setBackgroundColor(Color.BLUE);
        }
        paint.setAntiAlias(true);
        if(isInEditMode()){
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // The null check covers calls made before initView creates the paint; a colour passed then
        // is not kept.
        if(paint!=null){
            paint.setColor(color);
        }
        // The real background is always cleared, so the circle is the only colour drawn behind the
        // text.
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int originX;
        int originY;

        originX=getMeasuredWidth()/2;
        originY=getMeasuredHeight()/2;

        // Half the shorter side keeps the circle inside the bounds: a 40x40 view gives centre
        // 20,20 and radius 20.
        int radius=Math.min(originX,originY);
        canvas.drawCircle(originX, originY, radius, paint);
        super.onDraw(canvas);
    }
}
