/*
 * Facebook button handler. A non-null, non-empty facebookPage is passed to the activity's
 * confirmBrowserOpen, and any exception on that path is logged through AppUtils rather than
 * thrown.
 */
package com.velbevik.view;

import android.net.Uri;
import android.view.View;

import com.velbevik.model.AgencyInfo;
import com.velbevik.util.AppUtils;

final class GuideYourAgencyActivity$6 implements View.OnClickListener
{
    final GuideYourAgencyActivity activity;
    final AgencyInfo agency;

    GuideYourAgencyActivity$6(GuideYourAgencyActivity activity, AgencyInfo agency)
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
            if (agency.facebookPage != null && agency.facebookPage.length() > 0)
            {
                if (agency.facebookPage != null && Uri.parse(agency.facebookPage) != null)
                {
                    activity.confirmBrowserOpen(agency.facebookPage);
                }
            }
        }
        catch (Exception e)
        {
            AppUtils.logException(e, false);
        }
    }
}
