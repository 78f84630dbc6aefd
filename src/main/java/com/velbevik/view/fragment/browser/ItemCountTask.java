/*
 * Counts the favorite attractions in the background and then sets the display button and the
 * empty-state views to match. The count is -1 when the cursor is null or the query fails.
 */
package com.velbevik.view.fragment.browser;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.velbevik.util.AppUtils;

final class ItemCountTask extends AsyncTask<Object, Object, Integer> {
    final GuideBrowserFragment fragment;

    final boolean showEmpty;

    ItemCountTask(final GuideBrowserFragment fragment, final boolean showEmpty) {
        super();
        this.fragment = fragment;
        this.showEmpty = showEmpty;
    }

    private Integer countItems() {
        Cursor cursor = null;
        try {
            cursor = fragment.getDataSource().getFavoriteAttractions();
            if (cursor != null) {
                // The finally block still closes the cursor after this return.
                return cursor.getCount();
            }
        } catch (Exception ex) {
            AppUtils.logException(ex, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    @Override
    protected final Integer doInBackground(Object[] param) {
        return countItems();
    }

    @Override
    protected final void onPostExecute(final Integer result) {
    	super.onPostExecute(result);
    	if (fragment.isUnavailable() || result == null || fragment.displayButton == null) {
    		return;
    	}
        try {
            // The display button needs more than one item: a count of 1 hides it, and so does the
            // -1 error value.
            fragment.displayButton.setVisibility(result > 1 ? View.VISIBLE : View.GONE);
            // The empty state appears only for subjectId 900001 with showEmpty set and a count of
            // 0 or less, so a failed count of -1 also shows it. In every other case the list,
            // background and add button are shown whenever noItemLayout exists.
            if (fragment.noItemLayout != null && (fragment.subjectId == 900001) && result <= 0 && showEmpty) {
            	fragment.noItemLayout.setVisibility(View.VISIBLE);
            	fragment.recyclerView.setVisibility(View.GONE);
            	fragment.addPoiButton.setVisibility(View.INVISIBLE);
            	fragment.optionDisplayBackground.setVisibility(View.GONE);
            } else if (fragment.noItemLayout != null) {
            	fragment.recyclerView.setVisibility(View.VISIBLE);
            	fragment.optionDisplayBackground.setVisibility(View.VISIBLE);
            	fragment.noItemLayout.setVisibility(View.GONE);
                fragment.addPoiButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            AppUtils.logException(ex, false);
        }
    }
}
