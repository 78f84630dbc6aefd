/*
 * Touch handler for the first toggle button that writes 0 to the starting-point preference on
 * every touch event. The event counts as consumed only when writeIntPref returns true.
 */
package com.velbevik.view.trip;

import android.view.MotionEvent;
import android.view.View;

import com.velbevik.util.AppPreferences;

/**
 * Resets the starting point preference when touched
 */
final class StartingPointTouchListener implements View.OnTouchListener {
    final SwitchOrderDialog dialog;

    StartingPointTouchListener(SwitchOrderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return AppPreferences.writeIntPref(dialog.getActivity().getApplicationContext(),
                "U_ORDER_STARTING_POINT", 0);
    }
}
