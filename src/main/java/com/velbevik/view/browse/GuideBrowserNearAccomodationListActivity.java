/*
 * Lists accommodations near a point, using a dated POI query and the last cached location as the
 * empty state. On resume it scrolls back to the saved position if that row exists. checkServices
 * also loads the map position from the DAO. The row view returns RESULT_OK and opens the trip, the
 * extra view opens the nearby-accommodation map, and back clears every stored list key before
 * returning to the trip.
 */
package com.velbevik.view.browse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.location.LastLocationCache;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.DatedPoiQuery;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;
import com.velbevik.view.poi.GuideHtmlPoiNearAcccomodationActivity;

import org.mapsforge.a.a.a_2;

public class GuideBrowserNearAccomodationListActivity extends AbstractGuideBrowserListActivity{
	a_2 mapView;
	
	protected void onDestroy() {
		super.onDestroy();
		mapView = null;				
	}

	@Override
	protected void onResume() {
		// The default is 0. A saved pos of 7 scrolls only when the adapter holds at least 8 items,
		// which keeps the scroll in range after the data has shrunk.
		int pos= this.appSettings.getIntPref(getSelectionKey(), 0);
		if( pos>=0 && this.guideList.getAdapter()!=null && this.guideList.getAdapter().getItemCount()> pos) {
			// Scrolling and the refresh run before super.onResume.
			this.guideList.scrollToPositionSafely(pos);					
			this.guideList.getAdapter().notifyDataSetChanged();
		}
		super.onResume();
	}
	
	protected final void checkServices(Bundle ss) {		
		super.checkServices(ss);
		// The map position is read after the base service checks have run.
		this.mapView = guideDao.getMapPosition();
	}

	@Override
	final void bindView(final View v) {
		v.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public final void onClick(View v) {				
				// RESULT_OK is set before navigating, so a caller waiting for a result gets
				// success.
				setResult(Activity.RESULT_OK);
				ActivityNavigator.getInstance().openTripByMode(GuideBrowserNearAccomodationListActivity.this, true);
			}
		});
	}
	
	@Override
	final void bindExtraView(View v) {
		v.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public final void onClick(View v) {
				ActivityNavigator.getInstance().openNearAccommodationMap(GuideBrowserNearAccomodationListActivity.this);
			}
		});
	}

	@Override
	public final boolean isSortable() {
		return false;
	}


	@Override
	public final void handleBack() {
		// Set first, so saving is already off before any later pause.
		isSaveDisabled=true;
		if (isSearchOpen)
			resetSearch(true);
		else {
			// This clears nine keys, including selection, search-open and message, so the next
			// visit starts fresh with no search.
			this.appSettings.removePrefs(
					new String[] {getSubtitle(), getPoiIdKey(),getType(), getSelectionKey(), getImageUrl(), getMessageKey(), this.getSearchOpenKey(), getName2(), getCode()});
			ActivityNavigator.getInstance().openTripByMode(this, true);	
		}

	}

	@Override
	final SectionedCursorAdapter createAdapter() {
		return new NearAccomodationAdapter(this);
	}

	@Override
	public final CursorQuery createFilterData() {
		return new DatedPoiQuery();
	}

	@Override
	protected final Object getEmptyState() {
		return LastLocationCache.getInstance().getLastLocation();
	}

	@Override
	public final void openPoiEditor() {
		ActivityNavigator.showTripFragment(this, subjectType);
	}

	@Override
	public final void onPoiAction(int position) {
		ActivityNavigator.getInstance().openHtmlPoiActivity(this, GuideHtmlPoiNearAcccomodationActivity.class);
		// The keyboard is hidden only while search is open.
		if (isSearchOpen)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(R.id.searchEditText).getWindowToken(), 0);
	}
}
