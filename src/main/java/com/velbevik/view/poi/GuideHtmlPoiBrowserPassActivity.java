/*
 * Point page for a pass. Back relaunches the intent stored under KY_PARENT_INTENT, and the tour
 * cursor is built from the id saved under the point-id key.
 */
package com.velbevik.view.poi;

import android.content.Intent;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.TourCursor;

public class GuideHtmlPoiBrowserPassActivity extends
		AbstractGuideHtmlPoiActivity {

	@Override
	public final void handleBack() {
		super.handleBack();
		// If the parent intent can't be read or started, the guide opens instead, and finish is
		// not called on that path.
		try {
			Intent myIntent = getIntent().getParcelableExtra("KY_PARENT_INTENT");
			startActivity(myIntent);
			this.finish();
		} catch (Exception e) {
			ActivityNavigator.getInstance().openGuide(this);
		}
	}

	/**
	 * Naming its own class keeps this page's state apart from the list it was opened from.
	 */
	@Override
	protected final Class<?> getSubjectClass() {
		return GuideHtmlPoiBrowserPassActivity.class;
	}

	@Override
	public final CursorQuery getPoiLoader() {
		return new TourCursor(appSettings.getIntOrZero(getPoiIdKey()));
	}
}
