/*
 * Swaps the visits of two trip days when the day-switch dialog is confirmed. The starting day
 * comes from the dialog's selection and the target day from its date fragment; the database swap
 * comes first, then a toast and an update notice to an ItemActionListener, then dismissal.
 */
package com.velbevik.view.trip;

import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.util.GuideUtils;
import com.velbevik.view.fragment.ItemActionListener;

/**
 * Listens for click
 */
final class SwitchDayClickListener implements View.OnClickListener {
    final SwitchDayDialog dialog;

    SwitchDayClickListener(SwitchDayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // A dayToShow of 0 or less falls back to day 1; for example, -1 becomes 1.
        int startingDay = dialog.selection.dayToShow > 0 ? dialog.selection.dayToShow : 1;
        int targetDay = dialog.dateFragment.getSelectedDayNumber();
        // When no target day is picked (0 or less), the method returns early, so the dialog stays
        // open and no notice is sent.
        if (startingDay > 0 && targetDay > 0) {
            TripActivitySwitchActivity tripActivity = dialog.getTripActivity();
            dialog.getDatabase().swapVisitDays(startingDay, targetDay);
        } else {
            return;
        }

        GuideUtils.showShortToast(dialog.getActivity(), R.string.Your_days_have_been_switched);

        // Notify the listener of the update
        ItemActionListener source;
        // The parent fragment takes precedence over the activity as the receiver of the update
        // notice.
        if (dialog.getParentFragment() instanceof ItemActionListener) {
            source = (ItemActionListener) dialog.getParentFragment();
        } else if (dialog.getActivity() instanceof ItemActionListener) {
            source = (ItemActionListener) dialog.getActivity();
        } else
            source = null;
        if(source != null) {
            source.onItemUpdate(dialog.getArguments().getInt("facebook-session"), null);
        }

        dialog.dismiss();
    }
}
