/*
 * Stand-in for recyclerview-v7's android.support.v7.widget.helper.ItemTouchUIUtil (no registry here
 * serves it): puts back a row's view after a swipe or drag. Only the members the project calls.
 */
package android.support.v7.widget.helper;

import android.view.View;

public interface ItemTouchUIUtil {

    /**
     * The library also declares onDraw, onDrawOver and onSelected.
     */
    void clearView(View view);
}
