/*
 * Shows the route transport mode buttons (walk, optional subway, a hidden car button and an uber
 * button) and keeps their checked state in AppPreferences under KEY_ROUTE_MODE. The layout depends
 * on the hasMetro preference. onViewCreated wires the walk and subway listeners and restores the
 * checked state. onActivityCreated then starts MetroCheckTask, which may reveal the uber button.
 * onDestroy clears uberButton, which MetroCheckTask checks before touching it.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.view.component.AddRemoveButtonTextView;

public class TransportModeFragment2 extends BaseFragment {
	
	/**
	 * Null when the layout has no uberBtn, and in that case MetroCheckTask is never started.
	 */
	View uberButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view ;
		// The same hasMetro flag is read again in onViewCreated to decide whether a subway button
		// is looked up.
		boolean hasMetro = PreferencesHelper.getInstance(getAppContext()).hasMetro;
		if(!hasMetro){
			view = inflater.inflate(
					R.layout.transport_mode_view_fragment_no_metro, container, false);
		}else{
			view = inflater.inflate(
					R.layout.transport_mode_view_fragment, container, false);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Decides asynchronously whether the uber button is shown
		if(uberButton != null){
			new MetroCheckTask(this).execute();	
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uberButton = null;
	}

	@Override
	public void onViewCreated(View view, Bundle state) {
		super.onViewCreated(view, state);

		uberButton = view.findViewById(R.id.uberBtn);
		if(uberButton != null){
			// Hidden until MetroCheckTask reports availability.
			uberButton.setVisibility(View.GONE);
		}
		AddRemoveButtonTextView subwayBtn = null;
		AddRemoveButtonTextView walkBtn;
	
		boolean hasMetro = PreferencesHelper.getInstance(getAppContext()).hasMetro;
		
		walkBtn = (AddRemoveButtonTextView) view.findViewById(R.id.walkBtn);
		if(hasMetro){
			subwayBtn = (AddRemoveButtonTextView) view.findViewById(R.id.subwayBtn);	
		}
		AddRemoveButtonTextView carBtn = (AddRemoveButtonTextView) view.findViewById(R.id.carBtn);
		// The car button is hidden in either layout, and no listener reacts to it directly.
		carBtn.setVisibility(View.GONE);
		
		final AppPreferences routePreferences= AppPreferences.getInstance(getAppContext());
		walkBtn.setOnClickListener(new WalkClickListener(this, routePreferences, subwayBtn, walkBtn, carBtn));

		if(subwayBtn != null){
			subwayBtn.setOnClickListener(new SubwayClickListener(this, routePreferences, subwayBtn, walkBtn, carBtn));
		}
		
		// A missing preference defaults to 1, meaning walk. A stored value other than 1 or 2, e.g.
		// 4, leaves both flags false, and walk is checked as the fallback.
		boolean isWalkGroupSelected = routePreferences.getIntPref("KEY_ROUTE_MODE", 1) == 1;
		boolean isSubwayGroupSelected = routePreferences.getIntPref("KEY_ROUTE_MODE", 1) == 2;
		routePreferences.getIntPref("KEY_ROUTE_MODE", 1);
		walkBtn.setChecked((isWalkGroupSelected || !isSubwayGroupSelected));
		if(subwayBtn != null){
			subwayBtn.setChecked(isSubwayGroupSelected);
		}
	}
	
	
}
