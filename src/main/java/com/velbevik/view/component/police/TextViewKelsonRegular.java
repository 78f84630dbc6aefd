/*
 * Defines a TextView drawn in the typeface from FontUtils.kelsonRegular, set by applyTypeface at
 * the end of each constructor. applyTypeface is public and can be overridden to change the face.
 * Any override then runs inside these constructors, before the subclass's own fields are
 * initialised.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontUtils;

public class TextViewKelsonRegular extends TextView {

    // ----------------------------------------------------
    // Ctors

    public TextViewKelsonRegular(final Context context) {
        super(context);
        this.applyTypeface();
    }

    public TextViewKelsonRegular(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.applyTypeface();
    }

    public TextViewKelsonRegular(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.applyTypeface();
    }

    // ----------------------------------------------------

    public void applyTypeface() {
        // Skipped in the layout editor preview, where isInEditMode is true.
        if (!this.isInEditMode()) {
            this.setTypeface(FontUtils.kelsonRegular(this.getContext()));
        }
    }

}
