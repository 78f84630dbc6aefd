/*
 * Cursor loader for the review list. In the background it asks the guide DAO for reviews of the
 * POI id from the launching intent, in the app locale's language. Any exception is logged and a
 * null cursor is returned.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.view.CursorLoaderBase;

final class GuideUsersReviewActivity$6 extends CursorLoaderBase
{
    final GuideUsersReviewActivity activity;

    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }
    @Override
    public final Cursor loadCursor()
    {
        Cursor c = null;
        try {
            Context context = activity.getApplicationContext();
            // A missing ID_POI_KEY extra gives -10, the same default the activity uses for poiId.
            c = activity.getGuideDao().getReviews(activity.getIntent().getIntExtra("ID_POI_KEY", -10), AppPreferences.getLocale(context).getLanguage(), context);
        }
        catch(Exception e) {
            AppUtils.logException(e, false);
        }
        return c;
    }

    GuideUsersReviewActivity$6(GuideUsersReviewActivity guidesusersreviewactivity, Context arg0)
    {
        super(arg0);
        activity = guidesusersreviewactivity;
    }
}
