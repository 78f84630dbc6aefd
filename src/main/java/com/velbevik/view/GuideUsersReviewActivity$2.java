/*
 * Click listener for the skip-line button that opens the HTML POI browser with preferences
 * prepared for it. It makes sure a session exists, builds a key suffix from the browser class name
 * and the session id, and writes the view-pager flag, the POI id and a start position of 0 under
 * suffixed keys. The current intent is then passed on as the parent.
 */
package com.velbevik.view;

import android.view.View;

import com.velbevik.ActivityNavigator;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.poi.GuideHtmlPoiBrowserPassActivity;

final class GuideUsersReviewActivity$2 implements View.OnClickListener
{
    final GuideUsersReviewActivity activity;

    public final void onClick(View view)
    {
        String name = GuideHtmlPoiBrowserPassActivity.class.getName();
        // Runs before getSessionId so the suffix carries a session id.
        SessionUtils.ensureSession(activity.getApplicationContext());
        // For example, with session id 42 the suffix is "_" + the class name + "_42".
        String guid = (new StringBuilder()).append("_").append(name).append("_").append(SessionUtils.getSessionId()).toString();
        activity.appSettings.setBoolPref((new StringBuilder()).append("KY_HAS_VIEW_PAGER").append(guid).toString(), Boolean.valueOf(true));
        activity.appSettings.setBoolPref((new StringBuilder()).append("id_poi_key_of_br").append(guid).toString(), Boolean.valueOf(false));
        activity.appSettings.setIntPref((new StringBuilder()).append("id_poi_key_of_br").append(guid).toString(), activity.poiId);
        activity.appSettings.setIntPref((new StringBuilder()).append("CURRENT_POSITION_POI").append(guid).toString(), 0);
        ActivityNavigator.getInstance().openHtmlPoiActivityWithParent(activity, GuideHtmlPoiBrowserPassActivity.class, activity.getIntent());
    }

    GuideUsersReviewActivity$2(GuideUsersReviewActivity guideusersreviewactivity)
    {
        activity = guideusersreviewactivity;
    }
}
