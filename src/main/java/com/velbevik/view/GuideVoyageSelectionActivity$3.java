/*
 * Loader that fetches the guides offered for selection off the main thread and hands the list to
 * the activity's loader callbacks. Every start of the loader forces a new fetch, and any failure
 * yields null instead of throwing.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.depaso.euskadiguide.R;
import com.velbevik.model.GuideInfo;
import com.velbevik.storage.InAppManager;

import java.util.ArrayList;

final class GuideVoyageSelectionActivity$3 extends AsyncTaskLoader<ArrayList<GuideInfo>>
{
    final GuideVoyageSelectionActivity activity;

    GuideVoyageSelectionActivity$3(GuideVoyageSelectionActivity activity, Context context)
    {
        super(context);
        this.activity = activity;
    }

    @Override
    public final ArrayList<GuideInfo> loadInBackground()
    {
        return loadGuides();
    }
    
    @Override
    protected final void onStartLoading()
    {
        super.onStartLoading();
        // Always load again when started
        this.forceLoad();
    }

    /**
     * Returns null when the InAppManager setup or the query throws. onLoadFinished treats null
     * like an empty list: it shows a toast and leaves the screen.
     */
    private ArrayList<GuideInfo> loadGuides()
    {
        Context appContext = activity.getApplicationContext();
        ArrayList<GuideInfo> items = null;
        // Retrieve the available guides
        try
        {
            InAppManager manager = InAppManager.getInstance(appContext, activity.getString(R.string.app_name));
            items = manager.getGuidesExcluding(activity.getApplicationContext(), activity.getMainDao());
        }
        catch (Exception e)
        {
            // No guides are returned on error
        }
        return items;
    }
}
