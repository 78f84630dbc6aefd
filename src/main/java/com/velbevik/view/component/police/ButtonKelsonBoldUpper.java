/*
 * Defines a Button that shows its text in the typeface from FontUtils.kelsonBold and in upper
 * case. Each constructor first lets Button build itself and then sets the typeface. Every
 * setText(CharSequence, BufferType) call passes through the override, which normalises the text
 * before handing it to Button.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;

import java.util.Locale;

public class ButtonKelsonBoldUpper extends Button {

    // ----------------------------------------------------------------------------------------
    // Constructors

    public ButtonKelsonBoldUpper( final Context context ) {
        super( context );
        this.applyTypeface();
    }

    public ButtonKelsonBoldUpper( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
        this.applyTypeface();
    }

    public ButtonKelsonBoldUpper( final Context context, final AttributeSet attrs, final int defStyle ) {
        super( context, attrs, defStyle );
        this.applyTypeface();
    }

    // ----------------------------------------------------------------------------------------


    private void applyTypeface(){
        // The font lookup is skipped in the layout editor preview, where isInEditMode is true.
        if (!this.isInEditMode()) {
            this.setTypeface(FontUtils.kelsonBold(this.getContext()));
        }
    }

    @Override
    public void setText( final CharSequence text, final BufferType type ) {

        // Text that AppUtils.isNullOrEmpty accepts is stored as an empty string. The else branch
        // calls toString, so it must only be reached with non-null text.
        if( AppUtils.isNullOrEmpty( text ) ) {
            super.setText( "", type );
        }
        else {
            // Upper-cases using the device's default locale, so "Ok" becomes "OK". toString drops
            // any spans, so styled text is shown plain.
            super.setText( text.toString().toUpperCase( Locale.getDefault() ), type );
        }
    }

}
