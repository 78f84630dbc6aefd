/*
 * Lists pass-tour entries using its own adapter and a plain query, with sorting off and both row
 * views hidden. loadPreferences reads the stored currency to build a price formatter and notes
 * whether the session city is Budapest or Prague. onPause saves the first visible row unless
 * saving has been disabled. handleBack disables that save and clears the pref, then either closes
 * search or returns to the guide list at the subject saved for the current city. Item taps open
 * the HTML POI screen and hide the keyboard if search is open.
 */
package com.velbevik.view.browse;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.app.AppState;
import com.velbevik.model.Currency2;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.SimpleCursorQuery;
import com.velbevik.time.BrowserMode;
import com.velbevik.time.BrowserMode2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;
import com.velbevik.view.fragment.BrowserCallbacks;
import com.velbevik.view.poi.GuideHtmlPoiBrowserListPassTourActivity;

import java.text.NumberFormat;

public class GuideBrowserListPassTourActivity extends AbstractGuideBrowserListActivity implements BrowserCallbacks{
	
	NumberFormat priceFormat;
	Currency2 tourRecord;

	Currency2 tourInfo;

	boolean isSpecialCity;

	@Override
	public final void onHandlerMessage(int what, String message) {
		// The base class handles the message first; only code 45 then opens the trip.
		super.onHandlerMessage(what, message);
		if (what == 45)
			ActivityNavigator.getInstance().openTripByMode(this, true);
	}

	protected void onDestroy() {
		super.onDestroy();
		tourRecord = null;
		tourInfo=null;
		priceFormat=null;
	}

	@Override
	protected void onPause() {
		// Only a position above 0 is stored. After handleBack sets isSaveDisabled, a later pause
		// cannot write back the selection key it just removed.
		if (!isSaveDisabled && this.guideList!=null && this.guideList.getFirstVisibleItem()>0)
			appSettings.setIntPref(getSelectionKey(), this.guideList.getFirstVisibleItem());
		
		super.onPause();
	}

	@Override
	public final boolean isSortable() {
		return false;
	}

	@Override
	public final boolean isAnalyticsEnabled() {
		return true;
	}

	@Override
	final void bindView(View v) {
		// INVISIBLE keeps the row view's space in the layout, while bindExtraView uses GONE to
		// drop its space.
		v.setVisibility(View.INVISIBLE);
	}
	
	@Override
	final void bindExtraView(View v) {
		v.setVisibility(View.GONE);
	}

	@Override
	final SectionedCursorAdapter createAdapter() {
		return new PassTourAdapter(this);
	}

	@Override
	public final void handleBack() {
		saveState(false);
		// The pref is removed before isSaveDisabled is set, so the next visit starts at the top.
		this.appSettings.removePref(getSelectionKey());
		isSaveDisabled=true;
		if (isSearchOpen)
			resetSearch(true);
		else {
			this.appSettings.removePrefs(new String[]{getImageUrl(), getCode()});
			// The session is ensured before getCityName is read, so the key below is built from
			// the current city.
			SessionUtils.ensureSession(this.getApplicationContext());
			// The key is made from KY_CURRENT_SUBJECT_, the GUIDE mode, the guide list class name
			// and the city, so each city reopens at its own saved subject.
			ActivityNavigator.getInstance().openBrowserList(this, true, BrowserMode.GUIDE, this.appSettings.getIntOrZero("KY_CURRENT_SUBJECT_" + BrowserMode.GUIDE.toString() + "_" + GuideBrowserListActivity.class.getName()  + "_" + SessionUtils.getCityName()), -1);
		}
	}

	@Override
	public final void loadPreferences() {
		super.loadPreferences();
		tourRecord =AppPreferences.getCurrency(getGuideDao());
		// The price formatter is built only when a currency is stored; otherwise priceFormat is
		// left as it was.
		if(tourRecord!=null)
			priceFormat = GuideUtils.getCurrencyFormat(tourRecord.code, getApplicationContext());
		this.tourInfo=guideDao.getCurrency();
		SessionUtils.ensureSession(getApplicationContext());
		String city = SessionUtils.getCityName();
		// The constant is compared first and case is ignored, so a null city gives false and
		// "PRAGUE" gives true.
		isSpecialCity = "budapest".equalsIgnoreCase(city) || "prague".equalsIgnoreCase(city);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 550 restarts the loaders and then still reaches super. Code 249 opens the trip
		// journal and returns without calling super.
		if (requestCode == 550)			
			restartLoaders();		
		else if(requestCode == 249) {
			ActivityNavigator.getInstance().openTripJournal(this, true);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);		
	}

	@Override
	public final CursorQuery createFilterData() {
		return new SimpleCursorQuery();
	}


	@Override
	public final void openPoiEditor() {
	}

	@Override
	final void onPoiAction(int position) {
		ActivityNavigator.getInstance();
		// The browser mode is stored before the POI screen is opened.
		AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER;
		ActivityNavigator.getInstance().openHtmlPoiActivity(this, GuideHtmlPoiBrowserListPassTourActivity.class);
		// The keyboard is hidden through the search field's window token, and only while search is
		// open.
		if (isSearchOpen)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(R.id.searchEditText).getWindowToken(), 0);
	}

	@Override
	public final void navigateTo(int tripSubjectId, int position) {
        ActivityNavigator.getInstance().openEditPoi(tripSubjectId,position, this);
	}
}
