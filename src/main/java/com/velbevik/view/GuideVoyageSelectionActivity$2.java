package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.AccountUtils;
import com.velbevik.storage.VoyageSync;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;

final class GuideVoyageSelectionActivity$2 extends AsyncTask<Void, Void, Integer>
{
    final GuideVoyageSelectionActivity activity;

    GuideVoyageSelectionActivity$2(GuideVoyageSelectionActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
        // Send an update of the progress
        activity.sendHandlerMessage(95);
    }
    
    @Override
    protected final Integer doInBackground(final Void... params)
    {
        return this.submitGuides();
    }

    @Override
    protected final void onPostExecute(final Integer responseCode)
    {
        super.onPostExecute(responseCode);
        if (!activity.isFinishing())
        {
            // We have had a connectivity issue so we let them try again.
            if (responseCode == -500 || responseCode == -501 || responseCode == -502)
            {
                // Check whether the connection issue was caused by the network not having internet access
                if (!AppUtils.isNetworkAvailable(activity.getApplicationContext()))
                {
                    GuideUtils.showShortToast(activity, R.string.No_network_is_detected);
                }
                else
                {
                    // Check if the retry count is still less than 2 and retry submission if true
                    if (activity.retryCount < 2)
                    {
                        activity.retryCount++;
                        new GuideVoyageSelectionActivity$2(activity).execute();
                    }
                    else
                    {
                        activity.retryCount = 0;
                        // Display appropriate error messages depending on the response code
                        if (responseCode == -501 || responseCode == -502)
                        {
                            activity.showInfoMessage(R.string.An_error_has_occured__please_try_later);
                        }
                        else
                        {
                            activity.showInfoMessage(R.string.The_connection_to_the_authentication_server_failed);   
                        }
                    }
                }
            }
            else
            {
                // The submission is over, end the progress
                activity.notifyProgress(95);
                if (responseCode == 200)
                {
                    ActivityNavigator.getInstance().openVoyage((Context) activity);
                }
                else
                {
                    ActivityNavigator.getInstance().openLoadVoyage((Context) activity);
                }
            }
        }
    }
    
    private Integer submitGuides()
    {
        try
        {
            AccountUtils accountUtils = new AccountUtils (activity.getApplicationContext(), activity.getMainDao());
            // Send the last list of user selection
            int result = accountUtils.sendGuideSelection(activity.getMainDao().getUserId(), activity.pendingGuides);
            
            // The selection was accepted, so download the voyage
            if (result == 202)
            {
                result = VoyageSync.downloadVoyage(activity.getMainDao().getUserId(), activity, accountUtils);
                return result == -10 ? (activity.getMainDao().isPaidUser() ? 200 : 204) : result;
                
            }
        }
        catch (Exception ex)
        {
            // Fall through to the failure code
        }
        // The submission failed
        return -2000;
    }
}
