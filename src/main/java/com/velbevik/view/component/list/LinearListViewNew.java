/*
 * Subclass of StickyListHeadersRecyclerGridView that adds no behavior, only passing its two
 * constructors' arguments, which always include an AttributeSet, to the parent.
 */
package com.velbevik.view.component.list;

import android.content.Context;
import android.util.AttributeSet;

public class LinearListViewNew  extends StickyListHeadersRecyclerGridView {
    public LinearListViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearListViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
