/*
 * Point page for the on-my-way list, with analytics on. Back goes to the on-my-way map in map mode
 * or to the list at selectedId otherwise, and points are loaded by a trip-dates query built with
 * currentLocation.
 */
package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.TripDatesCursorQuery;
import com.velbevik.view.browse.GuideBrowserOnMyWayListActivity;

public class GuideHtmlPoiOnMyWayActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final boolean isAnalyticsEnabled() {
		return true;
	}

	@Override
	public final void handleBack() {
		super.handleBack();
		if (isMapModeEnabled()) {
			ActivityNavigator.getInstance().openOnMyWayMap(this);
		} else {
			ActivityNavigator.getInstance().openOnMyWayList(selectedId, this);
		}
	}

	@Override
	protected final Class<?> getSubjectClass() {
		return GuideBrowserOnMyWayListActivity.class;
	}

	@Override
	public final CursorQuery getPoiLoader() {
		return new TripDatesCursorQuery(currentLocation);
	}
}
