/*
 * Point page reached from the extended search list. Back reopens that search, which is also the
 * subject class, and the source is built from currentLocation on each call.
 */
package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.LocationCursorSource;
import com.velbevik.view.MoreSearchPoiListActivity;

public class GuideHtmlPoiSearchActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final void handleBack() {
		super.handleBack();
		ActivityNavigator.getInstance().openMoreSearchPoi(this);
	}

	@Override
	protected final Class<?> getSubjectClass() {
		return MoreSearchPoiListActivity.class;
	}

	@Override
	public final CursorQuery getPoiLoader() {
		return new LocationCursorSource(currentLocation);
	}

}
