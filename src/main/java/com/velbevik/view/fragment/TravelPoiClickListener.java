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
        adapter.travel.prefs.putBoolean(pageinfo.getLink() + name, true);
        adapter.travel.prefs.putBoolean(pageinfo.getSubtitle() + name, false);
        adapter.travel.prefs.putInt(pageinfo.getId() + name, holder.poiId);
        adapter.travel.prefs.putInt(pageinfo.getType() + name, holder.position);
        adapter.travel.prefs.putBoolean("KY_IS_DETAIL_VIEW_OPEN", true);
        adapter.travel.prefs.putInt("ID_SHARE_POI" + name, holder.extraId);
        ActivityNavigator.getInstance().openHtmlPoiActivity(adapter.travel.getActivity(), GuideHtmlUserPoiRelatedFromTripActivity.class);
    }
}
