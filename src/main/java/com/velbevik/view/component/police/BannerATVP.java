/*
 * A TextViewKelsonBold subtype with no Context-only constructor. It must be inflated from layout
 * or built with an AttributeSet, and its typeface comes from the parent.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;

public class BannerATVP extends TextViewKelsonBold {

    public BannerATVP(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerATVP(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

}
