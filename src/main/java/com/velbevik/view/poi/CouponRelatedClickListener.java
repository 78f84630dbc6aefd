/*
 * Handles a tap on a related-point row. It writes the navigation state read by the coupon related
 * browser activity, then opens that activity with the current activity's intent. Most preference
 * keys are scoped to the target class name and the current session key, for example
 * "CURRENT_POSITION_POI_" + class name + "_" + session key.
 */
package com.velbevik.view.poi;

import android.view.View;

import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.PageInfo;

final class CouponRelatedClickListener implements View.OnClickListener {
    final CouponRelatedPoiAdapter adapter;
    final CouponRelatedViewHolder holder;

    CouponRelatedClickListener(CouponRelatedPoiAdapter couponRelatedPoiAdapter, CouponRelatedViewHolder couponRelatedViewHolder) {
        super();
        adapter = couponRelatedPoiAdapter;
        holder = couponRelatedViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // The hosting activity must implement PageInfo, or this cast throws.
        PageInfo pageInfo = (PageInfo)adapter.owner.getActivity();
        String name = GuideHtmlPoiBrowserCouponRelatedActivity.class.getName();
        AppPreferences settings = adapter.owner.settings;
        // ensureSession runs before each getSessionKey call, so every scoped key is built from an
        // existing session.
        SessionUtils.ensureSession(adapter.owner.getAppContext());
        settings.setBoolPref("KY_HAS_VIEW_PAGER_" + name + "_" + SessionUtils.getSessionKey(), true);
        // This flag's key is the page subtitle plus the class name, with no session part.
        adapter.owner.settings.setBoolPref(pageInfo.getSubtitle() + name, false);
        settings = adapter.owner.settings;
        SessionUtils.ensureSession(adapter.owner.getAppContext());
        settings.setIntPref("id_poi_key_of_br_" + name + "_" + SessionUtils.getSessionKey(), adapter.owner.poi.poiId);
        settings = adapter.owner.settings;
        SessionUtils.ensureSession(adapter.owner.getAppContext());
        // holder.position is read at click time, so a recycled row reports the position it
        // currently shows.
        settings.setIntPref("CURRENT_POSITION_POI_" + name + "_" + SessionUtils.getSessionKey(), holder.position);
        settings = adapter.owner.settings;
        SessionUtils.ensureSession(adapter.owner.getAppContext());
        settings.setIntPref("KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getSessionKey(), adapter.owner.poi.subjectId);
        // The server id key is the only id key here without the session part.
        adapter.owner.settings.setLongPref("ID_SHARE_POI" + name, adapter.owner.poi.serverId);
        ActivityNavigator.getInstance().openPoiRelatedBrowser(adapter.owner.getActivity(), adapter.owner.getActivity().getIntent());
    }
}
