/*
 * Pull-to-refresh handler for the guide voyage activity. It reloads the guide with the main DAO's
 * buildGeofenceFilter value only when DownloadManadgerCTIntentService reports no active downloads;
 * otherwise it only stops the refresh spinner.
 */
package com.velbevik.view;

import com.velbevik.dao.services.DownloadManadgerCTIntentService;

final class GuideVoyageActivityClosure9 implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    final GuideVoyageActivity activity;

    GuideVoyageActivityClosure9(GuideVoyageActivity guidevoyageactivity) {
        activity = guidevoyageactivity;
    }

    @Override
    public final void onRefresh() {
        if(DownloadManadgerCTIntentService.getActiveDownloads().isEmpty())
            activity.startLoadingGuide(activity.getMainDao().buildGeofenceFilter());
        else
            activity.refreshLayout.setRefreshing(false);
    }
}
