/*
 * Defines a ToggleButton drawn in the typeface from FontUtils.kelsonRegular, set after
 * ToggleButton has built itself. Only the two AttributeSet constructors exist, so it cannot be
 * created from a Context alone.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.velbevik.util.FontUtils;

public class ToggleButtonKelsonRegular extends ToggleButton {

    // ------------------------------------------------------------------------------------------
    // Ctors

    public ToggleButtonKelsonRegular(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.applyTypeface();
    }

    public ToggleButtonKelsonRegular(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.applyTypeface();
    }

    // ------------------------------------------------------------------------------------------


    private void applyTypeface() {
        // Skipped in the layout editor preview, where isInEditMode is true and the default face is
        // kept.
        if (!this.isInEditMode()) {
            this.setTypeface(FontUtils.kelsonRegular(this.getContext()));
        }
    }

}
