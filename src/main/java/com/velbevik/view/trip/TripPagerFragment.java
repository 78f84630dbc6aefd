/*
 * Shows one page of a trip's visit list inside a TripActivitySwitchActivity host. The host comes
 * from the constructor or, if that was not used, from getActivity() once the activity exists. Only
 * after that does a CursorLoadTask start for this fragment. Tapping a visit row copies that row's
 * day and period onto the host's trip, saves them through the host's DAO, and opens the POI dialog
 * for the visit.
 */
package com.velbevik.view.trip;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.view.component.TouchInterceptor;

@SuppressLint("ValidFragment")
public final class TripPagerFragment extends ListFragment {
	
	int pageNumber;

	TripActivitySwitchActivity host;

	public TripPagerFragment() {
	}

	/**
	 * The host is taken directly here; when the no-argument constructor is used, it stays null
	 * until onActivityCreated.
	 */
	public TripPagerFragment(TripActivitySwitchActivity activity) {
		this.host = activity;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to page 1 when the fragment was created without arguments.
		pageNumber = getArguments() != null ? getArguments().getInt("num") : 1;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (host == null) {
			// The cast fails unless the owning activity is a TripActivitySwitchActivity.
			host = (TripActivitySwitchActivity) getActivity();
		}
		// Started here so that the host is already set for anything that uses it.
		new CursorLoadTask(this).execute();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.trip_activity_switch_activity_list_pager, container, false);
		final TouchInterceptor listView = (TouchInterceptor) rootView.findViewById(android.R.id.list);
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setHorizontalScrollBarEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setHorizontalFadingEdgeEnabled(false);
		listView.setSaveEnabled(false);
		listView.setScrollingCacheEnabled(true);
		listView.setTextFilterEnabled(false);
		if (Build.VERSION.SDK_INT >= 11) {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		return rootView;
	}

	@Override
	public final void onListItemClick(ListView l, View v, int position, long id) {
		// Each row view must carry a VisitTag, or this cast throws.
		VisitTag visitTag = (VisitTag) v.getTag();
		final int visitId = visitTag.id;
		// -2 marks a row that is not a visit
		if (visitId != -2) {
			// The in-memory trip is updated first, so the saved values match what the host holds.
			this.host.trip.dayToShow = visitTag.dayNumber;
			this.host.trip.totalDays = visitTag.dayPeriod;
			this.host.guideDao.updateDayAndPeriod(host.trip.dayToShow, host.trip.totalDays, host.trip.id, host.trip.maxDay);
			// display POI dialog
			ActivityNavigator.getInstance();
			SwitchPoiDialog.newInstance(host.getSupportFragmentManager(), visitTag.dayPeriod, visitTag.subjectKey, visitId);
		}
	}
}
