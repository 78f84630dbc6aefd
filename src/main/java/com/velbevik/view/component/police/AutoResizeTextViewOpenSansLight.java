/*
 * Sets up an AutoResizeTextView that draws in the typeface returned by FontUtils.openSansLight.
 * The typeface is applied once at the end of each constructor, after the parent has finished its
 * own setup, so it replaces any typeface set from XML attributes.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.FontUtils;
import com.velbevik.view.component.AutoResizeTextView;

public class AutoResizeTextViewOpenSansLight extends AutoResizeTextView {

    // ----------------------------------------------------
    // Ctors

    public AutoResizeTextViewOpenSansLight(final Context context) {
        super(context);
        applyTypeface();
    }

    public AutoResizeTextViewOpenSansLight(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public AutoResizeTextViewOpenSansLight(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    // ----------------------------------------------------

    private void applyTypeface() {
        // isInEditMode is true inside the layout editor preview. There the font lookup is skipped
        // and the default typeface stays.
        if (!this.isInEditMode()) {
            this.setTypeface(FontUtils.openSansLight(this.getContext()));
        }
    }
}
