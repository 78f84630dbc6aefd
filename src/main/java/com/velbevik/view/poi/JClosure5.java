/*
 * On click, stores four session-scoped preferences for the HTML POI browser activity, then opens
 * that activity with the current activity's intent as parent. Each key joins a fixed name, the
 * activity class name and the session suffix.
 */
package com.velbevik.view.poi;

import android.view.View;

import com.velbevik.ActivityNavigator;
import com.velbevik.util.SessionUtils;

final class JClosure5
  implements View.OnClickListener
{
  final PoiDetailFragment fragment;

  JClosure5(PoiDetailFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view)
  {
    String name = GuideHtmlPoiBrowserPassActivity.class.getName();
    // Runs before getKeySuffix so that a session exists when the suffix is read.
    SessionUtils.ensureSession(this.fragment.getAppContext());
    String suffix = "_" + name + "_" + SessionUtils.getKeySuffix();
    this.fragment.settings.setBoolPref("KY_HAS_VIEW_PAGER" + suffix, true);
    this.fragment.settings.setBoolPref("KY_MAP_MODE" + suffix, false);
    this.fragment.settings.setIntPref("id_poi_key_of_br" + suffix, this.fragment.poi.poiId);
    this.fragment.settings.setIntPref("CURRENT_POSITION_POI" + suffix, 0);
    ActivityNavigator.getInstance().openHtmlPoiActivityWithParent(this.fragment.getActivity(), GuideHtmlPoiBrowserPassActivity.class, this.fragment.getActivity().getIntent());
  }
}
