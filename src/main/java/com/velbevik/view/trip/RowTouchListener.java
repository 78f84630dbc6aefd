/*
 * Starts a drag in the day list's TouchInterceptor as soon as a finger goes down on a row, passing
 * the row view, the holder's id and the event.
 */
package com.velbevik.view.trip;

import android.view.MotionEvent;
import android.view.View;

import com.velbevik.view.component.TouchInterceptor;

/**
 * Listens for touch
 */
final class RowTouchListener implements View.OnTouchListener {

    final PoiRowHolder rowHolder;
    final View rowView;
    final TripSwitchCursorAdapter adapter;

    RowTouchListener(TripSwitchCursorAdapter adapter, View view, PoiRowHolder holder){
        this.adapter = adapter;
        this.rowView = view;
        this.rowHolder = holder;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Masking strips the pointer-index bits before the compare.
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            TouchInterceptor dndListView = (TouchInterceptor) adapter.dayFragment.getListView();
            dndListView.startDrag(rowView, rowHolder.id, event);
        }
        // Returning false leaves the event unconsumed, so the view's normal touch handling still
        // runs.
        return false;
    }
}
