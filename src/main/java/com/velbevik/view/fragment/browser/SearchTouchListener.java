/*
 * Opens the fragment's search on every press-down touch. It returns false so the touched view
 * still handles the event itself.
 */
package com.velbevik.view.fragment.browser;

import android.view.MotionEvent;
import android.view.View;

final class SearchTouchListener implements View.OnTouchListener {
    final GuideBrowserFragment fragment;

    SearchTouchListener(final GuideBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.showSearch();
        }
        return false;        
    }
}
