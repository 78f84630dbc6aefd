/*
 * Builds a dialog with two spinners over one shared list of trip day labels, and turns the chosen
 * positions into 1-based day numbers. showDialog stores the accommodation id in the arguments and
 * adds the dialog under a fixed tag. createDialog reads the trip dates and day count from the
 * guide DAO to build the labels. The OK handler later reads the id back from the arguments.
 */
package com.velbevik.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.BaseAlertDialogFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Picks the first and the last day of the trip at an accommodation. The days (1 for the first day of
 * the trip) go to the parent fragment's or the activity's
 * {@link PoiDateListener#onPoiDatesSelected(int, int, int)} with the accommodation's id.
 */
public class AccommodationDatesDialogFragment extends BaseAlertDialogFragment {

	private static final String TAG = AccommodationDatesDialogFragment.class.toString();

	/**
	 * @param poiId the accommodation
	 */
	public static void showDialog(FragmentManager fm, int poiId) {
		removeExisting(fm, TAG);
		AccommodationDatesDialogFragment dialog = new AccommodationDatesDialogFragment();
		Bundle args = new Bundle();
		args.putInt("ID_POI_KEY", poiId);
		dialog.setArguments(args);
		// commitAllowingStateLoss lets the dialog be added even after the host has saved its
		// state, at the cost of losing it if that state is restored.
		fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
	}

	@Override
	protected AlertDialog createDialog() {
		final ArrayList<String> days = new ArrayList<String>();
		final AttractionDao dao = getGuideDao();
		if (dao != null) {
			try {
				final ArrayList<Date> dates = dao.getTripDates();
				// The list is as long as the larger of the known dates and the rounded day count,
				// e.g. 3 dates and a count of 4.6 give 5 labels.
				final int dayCount = Math.max(dates.size(), (int) Math.round(dao.getTripDayCount()));
				final DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
				for (int i = 0; i < dayCount; i++) {
					final String day = getString(R.string.Day_decimalValue_, Integer.valueOf(i + 1));
					// Only days that have a stored date show it, so in that example days 4 and 5
					// carry no date.
					days.add(i < dates.size() ? day + " - " + format.format(dates.get(i)) : day);
				}
			} catch (Exception e) {
				// Labels added before the failure stay, so the dialog can open with a partial
				// list.
				AppUtils.logException(e, false);
			}
		}
		final Spinner startSpinner = new Spinner(getActivity());
		final Spinner endSpinner = new Spinner(getActivity());
		final ArrayAdapter<String> daysAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, days);
		startSpinner.setAdapter(daysAdapter);
		// Both spinners share one adapter, so their positions index the same labels.
		endSpinner.setAdapter(daysAdapter);
		if (!days.isEmpty()) {
			// The end defaults to the last day: with 5 labels, position 4, which is day 5.
			endSpinner.setSelection(days.size() - 1);
		}
		final LinearLayout view = new LinearLayout(getActivity());
		view.setOrientation(LinearLayout.VERTICAL);
		view.addView(startSpinner);
		view.addView(endSpinner);
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		builder.setView(view);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no labels nothing can be selected, so OK reports nothing.
				if (days.isEmpty() || isDismissed()) {
					return;
				}
				final int start = startSpinner.getSelectedItemPosition() + 1;
				// An end before the start is raised to it: start day 4 and end day 2 give 4 to 4.
				final int end = Math.max(start, endSpinner.getSelectedItemPosition() + 1);
				final int poiId = getArguments().getInt("ID_POI_KEY");
				// The parent fragment is asked first; if neither it nor the activity is a
				// listener, the choice is dropped.
				if (getParentFragment() instanceof PoiDateListener) {
					((PoiDateListener) getParentFragment()).onPoiDatesSelected(poiId, start, end);
				} else if (getActivity() instanceof PoiDateListener) {
					((PoiDateListener) getActivity()).onPoiDatesSelected(poiId, start, end);
				}
			}
		});
		builder.setNegativeButton(R.string.Cancel, null);
		return builder.create();
	}
}
