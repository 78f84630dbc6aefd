/*
 * A page of a trip pager that shows a vertically scrolling list with sticky headers, indented by a
 * left-margin dimension, and starts a PoiCursorLoader once the host activity exists. The owning
 * TripActivityFragment supplies the context and is looked up again as the parent fragment when the
 * page is recreated without it.
 */
package com.velbevik.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;

/**
 * The lint check is suppressed for the non-default constructor; on recreation the no-argument
 * constructor runs, leaving fragment null until onCreate fills it.
 */
@SuppressLint("ValidFragment")
public final class TripPageFragment extends Fragment {
	
	StickyListHeadersRecyclerGridView listView;
	int pageNumber;
	TripActivityFragment fragment;
	
	public TripPageFragment() {
	}
	
	public TripPageFragment(TripActivityFragment fragment2) {
		fragment = fragment2;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.trip_activity_list_pager, container,false);
		listView = (StickyListHeadersRecyclerGridView) view.findViewById(R.id.itemsLV);
		listView.setStickyHeadersEnabled(true);
		// Relies on fragment being set, which onCreate guarantees because it runs before
		// onCreateView.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragment.getAppContext());
		listView.setLayoutManager(linearLayoutManager);
		int paddingDipLeft = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
		final PageItemDecoration decoration = new PageItemDecoration(this, paddingDipLeft);
		listView.addItemDecoration(decoration);
		return view;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (fragment == null) { // restored by the pager's fragment manager
			fragment = (TripActivityFragment) getParentFragment();
		}
		// Without an arguments bundle the page number falls back to 1.
		pageNumber = getArguments() != null ? getArguments().getInt("num") : 1;
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so listView already exists when the loader is created.
		final PoiCursorLoader cursorLoader = new PoiCursorLoader(this);
		cursorLoader.execute();
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
	
	

}
