/*
 * Defines a ToggleButton drawn with the typeface from FontUtils.getIconTypeface, fetched with the
 * application context rather than the view's own context. Each constructor applies it after
 * ToggleButton has built itself. applyTypeface is public and overridable, and
 * ToggleIconButtonMtrip overrides it.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.velbevik.util.FontUtils;

public class ToggleIconNoSquareButtonMtrip extends ToggleButton {

    // ----------------------------------------------------
    // Ctors

    public ToggleIconNoSquareButtonMtrip(final Context context) {
        super(context);
        applyTypeface();
    }

    public ToggleIconNoSquareButtonMtrip(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public ToggleIconNoSquareButtonMtrip(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    // ----------------------------------------------------

    public void applyTypeface() {
        // Skipped in the layout editor preview, where isInEditMode is true and the default
        // typeface stays.
        if( !this.isInEditMode() ) {
            this.setTypeface( FontUtils.getIconTypeface(getContext().getApplicationContext()) );
        }
    }
}
