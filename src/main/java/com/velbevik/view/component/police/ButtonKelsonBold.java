/*
 * Works like ButtonKelsonBoldUpper under another name. It inherits the upper-casing setText and
 * the typeface set in the parent constructors, and only forwards its three constructors.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;

public class ButtonKelsonBold extends ButtonKelsonBoldUpper {

    public ButtonKelsonBold(final Context context) {
        super(context);
    }

    public ButtonKelsonBold(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonKelsonBold(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

}
