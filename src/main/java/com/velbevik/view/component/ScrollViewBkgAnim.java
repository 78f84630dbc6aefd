/*
 * A ScrollView whose background, in the guide cell color, fades in as the content is scrolled.
 * initView splits out the RGB parts once, and onScrollChanged recomputes only the alpha from the
 * scroll offset. The background starts fully transparent and is capped at 80 percent opacity.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

public class ScrollViewBkgAnim extends ScrollView {

    private int red;
    private int green;
    private int blue;

    public ScrollViewBkgAnim(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ScrollViewBkgAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScrollViewBkgAnim(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setFadingEdgeLength(0);

        int bkgColor = AppUtils.getColor(getContext(), R.color.guideCellBkg);
        // Unpacks the ARGB int; the resource color's own alpha is dropped and replaced by
        // alphaFor.
        red = (bkgColor >> 16) & 0xff;
        green = (bkgColor >> 8) & 0xff;
        blue = (bkgColor >> 0) & 0xff;

        setBackgroundColor(Color.argb(alphaFor(0), red, green, blue));
    }

    private static int alphaFor(float minRequiredAlpha) {
        // Color.alpha(0xffffffff) is 255, so 0 gives 0, 0.5 gives 128, and anything from 0.8 up
        // gives 204.
        return (int) (Math.round(Color.alpha(0xffffffff) * Math.min(minRequiredAlpha, 0.8f)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // getMaxScrollAmount is ScrollView's maximum scroll for one arrow-key step, not the full
        // scroll range. With a value of 400 and t of 200, the fraction is 0.5 and alpha is 128. If
        // it is 0, t < 0 is false for t >= 0, so the else branch runs and nothing divides by zero.
        if (t < getMaxScrollAmount()) {

            setBackgroundColor(Color.argb(alphaFor(1f * t / getMaxScrollAmount() * 1f), red, green, blue));
        } else {
            setBackgroundColor(Color.argb(alphaFor(0.8f), red, green, blue));
        }
    }
}
