/*
 * Moves one descendant view down as the ScrollView scrolls, so that view travels slower than the
 * rest of the content, and passes each scroll offset to an optional PositionListener. The
 * descendant is found by id on the first scroll and then cached. The id defaults to R.id.pictureRL
 * and can be replaced with setParallaxViewId before that first lookup. When AppUtils.isSupported
 * returns false, initView sets nothing up and scrolling does nothing beyond ScrollView's own
 * behaviour.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

public class ScrollViewParallaxAnim extends ScrollView {

    private View parallaxView;
    /**
     * -1 means there is no id; with no cached view either, onScrollChanged returns early.
     */
    private int parallaxViewId = -1;
    private PositionListener scrollListener;
    private int red;
    private int green;
    private int blue;

    public ScrollViewParallaxAnim(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ScrollViewParallaxAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScrollViewParallaxAnim(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        if (!AppUtils.isSupported()) {
            return;
        }
        setFadingEdgeLength(0);

        if (!isInEditMode()) {
            int bkgColor = AppUtils.getColor(getContext(), R.color.guideCellBkg);
            red = (bkgColor >> 16) & 0xff;
            green = (bkgColor >> 8) & 0xff;
            blue = (bkgColor >> 0) & 0xff;

            // min(0, 0.8) is 0, so the background starts fully transparent in the guide cell
            // color.
            setBackgroundColor(Color.argb(Math.round(Color.alpha(0xffffffff) * Math.min(0f, 0.8f)), red, green, blue));
        }
        parallaxViewId = R.id.pictureRL;
    }

    public final void setParallaxViewId(int parallaxViewId) {
        this.parallaxViewId = parallaxViewId;
    }

    public final void setScrollListener(PositionListener sL) {
        scrollListener = sL;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (!AppUtils.isSupported()) {
            return;
        }
        if (parallaxView == null && parallaxViewId == -1) {
            return;
        }
        if (parallaxView == null) {
            // The lookup happens once; after a view is cached, a new id from setParallaxViewId is
            // not used.
            parallaxView = (View) this.findViewById(parallaxViewId);
        }
        if (parallaxView != null) {
            // The view moves at most 200 px: with getMaxScrollAmount 400 and t of 100 it moves 50
            // px. Once t reaches getMaxScrollAmount, the translation is no longer updated and
            // keeps its last value.
            float textVposi = 200f;

            // setTranslationY exists only from API 11 (Honeycomb) onwards.
            if (t < getMaxScrollAmount() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                parallaxView
                        .setTranslationY(t * textVposi / getMaxScrollAmount() * 1);
            }

            // The listener hears about scrolls only when the parallax view was found.
            if (scrollListener != null) {
                scrollListener.setPosition(t);
            }
        }
    }
}
