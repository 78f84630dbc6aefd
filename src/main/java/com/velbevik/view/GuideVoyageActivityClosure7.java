/*
 * Starts the voyage download service off the UI thread and then refreshes the activity.
 * onPreExecute marks activity.destroyed true and sends handler message 95. onPostExecute, unless
 * the activity is finishing, calls notifyProgress(95), clears destroyed and reloads the data. The
 * background result is always false and changes nothing.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.storage.VoyageSync;

final class GuideVoyageActivityClosure7 extends AsyncTask {
    final GuideVoyageActivity activity;

    GuideVoyageActivityClosure7(GuideVoyageActivity guidevoyageactivity) {
        super();
        activity = guidevoyageactivity;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        VoyageSync.startDownloadService(activity);
        return Boolean.valueOf(false);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        super.onPostExecute(Boolean.valueOf(((Boolean)obj).booleanValue()));
        if(!activity.isFinishing()) {
            activity.notifyProgress(95);
            activity.destroyed = false;
            activity.reloadData();
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        activity.destroyed = true;
        activity.sendHandlerMessage(95);
    }
}
