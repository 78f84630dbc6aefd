/*
 * Shows the previous and next page views on touch-down and posts a delayed message 0 to a handler
 * built from both views on release or cancel. A new touch-down removes any pending message 0.
 */
package com.velbevik.view.fragment.pdf;

import android.os.Handler;
import android.view.View;

import com.velbevik.util.GeoUtils;

import org.mapsforge.android.maps.e;

public final class PageControls {
    private View previousView;

    private View nextView;

    private Handler handler;

    PageControls() {
        super();
    }

    public final void setViews(final View previous, final View next) {
        previousView = previous;
        nextView = next;
        handler = new e(previous, next);
    }

    private void showControls() {
        if (handler != null) {
            // Cancels a delayed message left by an earlier release, so it cannot fire while the
            // finger is down.
            handler.removeMessages(0);
        }
        if (nextView != null && previousView != null) {
            // Only enabled views are made visible, so a disabled button at the first or last page
            // stays hidden.
            if (nextView.isEnabled() && nextView.getVisibility() != View.VISIBLE) {
                nextView.setVisibility(View.VISIBLE);
            }
            if (previousView.isEnabled() && previousView.getVisibility() != View.VISIBLE) {
                previousView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void scheduleHide() {
        showControls();
        if (handler != null) {
            handler.sendEmptyMessageDelayed(0, GeoUtils.DEFAULT_DELAY_MS);
        }
    }

    /**
     * @param action the masked {@link android.view.MotionEvent} action (down, up or cancel).
     */
    final void onAction(final int action) {
        // 0, 1 and 3 are MotionEvent.ACTION_DOWN, ACTION_UP and ACTION_CANCEL; any other action is
        // ignored.
        switch (action) {
            case 1:
            case 3:
                scheduleHide();
                break;
            case 0:
                showControls();
                break;
            default:
                break;
        }
    }
}
