/*
 * Phone button handler that cleans the agency number and opens the dialer with it through
 * ACTION_DIAL. Nothing happens when the number is null, and any exception on the way is logged
 * rather than thrown.
 */
package com.velbevik.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velbevik.model.AgencyInfo;
import com.velbevik.util.AppUtils;

final class GuideYourAgencyActivity$2 implements View.OnClickListener
{
    final GuideYourAgencyActivity activity;
    final AgencyInfo agency;

    GuideYourAgencyActivity$2(GuideYourAgencyActivity activity, AgencyInfo agency)
    {
        this.activity = activity;
        this.agency = agency;
    }
    
    @Override
    public final void onClick(final View view)
    {
        try
        {
            Intent intent = null;
            String number = agency.phone;
            if (number != null)
            {
                int start = number.indexOf("(");
                int end = number.lastIndexOf(")");
                
                // Drop the part in parentheses, brackets included
                if (start != -1 && end != -1)
                {
                    // This spans from the first '(' to the last ')', so any text between two
                    // bracket groups is dropped as well.
                    CharSequence region = number.subSequence(start, end + 1);
                    number = number.replace(region, "");
                }
                // Example: '+34 (0) 943 12 34' loses '(0)' above and its spaces here, so the
                // dialer gets '+349431234'.
                number = number.replace(" ", "");
                
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                activity.startActivity(intent);
            }
        }
        catch (Exception e)
        {
            AppUtils.logException(e, false);
        }
    }
}
