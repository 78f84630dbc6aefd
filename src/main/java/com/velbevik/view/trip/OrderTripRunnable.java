/*
 * Background task, started on a new thread by the reorder listeners, that rebuilds the itinerary
 * for the captured period and then posts doneTask to the UI thread. The work happens when
 * ItineraryBuilder is constructed, and the instance is not kept.
 */
package com.velbevik.view.trip;

import com.velbevik.metro.ItineraryBuilder;
import com.velbevik.model.ContentPeriod;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.view.component.DualToggle;

/**
 * Runnable
 */
final class OrderTripRunnable implements Runnable {
    final SwitchOrderDialog dialog;
    final DualToggle toggles;
    final ContentPeriod selection;
    
    OrderTripRunnable(SwitchOrderDialog dialog, DualToggle toggles, ContentPeriod selection) {
        this.dialog = dialog;
        this.toggles = toggles;
        this.selection = selection;
    }
    
    @Override
    public final void run() {
        // The database's visit attraction for the period's day and id is the start when the
        // preference flag is on and the toggle is checked or no location is known. Otherwise a
        // known location is wrapped as the start, and with neither, nothing is rebuilt.
        if (PreferencesHelper.getInstance(dialog.getActivity().getApplicationContext()).isEnabled &&
                (toggles.isChecked() || dialog.lastLocation == null)) {
            // Optimal Itinerary
            new ItineraryBuilder(dialog.getActivity().getApplicationContext(), selection,
                    dialog.getDatabase(), dialog.getDatabase().
                    getVisitAttraction(selection.dayToShow, selection.id, false));
        } else if (dialog.lastLocation != null) {
            new ItineraryBuilder(dialog.getActivity().getApplicationContext(), selection,
                    dialog.getDatabase(), new org.mapsforge.a.a.a_2(dialog.lastLocation));
        }
        // doneTask is still posted when no rebuild ran, so the dialog closes either way.
        if(dialog.doneTask != null && !dialog.isStale()) {
            dialog.getActivity().runOnUiThread(dialog.doneTask);
        }
    }
}
