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
        adapter.travel.settings.putBoolean(pageinfo.getLink() + name, true);
        adapter.travel.settings.putBoolean(pageinfo.getSubtitle() + name, false);
        adapter.travel.settings.putInt(pageinfo.getPoiIdKey() + name, holder.poiId);
        adapter.travel.settings.putInt(pageinfo.getType() + name, holder.position);
        adapter.travel.settings.putBoolean("KY_IS_DETAIL_VIEW_OPEN", true);
        adapter.travel.settings.putInt("ID_SHARE_POI" + name, holder.extraId);
        ActivityNavigator.getInstance().openHtmlPoiActivity(adapter.travel.getActivity(), GuideHtmlUserPoiRelatedFromTripActivity.class);
    }
}
