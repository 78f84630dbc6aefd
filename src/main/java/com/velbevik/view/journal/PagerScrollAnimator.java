/*
 * Chooses the publish control's label away from the UI thread. doInBackground asks the trip DAO
 * whether a shared main journal exists and returns the Sync or Publish string resource id.
 * onPostExecute sets that id as the text of publishTripText, unless the activity is finishing or
 * the view is null.
 */
package com.velbevik.view.journal;

import android.os.AsyncTask;

import com.depaso.euskadiguide.R;

// Referenced classes of package com.velbevik.view.journal:
//            GuideTripJournalActivity

final class PagerScrollAnimator extends AsyncTask
{

    final GuideTripJournalActivity activity;

    @Override
    protected final void onPostExecute(Object result)
    {
        Integer integer = (Integer)result;
        super.onPostExecute(integer);
        if (activity.isFinishing())
        {
            return;
        }
        if (integer != null && activity.publishTripText != null)
        {
            // setText(int) treats the value as a string resource id, not as a number to display.
            activity.publishTripText.setText(integer.intValue());
            return;
        } else
        {
            return;
        }
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return doInBackground();
    }

    private Integer doInBackground()
    {
        Integer integer = null;
        Integer integer1;
        try
        {
            if (activity.getTripDao().hasSharedMainJournal())
            {
                integer = Integer.valueOf(R.string.Sync);
            } else
            {
                integer = Integer.valueOf(R.string.Publish);
            }
        }
        catch (Exception exception)
        {
            // If the DAO throws, integer is still null, so onPostExecute leaves the label
            // unchanged.
            return integer;
        }
        integer1 = integer;
        return integer1;
    }

    PagerScrollAnimator(GuideTripJournalActivity journalActivity)
    {
        super();
        activity = journalActivity;
    }
}
