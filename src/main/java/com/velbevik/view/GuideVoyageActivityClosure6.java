/*
 * Cursor loader for the guide voyage activity. loadInBackground delegates to queryCursor, which
 * calls GuideVoyageActivity.access$7100 on the activity before returning the main DAO's nextTripId
 * cursor.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;

import com.velbevik.view.CursorLoaderBase;

final class GuideVoyageActivityClosure6 extends CursorLoaderBase {
    final GuideVoyageActivity activity;

    GuideVoyageActivityClosure6(GuideVoyageActivity guidevoyageactivity, Context context) {
        super(context);
        activity = guidevoyageactivity;
    }

    @Override
    public final Object loadInBackground() {
        return queryCursor();
    }

    @Override
    public final Cursor queryCursor() {
        GuideVoyageActivity.access$7100(activity);
        return activity.getMainDao().nextTripId();
    }

    @Override
    protected final void onStartLoading() {
        // forceLoad is called before the base onStartLoading, so a new query starts every time the
        // loader starts.
        forceLoad();
        super.onStartLoading();
    }
}
