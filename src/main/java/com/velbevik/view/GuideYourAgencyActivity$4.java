/*
 * Website button handler. A non-null, non-empty agency website is passed unchanged to the
 * activity's confirmBrowserOpen. Any exception raised on the way is logged through AppUtils
 * instead of reaching the click dispatcher.
 */
package com.velbevik.view;

import android.net.Uri;
import android.view.View;

import com.velbevik.model.AgencyInfo;
import com.velbevik.util.AppUtils;

final class GuideYourAgencyActivity$4 implements View.OnClickListener
{
    final GuideYourAgencyActivity activity;
    final AgencyInfo agency;

    GuideYourAgencyActivity$4(GuideYourAgencyActivity activity, AgencyInfo agency)
    {
        this.activity = activity;
        this.agency = agency;
    }
    
    @Override
    public final void onClick(final View v)
    {
        try
        {
            // Open a browser for the user
            if (agency.website != null && agency.website.length() > 0)
            {
                if (agency.website != null && Uri.parse(agency.website) != null)
                {
                    activity.confirmBrowserOpen(agency.website);
                }   
            }
        }
        catch (Exception e)
        {
            AppUtils.logException(e, false);
        }
    }
}
