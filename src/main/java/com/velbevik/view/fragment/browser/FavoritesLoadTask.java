/*
 * Pulls the account's favorites in the background and marks the matching local attraction rows as
 * favorites. onPreExecute hides the empty-state layout and shows progress 93. The background step
 * returns 1 when the array was processed, 0 when it was empty, and -1 for a null response or any
 * exception. onPostExecute hides the progress, shows a toast only for 1, and reloads the
 * fragment's data for every result.
 */
package com.velbevik.view.fragment.browser;

import android.os.AsyncTask;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.storage.AccountUtils;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class FavoritesLoadTask extends AsyncTask<Object, Object, Integer> {
    final GuideBrowserFragment fragment;

    FavoritesLoadTask(final GuideBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Integer doInBackground(Object[] params) {
        return loadFavorites();
    }

    @Override
    protected final void onPostExecute(final Integer result) {
        // If the fragment is gone, nothing on screen is touched, not even the progress indicator.
        if (fragment.isUnavailable()) return;

        fragment.hideProgress(93);

        switch (result) {
            case 1:
                GuideUtils.showShortToast(fragment.getActivity(), R.string.Your_favorites_have_been_loaded);
                break;
            case -1:
            case 0:
                break;
        }
        // The data is reloaded for every result, so rows marked before a failure still appear.
        fragment.reloadData();
    }


    @Override
    protected final void onPreExecute() {
        if (fragment.noItemLayout != null) {
            fragment.noItemLayout.setVisibility(View.INVISIBLE);
        }
        fragment.showProgress(93);
    }

    /**
     * Entries that carry a positive poi_id are mapped through getPrimaryKey. All other entries are
     * looked up by user_poi_id through findUserPoiRowId. A row is marked only when the lookup
     * gives an id above 0.
     */
    private Integer loadFavorites() {

        AccountUtils accountUtils = null;
        try {
            accountUtils = new AccountUtils(fragment.getHostContext(), fragment.getDataSource());
            final JSONArray reponseArray = accountUtils.fetchFavorites(fragment.getHostContext());
            if (reponseArray == null) {
                return -1;
            }
            if (reponseArray.length() <= 0) {
                return 0;
            }
            for (int i = 0; i < reponseArray.length(); i++) {

                final JSONObject responseObj = reponseArray.getJSONObject(i);
                // optInt gives 0 when the key is missing, so entries without poi_id take the
                // user_poi_id branch.
                final int poi_id = responseObj.optInt("poi_id");
                if (poi_id > 0) {
                    final int poiId = fragment.getDataSource().getPrimaryKey(poi_id, "zattraction");
                    if (poiId > 0) {
                        fragment.getDataSource().setFavorite(true, poiId);
                    }
                } else {
                    final int userPoiId = responseObj.optInt("user_poi_id");
                    // A missing user_poi_id also reads as 0, which passes this check and is still
                    // looked up.
                    if (userPoiId >= 0) {
                        final int poiRowId = fragment.getDataSource().findUserPoiRowId(userPoiId, "zattraction");
                        if (poiRowId > 0) {
                            fragment.getDataSource().setFavorite(true, poiRowId);
                        }
                    }
                }
            }
            // Returns 1 even if no entry matched a local row.
            return 1;
        } catch (Exception ex) {
            AppUtils.logException(ex, false);
            return -1;
        } finally {
            // stop runs on every exit: a normal return, an early return or an exception.
            if (accountUtils != null) {
                accountUtils.stop();
            }
        }
    }
}
