/*
 * A TextViewKelsonRegular subtype that only forwards its constructors. It draws with the Kelson
 * regular typeface that the parent applies while constructing.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;

public class InstructionATVP extends TextViewKelsonRegular {

    public InstructionATVP(final Context context) {
        super(context);
    }

    public InstructionATVP(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public InstructionATVP(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

}
