/*
 * A StickyListHeadersRecyclerGridView that reports horizontal scrolling as never possible, while
 * vertical and nested scrolling pass straight through to the parent.
 */
package com.velbevik.view.component.list;

import android.content.Context;
import android.util.AttributeSet;

public class StickyListHeadersRecyclerGridViewWithZoom extends StickyListHeadersRecyclerGridView  {
    public StickyListHeadersRecyclerGridViewWithZoom(Context context) {
        super(context);
    }

    public StickyListHeadersRecyclerGridViewWithZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersRecyclerGridViewWithZoom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Returns false for every direction, so anything checking canScrollHorizontally treats
        // this view as unable to scroll sideways.
        return false;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // This override and setNestedScrollingEnabled below only call super, leaving the parent's
        // behavior unchanged.
        return super.canScrollVertically(direction);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        super.setNestedScrollingEnabled(enabled);
    }
}
