/*
 * Loader for the edit screen's guide list. Every start forces a load that returns the main DAO's
 * getCategoryJoinClause list. Any exception becomes null, which
 * GuideVoyageEditActivity.onLoadFinished handles like an empty list by closing the screen.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.model.GuideInfo;

import java.util.ArrayList;

final class GuideVoyageEditActivity$2 extends AsyncTaskLoader {
    final GuideVoyageEditActivity activity;

    GuideVoyageEditActivity$2(GuideVoyageEditActivity guidevoyageeditactivity, Context context) {
        super(context);
        activity = guidevoyageeditactivity;
    }

    @Override
    public final Object loadInBackground() {
        return loadItems();
    }

    @Override
    protected final void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    private ArrayList<GuideInfo> loadItems() {
        try {
			ArrayList list = activity.getMainDao().getCategoryJoinClause();
			return list;
        } catch (Exception e) {
			return null;
        }
    }
}
