/*
 * A SquareBigTextButton that, outside the layout editor, swaps in the app typeface from FontUtils
 * once the parent's initView has run.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.velbevik.util.FontUtils;

public class SquareBigTextButtonIconTV extends SquareBigTextButton {

    public SquareBigTextButtonIconTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareBigTextButtonIconTV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void initView() {
        // super.initView runs first so that the typeface set below replaces any typeface it
        // applied.
        super.initView();
        if (!isInEditMode()) {
            Typeface fontToUse = FontUtils.getTypeface(getContext().getApplicationContext());
            setTypeface(fontToUse);
        }
    }
}
