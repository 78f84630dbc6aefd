/*
 * Switches TextViewKelsonRegular to the bold Kelson face by overriding applyTypeface, which the
 * parent calls from each of its constructors. Java dispatches those calls to this override, so the
 * regular face is never set on this type.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.FontUtils;

/**
 * @see TextViewKelsonRegular
 */
public class TextViewKelsonBold extends TextViewKelsonRegular {
    public TextViewKelsonBold(final Context context) {
        super(context);
    }

    public TextViewKelsonBold(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewKelsonBold(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Declared final, so subclasses such as BannerATVP and AbstractTextViewPolice always get this
     * bold face.
     */
    @Override
    public final void applyTypeface() {
        if (!this.isInEditMode()) {
            this.setTypeface(FontUtils.kelsonBold(this.getContext()));
        }
    }

}
