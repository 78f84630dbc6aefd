/*
 * Coupon-browser version of the HTML point page. It builds the preference keys its parent uses to
 * store screen state, and it picks the list's data source. Every key here joins a prefix, the name
 * of the class from getContentClass and the current session id, so a subclass that overrides
 * getContentClass gets its own set of keys without redefining them. Keys tied to a selection also
 * include itemId, and they become an empty string when itemId is -1. Going back runs the parent's
 * back handling and then currentFragment, which subclasses override to choose the screen to return
 * to.
 */
package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.ListCursorQuery;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.browse.GuideBrowserCouponListActivity;

public class GuideHtmlPoiBrowserCouponActivity extends
		AbstractGuideHtmlPoiCouponActivity {

	/**
	 * Reopens the coupon list for itemId; subclasses override this to return somewhere else after
	 * back.
	 */
	protected void currentFragment() {
		ActivityNavigator.getInstance().openCouponList(this,
				itemId, null);
	}

	/**
	 * Its name is built into every key below, so returning a different class gives a separate set
	 * of stored state in the same session.
	 */
	@Override
	protected Class<?> getContentClass() {
		return GuideBrowserCouponListActivity.class;
	}

	/**
	 * Final, so subclasses change the return target only through currentFragment, and the parent's
	 * back handling always runs first.
	 */
	@Override
	public final void handleBack() {
		super.handleBack();
		currentFragment();
	}

	@Override
	public final String getSubjectKey() {
		return "KY_CURRENT_SUBJECT_" + getContentClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId(); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	public final String getSearchOpenKey() {
		return "is_search_open" + getContentClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	}

	@Override
	public final String getMessageKey() {
		return "mess" + getContentClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	}

	/**
	 * For itemId 7 this gives the prefix, the class name, 7 and the session id joined by
	 * underscores; for -1 it gives an empty string, and the next five keys use the same check.
	 */
	@Override
	public final String getStartDateKey() {
		return itemId == -1 ? ""
				: "optComp_new_startdate_" + getContentClass().getName() + "_" + itemId + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	};

	@Override
	public final String getEndDateKey() {
		return itemId == -1 ? ""
				: "optComp_new_enddate_" + getContentClass().getName() + "_" + itemId + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	};

	@Override
	public final String getName2() {
		return itemId == -1 ? ""
				: "optComp_new_" + getContentClass().getName() + "_" + itemId + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	};

	@Override
	public final String getImageUrl() {
		return itemId == -1 ? ""
				: "current_category_key_" + getContentClass().getName() + "_"
						+ itemId + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	}

	@Override
	public final String getCode() {
		return itemId == -1 ? ""
				: "current_municipality_key_" + getContentClass().getName()
						+ "_" + itemId + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	}

	@Override
	public final String getSelectionKey() {
		return itemId == -1 ? ""
				: "current_selection_" + getContentClass().getName() + "_"
						+ itemId + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	}

	/**
	 * Unlike the other keys this one is not final, and the map subclass redefines it.
	 */
	@Override
	public String getPoiIdKey() {
		return "id_poi_key_of_br_" + getContentClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	@Override
	public final String getType() {
		return "CURRENT_POSITION_POI_" + getContentClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId(); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Plain list source; the map and related subclasses replace it with sources built from the id
	 * stored under getPoiIdKey.
	 */
	@Override
	public CursorQuery createDataSource() {
		return new ListCursorQuery();
	}
}
