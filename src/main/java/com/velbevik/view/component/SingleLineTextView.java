/*
 * A TextViewKelsonRegular that calls the inherited applyTypeface after each superclass constructor
 * finishes, so the typeface is set on a fully built view.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.view.component.police.TextViewKelsonRegular;

public class SingleLineTextView extends TextViewKelsonRegular {

    public SingleLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    public SingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }
}
