/*
 * Background task that appends the locally saved guide names to the activity's savedGuides list.
 * Then, on the main thread, it refreshes the count of free guides still selectable out of four. It
 * reads and writes the activity's savedGuides, pendingGuides and guideNumberView fields directly.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.depaso.euskadiguide.R;

final class GuideVoyageSelectionActivity$4 extends AsyncTask<Void, Void, Boolean>
{
    final GuideVoyageSelectionActivity activity;
    
    GuideVoyageSelectionActivity$4(GuideVoyageSelectionActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    protected final Boolean doInBackground(final Void... params)
    {
        return loadSavedGuides();
    }

    @Override
    protected final void onPostExecute(final Boolean result)
    {
        super.onPostExecute(result);
        // Skips the update once the activity is finishing, since onDestroy clears and nulls the
        // lists read below.
        if (!activity.isFinishing())
        {
            // Update the number of selected guide
            if (activity.guideNumberView != null && !activity.isFinishing())
            {
                // At most 4 free guides can be selected
                if (activity.savedGuides.size() + activity.pendingGuides.size() >= 4)
                {
                    activity.guideNumberView.setText(activity.getString(R.string.You_have_selected_your_decimalValue__free_guides, 4));
                }
                else
                {
                    // Example: 1 saved and 2 pending guides give 4 - 3 = 1 guide left to select.
                    // With 3 saved and 2 pending, the sum of 5 shows the selected message with the
                    // value 4.
                    activity.guideNumberView.setText(activity.getString(R.string.Select_your_decimalValue__free_guide_s_, Math.max(0, 4 - (activity.savedGuides.size() + activity.pendingGuides.size()))));
                }
            }
        }
    }
    
    /**
     * Names are appended without removing duplicates, and each one counts toward the limit. On
     * failure, the names added so far stay. The returned flag is false in every case.
     */
    private Boolean loadSavedGuides()
    {
        boolean updated = false;
        
        try
        {
            // Retrieve the list of guides that have been saved locally
            activity.savedGuides.addAll(activity.getMainDao().getSavedGuideNames());
        }
        catch (Exception e)
        {
            // Keep the guides loaded so far
        }
        return updated;
    }
}
