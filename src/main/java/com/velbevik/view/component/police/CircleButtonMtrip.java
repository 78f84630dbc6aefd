/*
 * Defines a SquareTextView that shows its text in the typeface from FontUtils.kelsonBold. Each
 * constructor lets the parent finish its own setup, then sets the typeface.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.FontUtils;
import com.velbevik.view.component.SquareTextView;

public class CircleButtonMtrip extends SquareTextView {

    public CircleButtonMtrip(final Context context) {
        super(context);
        this.applyKelsonBoldTypeface();
    }

    public CircleButtonMtrip(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.applyKelsonBoldTypeface();
    }

    public CircleButtonMtrip(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.applyKelsonBoldTypeface();
    }

    /**
     * In the layout editor preview isInEditMode is true, so no font is loaded and the preview
     * keeps the default typeface.
     */
    private void applyKelsonBoldTypeface() {
        if (!isInEditMode()) {
            setTypeface(FontUtils.kelsonBold(getContext()));
        }
    }

}
