/*
 * Defines a TextView type that adds nothing of its own. It draws with the typeface that
 * TextViewKelsonBold applies during construction, and each constructor only forwards to the
 * matching parent constructor.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;

public class AbstractTextViewPolice extends TextViewKelsonBold {

    public AbstractTextViewPolice(final Context context) {
        super(context);
    }

    public AbstractTextViewPolice(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractTextViewPolice(final Context context, final AttributeSet attrs,
                                  final int defStyle) {
        super(context, attrs, defStyle);
    }
}
