/*
 * Handles a tap on the subway button. It drops the user-modified route flag, checks subway and
 * unchecks walk, and stores the subway check state and route mode 2 in preferences. It then
 * reports mode 2 to the parent fragment or, failing that, to the activity.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.AddRemoveButtonTextView;

final class SubwayClickListener implements View.OnClickListener {
	
	final TransportModeFragment2 fragment;
	final AppPreferences routePreferences;
	final AddRemoveButtonTextView subwayBtn;
	final AddRemoveButtonTextView walkBtn;
	final AddRemoveButtonTextView carBtn;

	SubwayClickListener(TransportModeFragment2 transportModeFragment2,
			AppPreferences routePreferences, AddRemoveButtonTextView subwayBtn, AddRemoveButtonTextView walkBtn, AddRemoveButtonTextView carBtn) {
		fragment = transportModeFragment2;
		this.routePreferences = routePreferences;
		this.subwayBtn = subwayBtn;
		this.walkBtn = walkBtn;
		this.carBtn = carBtn;
	}

	@Override
	public final void onClick(View v) {
		this.routePreferences.removePref("KEY_ROUTE_MODIFY_BY_USER");
		// subwayBtn is null when metro is not available, and then the state passed to
		// setSecondBtnChecked is false.
		if(this.subwayBtn != null){
			this.subwayBtn.setChecked(true);
		}
		this.walkBtn.setChecked(false);
		AppPreferences.setSecondBtnChecked(this.subwayBtn != null && this.subwayBtn.isChecked(), this.fragment.getAppContext());
		// Mode 2 is the value onViewCreated reads back to check the subway button the next time
		// the view is built.
		this.routePreferences.setIntPref("KEY_ROUTE_MODE", 2);
		if(this.fragment.getParentFragment() instanceof ModeSelectionListener){
			((ModeSelectionListener)this.fragment.getParentFragment()).onModeSelected(2);
		}else if(this.fragment.getActivity() instanceof ModeSelectionListener){
			((ModeSelectionListener)this.fragment.getActivity()).onModeSelected(2);
		}
	}
}
