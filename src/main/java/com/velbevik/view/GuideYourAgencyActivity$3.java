/*
 * Email button handler. When the agency has a non-empty email address, it starts an ACTION_SENDTO
 * intent with a mailto URI so a mail app can compose a message to it. Failures, such as no app
 * being able to handle the intent, are logged, not thrown.
 */
package com.velbevik.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velbevik.model.AgencyInfo;
import com.velbevik.util.AppUtils;

final class GuideYourAgencyActivity$3 implements View.OnClickListener
{
    final GuideYourAgencyActivity activity;
    final AgencyInfo agency;

    GuideYourAgencyActivity$3(GuideYourAgencyActivity activity, AgencyInfo agency)
    {
        this.activity = activity;
        this.agency = agency;
    }

    @Override
    public final void onClick(View v)
    {
        try
        {
            Intent intent = null;
            // Create the email message with the agency address
            if (agency.email != null && agency.email.length() > 0)
            {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto: " + agency.email));
                activity.startActivity(intent);
            }
        }
        catch (Exception e)
        {
            AppUtils.logException(e, false);
        }
    }
}
