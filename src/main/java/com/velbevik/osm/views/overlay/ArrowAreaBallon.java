/*
 * Variant of the downward triangle balloon that keeps ArrowBallon's geometry and drawing
 * unchanged. It swaps in the bottom-bar background colour and its pressed shade, and draws the
 * whole view at 70% opacity.
 */
package com.velbevik.osm.views.overlay;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

public class ArrowAreaBallon extends ArrowBallon {
    public ArrowAreaBallon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArrowAreaBallon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrowAreaBallon(Context context) {
        super(context);
        init();
    }

    /**
     * The ArrowBallon constructors reach this override through virtual dispatch, so every
     * constructor ends up with these colours. The one-argument constructor also runs it a second
     * time.
     */
    @Override
    protected final void init() {
        if (!isInEditMode()) {
            fillColor = AppUtils.getColor(getContext(), R.color.TGBottomBarBkgColor);
            innerColor = AppUtils.getColor(getContext(), R.color.TGBottomBarBkgColor_pressed);
        } else {    // edit mode: fill red, inner blue
            fillColor = -65536;
            innerColor = -16776961;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(AppUtils.dpToPx(6, getResources().getDisplayMetrics()));
        if (!isInEditMode())
            path.setFillType(Path.FillType.EVEN_ODD);

        setAlpha(0.7f);
    }
}
