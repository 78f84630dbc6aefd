/*
 * Defines a TextView drawn in the typeface from FontUtils.openSansSemiBold. The typeface is
 * applied at the end of each constructor, after TextView has read its attributes. applyTypeface is
 * private, so subclasses cannot change which face is used.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontUtils;

public class TextViewOpenSansSemiBold extends TextView {

    // ----------------------------------------------------
    // Ctors

    public TextViewOpenSansSemiBold(final Context context) {
        super(context);
        this.applyTypeface();
    }

    public TextViewOpenSansSemiBold(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.applyTypeface();
    }

    public TextViewOpenSansSemiBold(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.applyTypeface();
    }

    // ----------------------------------------------------


    private void applyTypeface() {
        // In the layout editor preview isInEditMode is true, so the font is not loaded and the
        // default face stays.
        if (!this.isInEditMode()) {
            this.setTypeface(FontUtils.openSansSemiBold(this.getContext()));
        }
    }

}
