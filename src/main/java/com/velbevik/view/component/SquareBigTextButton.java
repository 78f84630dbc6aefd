/*
 * A BigTextButton that is forced to be a square whose side is its larger measured dimension.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

public class SquareBigTextButton extends BigTextButton {

    private int minLines = 1;
    String label = "";

    public SquareBigTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareBigTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int w, int h) {
        super.onMeasure(w, h);
        // Example: a measure of 120x80 becomes 120x120, since both width and height take the
        // larger value.
        int maxM = Math.max(getMeasuredHeight(), getMeasuredWidth());
        setMeasuredDimension(maxM, maxM);

        setText(getText());
    }
}
