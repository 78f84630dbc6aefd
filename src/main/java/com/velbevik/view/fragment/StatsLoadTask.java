/*
 * Background task that reads four counts from the fragment's DAO and writes them into the
 * fragment's four stat text views on the UI thread, in the order city, places, reviews, pictures.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

import com.velbevik.util.AppUtils;

/**
 * Loads user statistics
 */
final class StatsLoadTask
    extends AsyncTask<Void,Void,Integer[]>
{

    StatsLoadTask(UserStatsFragment userstatsfragment)
    {
        super();
        this.userstatsfragment = userstatsfragment;
    }

    @Override
    protected final Integer[] doInBackground(Void... params)
    {
        return loadStats();
    }

    @Override
    protected final void onPostExecute(Integer[] counts)
    {
        // Results are dropped if the fragment is gone, if the load failed and returned null, or if
        // the array does not hold exactly four counts.
        if(!userstatsfragment.isGone() && counts != null && counts.length == 4)
        {
            userstatsfragment.visitedCityView.setText(counts[0].toString());
            userstatsfragment.visitedPlacesView.setText(counts[1].toString());
            userstatsfragment.reviewsLeftView.setText(counts[2].toString());
            userstatsfragment.picturesSuggestedView.setText(counts[3].toString());
        }
    }

    private Integer[] loadStats()
    {
        Integer [] stats = null;
        try {
            // Any exception leaves stats null, which onPostExecute then skips.
            stats = userstatsfragment.getDao().getCounts();
        } catch (Exception ex) {
            // Error occurred
            AppUtils.logException(ex, false);
        }

        return stats;
    }

    final UserStatsFragment userstatsfragment;

}
