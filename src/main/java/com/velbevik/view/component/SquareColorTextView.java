/*
 * Same circle-behind-text view as the icon variant, but built on SquareTextView. Its applyTypeface
 * override turns square mode on and creates the circle paint in place of any typeface setup.
 * Background colours go to the paint, and onDraw draws the circle under the text.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

public class SquareColorTextView extends SquareTextView {
    /**
     * Has no initializer, so the value applyTypeface assigns during the superclass constructor
     * survives; an initializer here would run afterwards and reset it.
     */
    private Paint paint;
    public SquareColorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareColorTextView(Context context) {
        super(context);
    }

    @Override
    protected final void applyTypeface() {
        // applyTypeface is called from every SquareOptionTextView constructor, so square sizing is
        // on from creation.
        enableSquareMode();
        setWillNotDraw(false);
        paint=new Paint();
        if(!isInEditMode()){
            paint.setColor(AppUtils.getColor(getContext(), R.color.compass_circle_color));
        }else{
            setBackgroundColor(Color.BLUE);
        }
        paint.setAntiAlias(true);
        if(isInEditMode()){
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if(paint!=null){
            paint.setColor(color);
        }
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int originX;
        int originY;

        originX=getMeasuredWidth()/2;
        originY=getMeasuredHeight()/2;

        int radius=Math.min(originX,originY);
        canvas.drawCircle(originX, originY, radius, paint);
        // The circle is drawn first so the text stays on top of it.
        super.onDraw(canvas);

    }
}
