/*
 * Twitter button handler. When AppUtils reports the agency's twitterPage as non-empty, the page is
 * handed to the activity's confirmBrowserOpen. Exceptions are logged rather than propagated.
 */
package com.velbevik.view;

import android.net.Uri;
import android.view.View;

import com.velbevik.model.AgencyInfo;
import com.velbevik.util.AppUtils;

final class GuideYourAgencyActivity$5 implements View.OnClickListener
{
    final GuideYourAgencyActivity activity;
    final AgencyInfo agency;

    GuideYourAgencyActivity$5(GuideYourAgencyActivity activity, AgencyInfo agency)
    {
        this.activity = activity;
        this.agency = agency;
    }

    @Override
    public final void onClick(final View v)
    {
        try
        {
            if (!AppUtils.isEmptyString(agency.twitterPage))
            {
                if (agency.twitterPage != null && Uri.parse(agency.twitterPage) != null)
                {
                    activity.confirmBrowserOpen(agency.twitterPage);
                }   
            }
        }
        catch (Exception e)
        {
            AppUtils.logException(e, false);
        }
    }
}
