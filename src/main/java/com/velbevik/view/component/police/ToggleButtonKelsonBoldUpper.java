/*
 * Extends ToggleButtonKelsonBold so that text passed to setText(CharSequence, BufferType) is
 * stored in upper case. Only setText is added here, and the constructors just forward to the
 * parent.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.AppUtils;

import java.util.Locale;

public class ToggleButtonKelsonBoldUpper extends ToggleButtonKelsonBold {

    public ToggleButtonKelsonBoldUpper( final Context context ) {
        super( context );
    }

    public ToggleButtonKelsonBoldUpper( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
    }

    public ToggleButtonKelsonBoldUpper( final Context context, final AttributeSet attrs, final int defStyle ) {
        super( context, attrs, defStyle );
    }

    // ----------------------------------------------------

    @Override
    public void setText( final CharSequence text, final BufferType type ) {

        // Text that AppUtils.isNullOrEmpty accepts becomes an empty string. The else branch calls
        // toString, so only non-null text may reach it.
        if( AppUtils.isNullOrEmpty( text ) ) {
            super.setText( "", type );
        }
        else {
            // Upper-cases with the default locale, so "on" is stored as "ON". toString drops
            // spans, so styling is lost.
            super.setText( text.toString().toUpperCase( Locale.getDefault() ), type );
        }
    }

}
