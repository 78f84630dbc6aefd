/*
 * Checks in the background whether any trip in the main DAO's nextTripId cursor still lacks
 * complete offline data. If one does, it asks the user whether to download now. hasMissingData
 * stops at the first trip whose OfflineDataManager data state is not complete. Errors are logged
 * and count as no missing data.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppUtils;

final class GuideVoyageActivityClosure4 extends AsyncTask {
    final GuideVoyageActivity activity;

    GuideVoyageActivityClosure4(GuideVoyageActivity guidevoyageactivity) {
        super();
        activity = guidevoyageactivity;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        return hasMissingData();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean)obj;
        super.onPostExecute(boolean1);
        if(!activity.isFinishing()) {
            activity.destroyed = false;
            if(boolean1.booleanValue() && !activity.isFinishing())
                ActivityNavigator.getInstance().showChoiceDialog(activity, activity.getString(R.string.Later), activity.getString(R.string.Download), (new StringBuilder(String.valueOf(activity.getString(R.string.We_need_to_download_guide_s_data)))).append("\n").append(activity.getString(R.string.Do_you_want_to_proceed_now__)).toString(), R.string.Do_you_want_to_proceed_now__);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // destroyed stays true while the check runs and is reset in onPostExecute only if the
        // activity is not finishing.
        activity.destroyed = true;
    }

    private Boolean hasMissingData() {
        Cursor cursor = null;
        try {
            cursor = activity.getMainDao().nextTripId();
            // The loop also ends once the activity starts finishing, which returns false so no
            // dialog is offered.
            while(cursor != null && cursor.moveToNext() && !activity.isFinishing()) {
                String s = cursor.getString(activity.codeFive);
                // Rows whose codeFive column is blank or equals "-1" in any case are skipped
                // without a data-state check.
                if(!AppUtils.isBlank(s) && !"-1".equalsIgnoreCase(s)) {
                    Context context = activity.getApplicationContext();
                    cursor.getInt(activity.codeFour);
                    if(!OfflineDataManager.buildDataState(context, s, false).isComplete())
                        return true;
                }
            }
        } catch(Exception exception) {
            AppUtils.logException(exception, false);
        } finally {
            // The cursor is closed on every exit, including the early return of true from inside
            // the loop.
            if(cursor != null)
                cursor.close();
        }
        return false;
    }
}
