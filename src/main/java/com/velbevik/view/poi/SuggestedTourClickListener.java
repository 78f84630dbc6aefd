/*
 * Handles a tap on a suggested-tour row. It stores the navigation state for the suggested tour
 * activity in preferences, then opens that activity with the current intent as parent. All five
 * keys share the suffix "_" + class name + "_" + session key.
 */
package com.velbevik.view.poi;

import android.view.View;

import com.velbevik.ActivityNavigator;
import com.velbevik.util.SessionUtils;

final class SuggestedTourClickListener implements View.OnClickListener {
    final SuggestedTourPoiAdapter adapter;
    final SuggestedTourViewHolder holder;

    SuggestedTourClickListener(SuggestedTourPoiAdapter suggestedTourPoiAdapter, SuggestedTourViewHolder suggestedTourViewHolder) {
        super();
        adapter = suggestedTourPoiAdapter;
        holder = suggestedTourViewHolder;
    }

    @Override
    public final void onClick(View view) {
        String name = GuideHtmlPoiSuggestedTourActivity.class.getName();
        // ensureSession runs before the suffix is built, and the suffix is computed once for all
        // keys.
        SessionUtils.ensureSession(adapter.owner.getAppContext());
        String suffix = "_" + name + "_" + SessionUtils.getSessionKey();
        adapter.owner.settings.setBoolPref("KY_HAS_VIEW_PAGER" + suffix, true);
        // The view pager flag is stored as true and map mode as false.
        adapter.owner.settings.setBoolPref("KY_MAP_MODE" + suffix, false);
        adapter.owner.settings.setIntPref("id_poi_key_of_br" + suffix, adapter.owner.poi.poiId);
        // The row position is read from the holder at click time, so recycled rows report what
        // they currently show.
        adapter.owner.settings.setIntPref("CURRENT_POSITION_POI" + suffix, holder.position);
        adapter.owner.settings.setIntPref("KY_CURRENT_SUBJECT" + suffix, adapter.owner.poi.subjectId);
        ActivityNavigator.getInstance().openHtmlPoiActivityWithParent(adapter.owner.getActivity(), GuideHtmlPoiSuggestedTourActivity.class, adapter.owner.getActivity().getIntent());
    }
}
