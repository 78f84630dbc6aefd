/*
 * Runs a voyage download for one type on a background thread and acts on the result on the UI
 * thread. runDownload returns -1 if the activity is already finishing, the value of
 * VoyageSync.downloadVoyage otherwise, and -501 if that call throws. onPostExecute retries
 * failures through activity.startLoadingGuide while retryCount is below 2 and shows a message once
 * retries run out. Any other result starts the flight check and opens the voyage screen.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.services.FlightCheckingIntentService;
import com.velbevik.storage.VoyageSync;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;

final class GuideVoyageActivityClosure3 extends AsyncTask {
    final GuideVoyageActivity activity;
    final int type;

    GuideVoyageActivityClosure3(GuideVoyageActivity guidevoyageactivity, int i) {
        super();
        activity = guidevoyageactivity;
        type = i;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        return runDownload();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Integer integer = (Integer)obj;
        // This return comes before the try, so the cleanup in the finally block does not run for a
        // finishing activity.
        if(activity.isFinishing())
            return;
        try {
            // -500, -501 and -502 mean the download failed; it is retried up to twice
            if(integer.intValue() == -500 || integer.intValue() == -501 || integer.intValue() == -502) {
                if(!AppUtils.isNetworkAvailable(activity.getApplicationContext()))
                {
                    GuideUtils.showShortToast(activity, R.string.No_network_is_detected);
                } else
                if(activity.retryCount < 2)
                {
                    activity.retryCount = 1 + activity.retryCount;
                    activity.startLoadingGuide(type);
                } else
                {
                    GuideVoyageActivity.access$6700(activity);
                    // Only -500 gets the authentication-server message. -501 (including exceptions
                    // caught in runDownload) and -502 get the generic error.
                    if(integer.intValue() != -501 && integer.intValue() != -502)
                        activity.showInfoMessage(R.string.The_connection_to_the_authentication_server_failed);
                    else
                        activity.showInfoMessage(R.string.An_error_has_occured__please_try_later);
                }
                return;
            }
        } catch(Exception exception) {
            // falls through to the flight check below
        } finally {
            // The finally block runs on the early return above as well, so the cache is cleared
            // and the spinner stopped on every path past the isFinishing check.
            if(activity.itemCache != null)
                activity.itemCache.clear();
            activity.refreshLayout.setRefreshing(false);
        }
        FlightCheckingIntentService.startCheck(activity);
        ActivityNavigator.getInstance().openVoyage((Context) activity);
    }

    @Override
    protected final void onPreExecute() {
    }

    private Integer runDownload() {
        Integer i;
        if(activity.isFinishing())
            i = -1;
        else
        try
        {
            i = VoyageSync.downloadVoyage(type, activity, activity.getHelper());
        }
        catch(Exception exception)
        {
            AppUtils.logException(exception, false);
            i = -501;
        }
        return i;
    }
}
