/*
 * Coupon variant of the guide browser list. It saves the first visible row on pause, builds its
 * coupon adapter and list query, and opens the details, POI editing and guide screens through
 * ActivityNavigator. Most preference keys combine a fixed prefix, the class name and/or subjectId,
 * and the current session id, so stored state is kept per subject and per session. Keys that
 * depend on subjectId are empty when it is -1.
 */
package com.velbevik.view.browse;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.ListCursorQuery;
import com.velbevik.storage.CursorQuery;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.fragment.BrowserCallbacks;

public class GuideBrowserCouponListActivity extends AbstractGuideBrowserCouponListActivity implements BrowserCallbacks {

	@Override
	public final boolean isAnalyticsEnabled() {
		return true;
	}

	@Override
	protected void onPause() {
		if (listView == null) {
			super.onPause();
		} else {
			// The row is not saved once handleBack has set paused, and a list at position 0 is not
			// saved.
			if (!paused && listView != null && listView.getFirstVisiblePosition() > 0) {
				appSettings.setIntPref(getSelectionKey(), listView.getFirstVisiblePosition());
			}

			super.onPause();
		}
	}

	@Override
	final CursorAdapter createAdapter() {
		return new CouponListAdapter(this);
	}

	@Override
	final void openDetails() {
		ActivityNavigator.getInstance().openPoiCouponBrowser((Context) this);
	}

	@Override
	public final boolean isDateFilterEnabled() {
		return false;
	}

	@Override
	public final String getCurrentSubjectKey() {
		String className = getClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		// For example, class name X in session s gives KY_CURRENT_SUBJECT_X_s.
		return "KY_CURRENT_SUBJECT_" + className + "_" + SessionUtils.getSessionId();
	}

	@Override
	public final String getSearchOpenKey() {
		return "is_search_open";
	}

	@Override
	public final String getMessageKey() {
		return "mess";
	}

	@Override
	public final String getStartDateKey() {
		// With subjectId 12 this gives optComp_new_startdate_12; with -1 the key is empty.
		return subjectId == -1 ? "" : "optComp_new_startdate_" + subjectId;
	}

	@Override
	public final String getEndDateKey() {
		return subjectId == -1 ? "" : "optComp_new_enddate_" + subjectId;
	}

	@Override
	public final String getName2() {
		String key;
		if (subjectId == -1) {
			key = "";
		} else {
			int id = subjectId;
			SessionUtils.ensureSession(getApplicationContext());
			// For example, subject 12 in session s gives optComp_new_12_s.
			key = "optComp_new_" + id + "_" + SessionUtils.getSessionId();
		}
		return key;
	}

	@Override
	public final String getImageUrl() {
		String key;
		if (subjectId == -1) {
			key = "";
		} else {
			String className = getClass().getName();
			int id = subjectId;
			SessionUtils.ensureSession(getApplicationContext());
			key = "current_category_key_" + className + "_" + id + "_" + SessionUtils.getSessionId();
		}
		return key;
	}

	@Override
	public final String getCode() {
		String key;
		if (subjectId == -1) {
			key = "";
		} else {
			String className = getClass().getName();
			int id = subjectId;
			SessionUtils.ensureSession(getApplicationContext());
			key = "current_municipality_key_" + className + "_" + id + "_" + SessionUtils.getSessionId();
		}
		return key;
	}

	@Override
	public final String getSelectionKey() {
		String key;
		if (subjectId == -1) {
			key = "";
		} else {
			int id = subjectId;
			SessionUtils.ensureSession(getApplicationContext());
			// Unlike the category and municipality keys, this key leaves out the class name.
			key = "current_selection_" + id + "_" + SessionUtils.getSessionId();
		}
		return key;
	}

	@Override
	public final String getPoiIdKey() {
		String className = getClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "id_poi_key_of_br_" + className + "_" + SessionUtils.getSessionId();
	}

	@Override
	public final String getType() {
		String className = getClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "CURRENT_POSITION_POI_" + className + "_" + SessionUtils.getSessionId();
	}

	@Override
	public final CursorQuery createCouponQuery() {
		return new ListCursorQuery();
	}

	@Override
	public final void navigateTo(int poiId, int type) {
		ActivityNavigator.getInstance();
		ActivityNavigator.openEditPoi(poiId, type, this);
	}

	@Override
	public final void handleBack() {
		// Saves state, clears the saved row and sets paused so the following onPause does not save
		// the row again, then opens the guide screen.
		saveState(false);
		appSettings.removePref(getSelectionKey());
		paused = true;
		appSettings.removePref(getSelectionKey());
		saveState(false);
		ActivityNavigator.getInstance().openGuide((Context) this);
	}
}
