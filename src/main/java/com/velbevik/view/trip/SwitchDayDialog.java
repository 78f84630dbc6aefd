/*
 * Dialog that lets the user pick a new day for the current period. It hosts a TripDateFragment and
 * writes the picked day number back to the database. The period is loaded in onCreateView and
 * cleared with the picker in onDestroy, so picks arriving outside that window are ignored.
 */
package com.velbevik.view.trip;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.model.ContentPeriod;
import com.velbevik.view.component.calendar.TripDateFragment;
import com.velbevik.view.fragment.DateSelectionListener;
import com.velbevik.view.fragment.BaseDialogFragment;

/**
 * Allow users to swap 2 days
 */
public class SwitchDayDialog extends BaseDialogFragment
        implements DateSelectionListener {

    /**
     * Period loaded when the view is created; each valid pick overwrites its dayToShow.
     */
    ContentPeriod selection;
    TripDateFragment dateFragment;

    /**
     * Instantiation
     * @param manager The parent fragment manager
     * @return The new Dialog instance
     */
    public static SwitchDayDialog showSwitchDay(FragmentManager manager){
        // A loading indicator is shown under the tag "loading" before the dialog itself is shown.
        SwitchDayDialog.showLoading(manager, "loading");
        SwitchDayDialog dialog = new SwitchDayDialog();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        // This is the same argument key SwitchOrderDialog uses, holding 1048 here and 1049 there.
        args.putInt("facebook-session", 1048);
        dialog.setArguments(args);
        // The class name string doubles as the fragment tag.
        dialog.show(manager, SwitchDayDialog.class.toString());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.trip_activity_switch_day_dialog,
                container, false);

        FragmentManager fm = getChildFragmentManager();

        // Find the picker
        Fragment fragment = fm.findFragmentByTag("date_container");

        // The new picker is added with commit, which runs later, so dateFragment is set before the
        // fragment is attached.
        if (fragment == null) {
            dateFragment = new TripDateFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.dateContainer, dateFragment, "date_container").commit();
        } else {
            dateFragment = (TripDateFragment) fragment;
        }

        TripActivitySwitchActivity activity = getTripActivity();
        selection = getDatabase().getCurrentPeriod(false);

        // Set the click listener for the switch day button
        root.findViewById(R.id.switchDayBtn)
                .setOnClickListener(new SwitchDayClickListener(this));

        return root;
    }

    /**
     * Releases the selection and the picker
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing both makes onDatePicked ignore any pick that arrives after destruction.
        selection = null;
        dateFragment = null;
    }

    @Override
    public final void onDatePicked(int dayToShow) {
        // The dayToShow parameter is ignored. The day comes from the picker, and only when the
        // period, the picker and a picker selection all exist.
        if(selection != null && dateFragment != null && dateFragment.hasSelection()){
            selection.dayToShow = dateFragment.getSelectedDayNumber();
            TripActivitySwitchActivity tripActivity = getTripActivity();
            // The period's id and maxDay are passed unchanged with the new day.
            getDatabase().updateCurrentDay(selection.dayToShow, selection.id, selection.maxDay);
        }
    }

    @Override
    public final void onDateChanging(int dayToShow) {
    }

    @Override
    public final void onDateScrolled(int dayToShow) {
    }
}
