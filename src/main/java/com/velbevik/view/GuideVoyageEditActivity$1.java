/*
 * Clears a downloaded guide's local files and settings in the background, then reloads the edit
 * screen's list. clearGuideFiles deletes the guide's POI database file, its wiki, graphics,
 * pictures and pictures_pre folders, its data file and its route folder, and resets several
 * per-guide preferences. onPreExecute sends handler message 95. Unless the activity is finishing,
 * onPostExecute signals progress 95, shows a Done toast and restarts loader 0 on the activity.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;

import com.depaso.euskadiguide.R;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;

import java.io.File;

final class GuideVoyageEditActivity$1 extends AsyncTask {
    final GuideVoyageEditActivity activity;
    final String guideId;

    GuideVoyageEditActivity$1(GuideVoyageEditActivity guidevoyageeditactivity, String s) {
        super();
        activity = guidevoyageeditactivity;
        guideId = s;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        return clearGuideFiles();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        super.onPostExecute(Boolean.valueOf(((Boolean)obj).booleanValue()));
        if(!activity.isFinishing())
        {
            activity.notifyProgress(95);
            GuideUtils.showShortToast(activity, R.string.Done);
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        activity.sendHandlerMessage(95);
    }

    private Boolean clearGuideFiles() {
        boolean flag;
        try {
            Context context = activity.getApplicationContext();
            // This key is built from guideId.hashCode(), so for guide "abc" it is
            // HAS_DEFAULT_FAVORITE_96354--1. This is the only removal here made through
            // removePrefPersistent.
            activity.appSettings.removePrefPersistent((new StringBuilder("HAS_DEFAULT_FAVORITE_")).append(guideId.hashCode()).append("--1").toString());
            String s = StoragePaths.getInstance(context).getDatabaseDir();
            (new File((new StringBuilder(String.valueOf(s))).append("/").toString())).mkdirs();
            File file1 = new File((new StringBuilder(String.valueOf(s))).append("/").append(StoragePaths.poiDbName(guideId, context)).toString());
            file1.delete();
            String s1 = StoragePaths.getInstance(context).getLocaleDataDir(guideId);
            File file2 = new File((new StringBuilder(String.valueOf(s1))).append("/wiki").toString());
            // An exception in any step is only logged, but it skips every step after it, including
            // the preference resets at the end.
            Utils.deleteRecursive(file2);
            File file3 = new File((new StringBuilder(String.valueOf(s1))).append("/graphics").toString());
            Utils.deleteRecursive(file3);
            File file4 = new File((new StringBuilder(String.valueOf(s1))).append("/pictures").toString());
            Utils.deleteRecursive(file4);
            File file5 = new File((new StringBuilder(String.valueOf(s1))).append("/pictures_pre").toString());
            Utils.deleteRecursive(file5);
            File file6 = new File(StoragePaths.getInstance(context).getDataNameV3Path(guideId));
            file6.delete();
            Utils.deleteRecursive(new File(StoragePaths.getInstance(context).getRouteFolder(guideId)));
            // These keys append guideId directly. For example, KY_FORCE_SYNC_PIC with "abc" gives
            // KY_FORCE_SYNC_PICabc. The last update date is removed and the last pop-up time is
            // set to -1.
            activity.appSettings.setBoolSecure((new StringBuilder("KY_DO_NOT_CHECK_WIKI_n")).append(guideId).toString(), false);
            activity.appSettings.setBoolSecure((new StringBuilder("KY_FORCE_SYNC_PIC")).append(guideId).toString(), true);
            activity.appSettings.removePref((new StringBuilder("KY_LAST_UPDATE_DATE_")).append(guideId).toString());
            activity.appSettings.setLongPref((new StringBuilder("KY_LAST_POP_UP_DISPLAY_")).append(guideId).toString(), -1L);
        } catch (Exception exception) {
            AppUtils.logException(exception, false);
        }
        // The result is true whether or not the clearing succeeded, so onPostExecute shows Done in
        // either case.
        flag = true;
        return Boolean.valueOf(flag);
    }
}
