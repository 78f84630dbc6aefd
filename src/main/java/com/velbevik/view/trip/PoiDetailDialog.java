/*
 * Action dialog for one visit on a trip. show() passes the subject key, visit id and source key as
 * arguments. onCreateView reads them, starts a background load of the visit's details, and wires
 * the more-info, visited and rate rows to a TripActionListener (the parent fragment first, else
 * the activity). The directions and delete rows get handlers only after the load finishes;
 * otherwise they stay greyed out depending on whether the visit is valid and the trip locked.
 */
package com.velbevik.view.trip;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.view.fragment.BaseDialogFragment;

public class PoiDetailDialog extends BaseDialogFragment {

	/**
	 * Read from the KY_ID_VISIT argument in onCreateView, or -1 if it is missing.
	 */
	int visitId;
	
	/**
	 * Read from KY_CURRENT_SUBJECT, or -1 if it is missing; passed only to onMoreInfo.
	 */
	int subjectId;

	String sourceKey;

	public static PoiDetailDialog show(FragmentManager fragmentManager, int subjectKey, int visitId, String key) {
		// This removes a dialog tagged "loading", not an earlier PoiDetailDialog, which uses the
		// class-name tag.
		removeExistingDialog(fragmentManager, "loading");
		final PoiDetailDialog fragment = new PoiDetailDialog();
		// STYLE_NO_TITLE drops the dialog's title area, so the layout fills the whole window.
		fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		final Bundle args = new Bundle();
		args.putInt("KY_CURRENT_SUBJECT", subjectKey);
		args.putInt("KY_ID_VISIT", visitId);
		args.putString("KY_KEY_SOURCE", key);
		fragment.setArguments(args);
		fragment.show(fragmentManager, PoiDetailDialog.class.toString());
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.trip_activity_poi_dialog, container);
		subjectId = getArguments().getInt("KY_CURRENT_SUBJECT", -1);
		visitId = getArguments().getInt("KY_ID_VISIT", -1);
		sourceKey = getArguments().getString("KY_KEY_SOURCE");

		// The database reads run off the UI thread, and the view is filled in later in
		// onPostExecute.
		new AsyncTask<Void, Void, Object[]>() {

			@Override
			protected Object[] doInBackground(Void... params) {
				return loadVisitInfo();
			}

			private Object[] loadVisitInfo() {
				Object[] visitInfo = null;
				try {
					// Slot layout: 0 is the attraction name, 1 the visited glyph, 2 is left null,
					// 3 the trip's locked flag, 4 the visit's validity. An exception on any read
					// makes the whole result null, so no row changes.
					visitInfo = new Object[5];
					visitInfo[0] = getDatabase().getAttractionName2(visitId);
					// icon glyphs for visited / not visited
					visitInfo[1] = getDatabase().isVisitedOnActiveTrip(visitId) ? "K" : "|";
					visitInfo[2] = null;
					visitInfo[3] = getDatabase().getCurrentTrip().locked;
					visitInfo[4] = getDatabase().getVisit(visitId).isValid();
				} catch (Exception e) {
					visitInfo = null;
				}
				return visitInfo;
			}

			@Override
			protected void onPostExecute(Object[] result) {
				final Object[] visitInfo = result;
				try {
					// Skips every update if loading failed or the fragment's view was destroyed
					// while the task ran.
					if(visitInfo != null && visitInfo.length == 5 && !isViewDestroyed()){
						((TextView)view.findViewById(R.id.poiNameTV)).setText(visitInfo[0].toString());
						((TextView)view.findViewById(R.id.visitedPoiTV)).setText(visitInfo[1].toString());
						final int disabledColor = AppUtils.getColor(getActivity().getApplicationContext(), R.color.TGLightGreyColor);
						// A null validity counts as valid. Otherwise the value's text is parsed,
						// so Boolean.FALSE prints "false" and the directions row greys out.
						if(visitInfo[4] == null || Boolean.valueOf(visitInfo[4].toString())){
							view.findViewById(R.id.directionRow).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
							final AppPreferences preferences =  AppPreferences.getInstance(getActivity().getApplicationContext());
							// While data is downloading, a toast is shown and the dialog stays
							// open.
							if (preferences.isSecureFlag("IS_DOWNLOADING_DATA")) {
								GuideUtils.showShortToast(getActivity(), R.string.Downloading_data);
							} else {
								// The dialog is dismissed before the listener is told to start
								// directions.
								dismiss();
								if (getParentFragment() instanceof TripActionListener) {
									((TripActionListener) getParentFragment()).onDirections(visitId);
								} else if (getActivity() instanceof TripActionListener) {
									((TripActionListener) getActivity()).onDirections(visitId);
								}
							}
							}
							});
						}else{
							((TextView)view.findViewById(R.id.iconDirection)).setTextColor(disabledColor);
							((TextView)view.findViewById(R.id.iconDirectionTV)).setTextColor(disabledColor);
						}
						// Delete is offered when the lock flag is null or false; a locked trip
						// greys the delete row out.
						if(visitInfo[3] == null || !Boolean.valueOf(visitInfo[3].toString())){
							view.findViewById(R.id.deleteRow).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									ActivityNavigator.getInstance();
									// The confirmation is shown through the fragment manager, with
									// the message's resource id as an integer argument and the
									// visit id as a string, then this dialog closes.
									ActivityNavigator.showChoiceDialogWithTag(getFragmentManager(), getString(R.string.OK), getString(R.string.NO), 
											getString(R.string.Do_you_want_to_delete_this_visit_from_your_trip__), R.string.Do_you_want_to_delete_this_visit_from_your_trip__, visitId + "");
									dismiss();
								}
							});
						}else{
							((TextView)view.findViewById(R.id.iconDeleteIV)).setTextColor(disabledColor);
							((TextView)view.findViewById(R.id.iconDeleteTxt)).setTextColor(disabledColor);
						}
					}
				} catch (Exception e) {}
			}
		}.execute();

		// The listener is notified before the dismiss, while the visited row below dismisses
		// first.
		view.findViewById(R.id.moreInfoRow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getParentFragment() instanceof TripActionListener) {
					((TripActionListener) getParentFragment()).onMoreInfo(visitId, subjectId);
				} else if (getActivity() instanceof TripActionListener) {
					((TripActionListener) getActivity()).onMoreInfo(visitId, subjectId);
				}
				dismiss();
			}
		});

		view.findViewById(R.id.visitedRow).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (getParentFragment() instanceof TripActionListener) {
					((TripActionListener) getParentFragment()).onVisited(visitId);
				} else if (getActivity() instanceof TripActionListener) {
					((TripActionListener) getActivity()).onVisited(visitId);
				}
			}
		});

		view.findViewById(R.id.rateItRow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			if (getParentFragment() instanceof TripActionListener) {
				((TripActionListener) getParentFragment()).onRate(visitId);
			} else if (getActivity() instanceof TripActionListener) {
				((TripActionListener) getActivity()).onRate(visitId);
			}
			dismiss();
			}
		});

		return view;
	}

}
