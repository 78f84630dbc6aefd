/*
 * Defines an EditText drawn in the typeface from FontUtils.kelsonBold. The typeface is set at the
 * end of each constructor, after EditText has applied its XML attributes, so it replaces any
 * typeface given there.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.velbevik.util.FontUtils;

public class EditTextMtripKBold extends EditText {

    public EditTextMtripKBold( final Context context ) {
        super( context );
        this.applyTypeface();
    }

    public EditTextMtripKBold( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
        this.applyTypeface();
    }

    public EditTextMtripKBold( final Context context, final AttributeSet attrs, final int defStyle ) {
        super( context, attrs, defStyle );
        this.applyTypeface();
    }

    private void applyTypeface() {
        // The font lookup is skipped in the layout editor preview, where isInEditMode is true.
        if ( !this.isInEditMode() ) {
            this.setTypeface( FontUtils.kelsonBold( this.getContext() ) );
        }
    }
}
