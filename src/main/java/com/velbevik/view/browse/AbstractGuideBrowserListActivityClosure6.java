/*
 * Counts the favorite attractions in the background and uses the count to show or hide parts of
 * the favorites screen. The display-button row is shown only when there is more than one item. For
 * the favorites subject with no items, and only when showEmptyState is set, the empty-state layout
 * replaces the list, the add button and the option background. Otherwise those views are shown and
 * the empty layout is hidden.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.velbevik.util.AppUtils;

final class AbstractGuideBrowserListActivityClosure6 extends AsyncTask<Object, Object, Integer> {

	final AbstractGuideBrowserListActivity activity;
	final boolean showEmptyState;
	
	AbstractGuideBrowserListActivityClosure6(AbstractGuideBrowserListActivity activity, boolean showEmptyState) {
		this.activity = activity;
		this.showEmptyState = showEmptyState;
	}

    @Override
    protected final Integer doInBackground(Object... params) {
        return countItems();
    }

    @Override
    protected final void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // A null result is skipped. A failed count arrives as -1, which hides the display row and
        // counts as empty.
        if (!activity.isFinishing() && result != null) {
            if (activity.displayButtonLayout != null) {
                try {
                    activity.displayButtonLayout.setVisibility(result > 1 ? View.VISIBLE : View.GONE);
                    if (activity.noItemLayout != null && activity.subjectType == 900001
                        && result <= 0 && showEmptyState) {
                        activity.noItemLayout.setVisibility(View.VISIBLE);
                        activity.guideList.setVisibility(View.GONE);
                        activity.addNewPoiButton.setVisibility(View.INVISIBLE);
                        activity.optionDisplayBackground.setVisibility(View.GONE);
                    } else if (activity.noItemLayout != null) {
                        activity.guideList.setVisibility(View.VISIBLE);
                        activity.optionDisplayBackground.setVisibility(View.VISIBLE);
                        activity.noItemLayout.setVisibility(View.GONE);
                        activity.addNewPoiButton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }
        }
    }

    private Integer countItems() {
        Cursor cursor = null;
        try {
            cursor = activity.getGuideDao().getFavoriteAttractions();
            if (cursor != null) {
                // The count is read before the finally block closes the cursor.
                return cursor.getCount();
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // -1 signals either a null cursor or a failed query.
        return -1;
    }

}
