/*
 * Handles a tap on a travel POI row. It writes the row's POI id, position and share id into
 * preference keys, each built from a value of the host activity's PageInfo plus the
 * GuideHtmlPoiTripActivity class name. It then opens GuideHtmlUserPoiRelatedFromTripActivity.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.ActivityNavigator;
import com.velbevik.view.PageInfo;
import com.velbevik.view.poi.GuideHtmlPoiTripActivity;
import com.velbevik.view.poi.GuideHtmlUserPoiRelatedFromTripActivity;
import com.velbevik.view.poi.PoiRowHolder;

final class TravelPoiClickListener
    implements android.view.View.OnClickListener
{
    final TravelPoiCursorAdapter adapter;
    final PoiRowHolder holder;

    TravelPoiClickListener(TravelPoiCursorAdapter travelpoicursoradapter, PoiRowHolder poirowholder)
    {
        adapter = travelpoicursoradapter;
        holder = poirowholder;
    }

    @Override
    public final void onClick(View view)
    {
        PageInfo pageinfo = (PageInfo)adapter.travel.getActivity();
        String name = GuideHtmlPoiTripActivity.class.getName();
        // Each key joins a PageInfo value with the class name, for example getType() + name, so
        // the opened activity can read the values back. All keys are written before the navigation
        // call.
        adapter.travel.settings.setBoolPref(pageinfo.getLink() + name, true);
        adapter.travel.settings.setBoolPref(pageinfo.getSubtitle() + name, false);
        adapter.travel.settings.setIntPref(pageinfo.getPoiIdKey() + name, holder.poiId);
        adapter.travel.settings.setIntPref(pageinfo.getType() + name, holder.position);
        adapter.travel.settings.setBoolPref("KY_IS_DETAIL_VIEW_OPEN", true);
        adapter.travel.settings.setIntPref("ID_SHARE_POI" + name, holder.extraId);
        ActivityNavigator.getInstance().openHtmlPoiActivity(adapter.travel.getActivity(), GuideHtmlUserPoiRelatedFromTripActivity.class);
    }
}
