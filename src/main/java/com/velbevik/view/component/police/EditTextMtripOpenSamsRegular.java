/*
 * Defines an EditText drawn in the typeface from FontUtils.openSansRegular. The typeface is set at
 * the end of each constructor, after EditText has applied its XML attributes, so it replaces any
 * typeface given there.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.velbevik.util.FontUtils;

public class EditTextMtripOpenSamsRegular extends EditText {

    public EditTextMtripOpenSamsRegular(final Context context) {
        super(context);
        applyTypeface();
    }

    public EditTextMtripOpenSamsRegular(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public EditTextMtripOpenSamsRegular(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    private void applyTypeface() {
        // The preview in the layout editor skips the font lookup and keeps the default face.
        if (!isInEditMode()) {
            setTypeface(FontUtils.openSansRegular(getContext()));
        }
    }
}
