/*
 * Defines a RadioButton drawn in the typeface from FontUtils.kelsonBold. Each constructor sets the
 * typeface after RadioButton has built itself. applyTypeface is public and final, so other code
 * can reapply the font later but subclasses cannot swap it for another face.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.velbevik.util.FontUtils;

/**
 * Classe concreta che implementa il TypeFace "Kelson Bold"
 */
public class RadioButtonKelsonBold extends RadioButton {

    // ----------------------------------------------------------------------------------------
    // Constructors

    public RadioButtonKelsonBold( final Context context ) {
        super( context );
        this.applyTypeface();
    }

    public RadioButtonKelsonBold( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
        this.applyTypeface();
    }

    public RadioButtonKelsonBold( final Context context, final AttributeSet attrs, final int defStyle ) {
        super( context, attrs, defStyle );
        this.applyTypeface();
    }

    // ----------------------------------------------------------------------------------------

    public final void applyTypeface() {
        // In the layout editor preview isInEditMode is true, so the default typeface stays and no
        // font is loaded.
        if( !this.isInEditMode() ) {
            this.setTypeface( FontUtils.kelsonBold( this.getContext() ) );
        }
    }
}
