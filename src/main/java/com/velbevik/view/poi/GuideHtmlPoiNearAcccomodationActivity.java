/*
 * Point page for nearby accommodation. Back reopens the accommodation map when map mode is on, and
 * otherwise reopens the list at selectedId. The page supplies the last cached location as extra
 * data.
 */
package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;
import com.velbevik.location.LastLocationCache;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.DatedPoiQuery;
import com.velbevik.view.browse.GuideBrowserNearAccomodationListActivity;

public class GuideHtmlPoiNearAcccomodationActivity extends
		AbstractGuideHtmlPoiActivity {

	@Override
	public final void handleBack() {
		super.handleBack();
		if (isMapModeEnabled()) {
			ActivityNavigator.getInstance().openNearAccommodationMap(this);
		} else {
			ActivityNavigator.getInstance().openNearAccommodationList(
					selectedId, this);
		}
	}
	
	@Override
	protected final Class<?> getSubjectClass() {
		return GuideBrowserNearAccomodationListActivity.class;
	};
	
	/**
	 * Supplies the location last held by LastLocationCache as this page's extra data, not a stored
	 * id.
	 */
	@Override
	protected final Object getExtraData() {
		return LastLocationCache.getInstance().getLastLocation();
	}
	
	/**
	 * Built without arguments; no id or location from this page goes into it.
	 */
	@Override
	public final CursorQuery getPoiLoader() {
		return new DatedPoiQuery();
	}
}
