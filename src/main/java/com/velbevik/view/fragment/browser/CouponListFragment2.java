/*
 * The coupon-list form of the browser fragment. It supplies a CouponListAdapter, a ListCursorQuery
 * and the preference keys that the base fragment reads and writes. Most keys join a fixed prefix
 * with the coupon list activity's class name, the subjectId and the current session id, so saved
 * state is kept apart per session. The subject-based keys give an empty string when subjectId is
 * -1. onPause stores the first visible row under the selection key, and onBackPressed2 removes
 * that key and sets skipSaveSelection so the following pause cannot write it back.
 */
package com.velbevik.view.fragment.browser;

import android.content.Context;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.ListCursorQuery;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.browse.GuideBrowserCouponListActivity;
import com.velbevik.view.fragment.BrowserCallbacks;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;

public final class CouponListFragment2 extends CouponListFragment implements BrowserCallbacks {

    @Override
    public final void onPause() {
        // No list means there is no position to save, so only the base pause runs.
        if (list == null) {
            super.onPause();
            return;
        }
        // Only positions above 0 are written. When the top row is 0, the stored value is left as
        // it was.
        if (!skipSaveSelection && list.getFirstVisibleItem() > 0) {
            settings.setIntPref(getCurrentSelectionKey(), list.getFirstVisibleItem());
        }
        super.onPause();
    }

    @Override
    public final String getScopeName() {
        return GuideBrowserCouponListActivity.class.getName();
    }

    @Override
    final SectionedCursorAdapter createAdapter() {
        return new CouponListAdapter(this);
    }

    @Override
    final void showError() {
        // An error sends the user to the POI coupon browser instead of showing a message.
        ActivityNavigator.getInstance().openPoiCouponBrowser((Context) getActivity());
    }

    @Override
    public final boolean usesDates() {
        return false;
    }

    @Override
    public final String getSubjectKey() {
        // ensureSession runs first so getSessionId belongs to a live session. For example, a
        // session id S gives "KY_CURRENT_SUBJECT_<activity class>_S".
        SessionUtils.ensureSession(getHostContext());
        return "KY_CURRENT_SUBJECT_" + GuideBrowserCouponListActivity.class.getName() + "_" + SessionUtils.getSessionId();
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
        // For example, subjectId 7 gives "optComp_new_startdate_7". A subjectId of -1 gives an
        // empty key.
        return subjectId == -1 ? "" : "optComp_new_startdate_" + subjectId;
    }

    @Override
    public final String getEndDateKey() {
        return subjectId == -1 ? "" : "optComp_new_enddate_" + subjectId;
    }

    @Override
    public final String getName2() {
        if (subjectId == -1) {
            return "";
        }
        SessionUtils.ensureSession(getHostContext());
        // For example, subjectId 12 with session S gives "optComp_new_12_S". This string is passed
        // to category resolution in GuideLoadTask.
        return "optComp_new_" + subjectId + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final String getImageUrl() {
        if (subjectId == -1) {
            return "";
        }
        SessionUtils.ensureSession(getHostContext());
        // Builds the per-subject, per-session category key. It has the same shape as getCode but a
        // different prefix.
        return "current_category_key_" + GuideBrowserCouponListActivity.class.getName() + "_" + subjectId + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final String getCode() {
        if (subjectId == -1) {
            return "";
        }
        SessionUtils.ensureSession(getHostContext());
        return "current_municipality_key_" + GuideBrowserCouponListActivity.class.getName() + "_" + subjectId + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final String getCurrentSelectionKey() {
        if (subjectId == -1) {
            return "";
        }
        SessionUtils.ensureSession(getHostContext());
        // This key holds the saved list position that onPause writes and onBackPressed2 removes.
        return "current_selection_" + subjectId + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final String getPoiIdKey() {
        SessionUtils.ensureSession(getHostContext());
        return "id_poi_key_of_br_" + GuideBrowserCouponListActivity.class.getName() + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final String getType() {
        SessionUtils.ensureSession(getHostContext());
        return "CURRENT_POSITION_POI_" + GuideBrowserCouponListActivity.class.getName() + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final CursorQuery createCouponModel() {
        return new ListCursorQuery();
    }

    @Override
    public final void onSelectionMade(final int id, final int position) {
        ActivityNavigator.getInstance();
        // Opens the editing screen with the chosen row's id and its list position.
        ActivityNavigator.openEditPoi(id, position, getActivity());
    }

    @Override
    public final boolean onBackPressed2() {
        persistSearchState(false);
        // The flag is set before the saved position is removed, so the onPause that follows
        // leaving the screen does not store it again.
        skipSaveSelection = true;
        settings.removePref(getCurrentSelectionKey());
        persistSearchState(false);
        // Going back opens the guide screen. Returning true tells the caller the back press was
        // handled.
        ActivityNavigator.getInstance().openGuide((Context) getActivity());
        return true;
    }

    @Override
    public final boolean onBackPressed() {
        // Plain back presses are not handled here; the handling lives in onBackPressed2.
        return false;
    }
}
