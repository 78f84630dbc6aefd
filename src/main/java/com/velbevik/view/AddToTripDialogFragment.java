/*
 * Builds the "Add to the trip" dialog with a day spinner and a period spinner. Day labels come
 * from the DAO's trip dates and day count. The periods are those the DAO lists for the subject of
 * the point of interest whose id is stored in the preferences. That id is stored under the
 * session-dependent key from getPoiKey. OK hands back the 1-based day and the period id at the
 * chosen position.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.fragment.BaseAlertDialogFragment;

import java.util.ArrayList;

/**
 * Picks the day of the trip and the period of the day a point of interest is visited in. The point
 * of interest is the one kept in the preferences under {@link #getPoiKey(Context)}; the day (1 for the
 * first day) and the period type go to the parent fragment's or the activity's
 * {@link PoiSelectionListener#onPoiSelected(int, int)}.
 */
public class AddToTripDialogFragment extends BaseAlertDialogFragment {

	private static final String TAG = AddToTripDialogFragment.class.toString();

	public static void show(FragmentManager fm) {
		removeExisting(fm, TAG);
		fm.beginTransaction().add(new AddToTripDialogFragment(), TAG).commitAllowingStateLoss();
	}

	/**
	 * @return the preference key the point of interest to add is kept under
	 */
	static String getPoiKey(Context context) {
		SessionUtils.ensureSession(context);
		// ensureSession runs first so that the suffix is read with a session in place, which makes
		// the key differ from one session suffix to another.
		return "id_poi_key_of_br_" + AddToTripDialogFragment.class.getName() + "_" + SessionUtils.getKeySuffix();
	}

	@Override
	protected AlertDialog createDialog() {
		// The application context is used for the preferences because it does not depend on the
		// activity's lifetime.
		final Context context = getActivity().getApplicationContext();
		final AttractionDao dao = getGuideDao();
		final ArrayList<String> days = new ArrayList<String>();
		final ArrayList<Integer> periodIds = new ArrayList<Integer>();
		final ArrayList<String> periodNames = new ArrayList<String>();
		if (dao != null) {
			try {
				// The count rule matches the accommodation dialog, e.g. 3 dates and a count of 4.6
				// give 5 days, but here the labels show no dates.
				final int dayCount = Math.max(dao.getTripDates().size(), (int) Math.round(dao.getTripDayCount()));
				for (int i = 0; i < dayCount; i++) {
					days.add(getString(R.string.Day_decimalValue_, Integer.valueOf(i + 1)));
				}
				// With no stored id, -1 is passed to loadAttraction. When that yields null, no
				// periods are listed and OK does nothing.
				final int poiId = AppPreferences.getInstance(context).getIntPref(getPoiKey(context), -1);
				final PointOfInterest2 poi = dao.loadAttraction(poiId);
				if (poi != null) {
					// Ids and names are filled in step, so the spinner position of a name is also
					// the index of its id in periodIds.
					for (Integer period : dao.getPeriodIds(poi.subjectId)) {
						periodIds.add(period);
						periodNames.add(dao.getPeriodName(period));
					}
				}
			} catch (Exception e) {
				// A failure after the days were filled can leave the periods empty, and then OK
				// reports nothing.
				AppUtils.logException(e, false);
			}
		}
		final Spinner daySpinner = new Spinner(getActivity());
		daySpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, days));
		final Spinner periodSpinner = new Spinner(getActivity());
		periodSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
				periodNames));
		final LinearLayout view = new LinearLayout(getActivity());
		view.setOrientation(LinearLayout.VERTICAL);
		view.addView(daySpinner);
		view.addView(periodSpinner);
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		builder.setTitle(R.string.Add_to_the_trip);
		builder.setView(view);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (days.isEmpty() || periodIds.isEmpty() || isDismissed()) {
					return;
				}
				final int day = daySpinner.getSelectedItemPosition() + 1;
				// The position is raised to 0 in case the spinner reports -1 for no selection, so
				// periodIds is never read at -1.
				final int period = periodIds.get(Math.max(0, periodSpinner.getSelectedItemPosition()));
				// The parent fragment is asked before the activity; if neither is a listener, the
				// choice is lost.
				if (getParentFragment() instanceof PoiSelectionListener) {
					((PoiSelectionListener) getParentFragment()).onPoiSelected(day, period);
				} else if (getActivity() instanceof PoiSelectionListener) {
					((PoiSelectionListener) getActivity()).onPoiSelected(day, period);
				}
			}
		});
		// Cancel has no listener, so it only closes the dialog.
		builder.setNegativeButton(R.string.Cancel, null);
		return builder.create();
	}
}
