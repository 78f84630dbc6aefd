/*
 * Lists on-my-way entries built from trip dates around the current location. Like the pass-tour
 * list, it stores the first visible row on pause unless back has disabled that. saveState either
 * stores the search state or clears it together with the image and code keys. The row view returns
 * RESULT_OK and opens the trip, and the extra view is made visible and opens the trip switcher. A
 * result with code 550 and RESULT_OK reloads the list.
 */
package com.velbevik.view.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.TripDatesCursorQuery;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;
import com.velbevik.view.fragment.BrowserCallbacks;
import com.velbevik.view.poi.GuideHtmlPoiOnMyWayActivity;

public class GuideBrowserOnMyWayListActivity extends AbstractGuideBrowserListActivity implements BrowserCallbacks{

	@Override
	public final void handleBack() {		
		// The selection pref is removed before isSaveDisabled is set, so onPause cannot store it
		// again.
		appSettings.removePref(getSelectionKey());
		isSaveDisabled=true;
		if (isSearchOpen)
			resetSearch(true);
		else {
			this.appSettings.removePrefs(new String[]{getImageUrl(), getCode()});
			ActivityNavigator.getInstance().openTripByMode(this, true);
		}
	}

	@Override
	public final void navigateTo(int tripSubjectId, int position) {
		ActivityNavigator.getInstance().openEditPoi(tripSubjectId,position, this);
	}

	
	@Override
	protected void onPause() {
		// Only a first visible row above 0 is kept, so a list at the top leaves no pref.
		if (!isSaveDisabled && this.guideList!=null && this.guideList.getFirstVisibleItem()>0)
			appSettings.setIntPref(getSelectionKey(), this.guideList.getFirstVisibleItem());
		
		super.onPause();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	final void bindView(final View v) {
		v.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public final void onClick(View v) {				
				// RESULT_OK is set before the trip opens.
				setResult(Activity.RESULT_OK);
				ActivityNavigator.getInstance().openTripByMode(GuideBrowserOnMyWayListActivity.this, true);
			}
		});
	}

	@Override
	final void bindExtraView(View v) {
		// Forced visible, because this view is the only way into the trip switcher.
		v.setVisibility(View.VISIBLE);
		v.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ActivityNavigator.getInstance().openTripSwitch(GuideBrowserOnMyWayListActivity.this);				
			}
		});
	}

	@Override
	final SectionedCursorAdapter createAdapter() {
		return new OnMyWayListAdapter(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);		
		// super runs first, then the loaders restart only when code 550 came back with RESULT_OK;
		// a cancelled result leaves the list as it is.
		if (requestCode == 550 && resultCode == Activity.RESULT_OK) 
			restartLoaders();					
	}

	@Override
	public final CursorQuery createFilterData() {
		// The query uses currentLocation as it stands when the filter data is created.
		return new TripDatesCursorQuery(this.currentLocation);
	}

	@Override
	protected final void saveState(boolean rd) {
		// true stores whether search is open and its text. false removes those two keys along with
		// the image and code keys.
		if (rd) {
			appSettings.setBoolPref(getSearchOpenKey(), isSearchOpen);
			appSettings.setStringPref(getMessageKey(), searchText);
		}
		else {
			appSettings.removePrefs(getSearchOpenKey(), getMessageKey(), getImageUrl(), getCode());
		}
	}
	
	@Override
	public final void onPoiAction(int position) {
		ActivityNavigator.getInstance().openHtmlPoiActivity(this, GuideHtmlPoiOnMyWayActivity.class);
		// Uses the search field's window token to hide the keyboard.
		if (isSearchOpen)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(R.id.searchEditText).getWindowToken(), 0);
	}

	@Override
	public final void openPoiEditor() {
		ActivityNavigator.showTripFragment(this, subjectType);
	}

}
