/*
 * Dialog for reordering the points of the current trip period. onCreateView builds a two-button
 * starting-point toggle, creates the reorder task for the current period and wires the listeners.
 * The reorder button runs that task off the UI thread, and the runnables held here post the finish
 * and the progress hide back to it. lastLocation and the tasks are shared through this dialog by
 * every listener and callback.
 */
package com.velbevik.view.trip;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.depaso.euskadiguide.R;
import com.velbevik.model.ContentPeriod;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.view.component.DualToggle;
import com.velbevik.view.fragment.BaseDialogFragment;

/**
 * Allow users to order POIs
 */
public class SwitchOrderDialog extends BaseDialogFragment {

    /** The location used as starting point **/
    protected Location lastLocation;

    /** Runnable task */
    Runnable reorderTask;

    /** Runnable task: End of reorder action */
    final Runnable doneTask = new OrderDoneRunnable(this);

    /** Runnable task: need to hide progress on UI thread **/
    final Runnable hideProgressTask = new HideProgressRunnable(this);

    /**
     * Instantiation
     *
     * @param manager The parent fragment manager
     * @return The new Dialog instance
     */
    public static SwitchOrderDialog showOrderDialog(FragmentManager manager) {
        SwitchOrderDialog.showLoading(manager, "loading");
        SwitchOrderDialog dialog = new SwitchOrderDialog();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        // OrderDoneRunnable passes 1049 as the first argument of onItemUpdate when a reorder
        // finishes.
        args.putInt("facebook-session", 1049);
        dialog.setArguments(args);
        dialog.show(manager, SwitchOrderDialog.class.toString());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.trip_activity_switch_order_dialog,
                container, false);

        View startingInclude = root.findViewById(R.id.startingInclude);
        Context context = getActivity().getApplicationContext();
        DualToggle dualToggle = new DualToggle(
                (ToggleButton) startingInclude.findViewById(R.id.firstTB),
                (ToggleButton) startingInclude.findViewById(R.id.secondTB));

        // With the preference flag off, the starting-point row and its hint are hidden, and the
        // toggle keeps its default state.
        if(PreferencesHelper.getInstance(context).isEnabled) {
            startingInclude.setVisibility(View.VISIBLE);

            // The toggle is checked when the stored preference is 0, which is also the default,
            // and unchecked when it is 1.
            dualToggle.setChecked(AppPreferences.
                    readIntPref(getActivity().getApplicationContext(), "U_ORDER_STARTING_POINT", 0) == 0);
        } else {
            startingInclude.setVisibility(View.GONE);

            // Hide the "Starting From" hint
            root.findViewById(R.id.startingFromLayout).setVisibility(View.GONE);
        }

        ContentPeriod selection = getDatabase().getCurrentPeriod();
        // The period is captured now, so a reorder uses the period that was current when the view
        // was built.
        reorderTask = new OrderTripRunnable(this, dualToggle, selection);

        // Set the click listener for the reorder button
        root.findViewById(R.id.reOrderBtn)
                .setOnClickListener(new ReorderClickListener(this, dualToggle));
        // Both toggle buttons share this dialog: the first resets the preference, and the second
        // resolves a starting location.
        dualToggle.setFirstTouchListener(new StartingPointTouchListener(this));
        dualToggle.setSecondTouchListener(new StartingPointToggleListener(this, dualToggle));

        return root;
    }
}
