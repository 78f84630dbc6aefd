/*
 * Makes ToggleIconNoSquareButtonMtrip square: after the parent measures, both sides are set to the
 * larger measured side. It also redeclares applyTypeface as final, using the same icon typeface
 * loaded through the application context.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.FontUtils;

/**
 * A differenza del "ToggleIconNoSquareButtonMtrip" in questa
 * classe l'altezza e la larghezza del {@link android.widget.ToggleButton} sono le stesse
 */
public class ToggleIconButtonMtrip extends ToggleIconNoSquareButtonMtrip {

    public ToggleIconButtonMtrip( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
        applyTypeface();
    }

    public ToggleIconButtonMtrip( final Context context, final AttributeSet attrs, final int defStyle ) {
        super( context, attrs, defStyle );
        applyTypeface();
    }

    /**
     * This override also runs from the parent's constructors through dynamic dispatch, before this
     * class's constructor body calls it again.
     */
    @Override
    public final void applyTypeface() {
        if( !isInEditMode() ) {
            setTypeface( FontUtils.getIconTypeface(getContext().getApplicationContext()) );
        }
    }

    @Override
    public void onMeasure( final int widthMeasureSpec, final int heightMeasureSpec ) {
        // super.onMeasure must run first, so that getMeasuredHeight and getMeasuredWidth hold the
        // parent's result.
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );

        final int h = this.getMeasuredHeight();
        final int w = this.getMeasuredWidth();
        // For example, a view measured 120 wide by 80 high becomes 120 by 120. The result is not
        // checked again against the measure specs, so it can exceed a size the parent limited.
        final int size = Math.max(h, w);
        this.setMeasuredDimension(size, size);
    }
}
