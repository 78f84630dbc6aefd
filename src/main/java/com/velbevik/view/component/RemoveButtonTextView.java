/*
 * A square button that shows the "k" glyph of the app typeface on the remove-button background
 * drawable and can draw itself turned by 90 degrees. It replaces the parent class's initView,
 * reads the parent's rotated flag in onDraw, and its refresh only requests a redraw.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.depaso.euskadiguide.R;
import com.velbevik.util.FontUtils;

public class RemoveButtonTextView extends AddRemoveButtonTextView {

    public RemoveButtonTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RemoveButtonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoveButtonTextView(Context context) {
        super(context);
    }

    @Override
    protected final void initView() {
        setText("k");
        invalidate();
        setBackgroundResource(0);
        setBackgroundResource(R.drawable.guide_html_remove_btn_bkg);
        Typeface font = FontUtils.getTypeface(getContext());
        setTypeface(font);
    }

    @Override
    public final void refresh() {
        invalidate();
    }

    @Override
    public final boolean isRotated() {
        return rotated;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the rotation from affecting anything drawn on the canvas after
        // this view.
        canvas.save();
        if (rotated) {
            // The rotation pivots on the centre, and because onMeasure makes the view square, the
            // turned content keeps the same footprint.
            canvas.rotate(90, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        }
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public void onMeasure(int w, int h) {
        super.onMeasure(w, h);
        // Uses a square of the larger side, so a 40x60 measure becomes 60x60.
        int maxM = Math.max(getMeasuredHeight(), getMeasuredWidth());
        setMeasuredDimension(maxM, maxM);
        setText(getText());
    }
}
