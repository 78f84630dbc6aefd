/*
 * Coupon page opened from a related item. Back relaunches the intent the caller passed under
 * KY_PARENT_INTENT, and the data comes from the id stored under its point-id key.
 */
package com.velbevik.view.poi;

import android.content.Intent;

import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.ItemCursorQuery;

public class GuideHtmlPoiBrowserCouponRelatedActivity extends
GuideHtmlPoiBrowserCouponActivity {

	@Override
	protected final void currentFragment() {
		// If any exception is thrown while reading or starting the parent intent, this screen is
		// still finished.
		try {
			Intent myIntent = getIntent().getParcelableExtra(
					"KY_PARENT_INTENT");
			startActivity(myIntent);
			this.finish();
		} catch (Exception e) {
			this.finish();
		}
	}

	/**
	 * Naming its own class keeps this page's keys apart from the list and map coupon pages.
	 */
	@Override
	protected final Class<?> getContentClass() {
		return GuideHtmlPoiBrowserCouponRelatedActivity.class;
	}
	
	@Override
	public final CursorQuery createDataSource() {
		return new ItemCursorQuery(appSettings.getIntOrZero(this.getPoiIdKey()));
	}
	
}
