/*
 * Runs in the background to copy the account's saved favorites onto local guide rows, then tells
 * the list activity to refresh. onPreExecute hides the empty-list view and sends code 93 on the UI
 * thread. doInBackground calls loadFavorites, which returns a status code: 1 when the items were
 * processed, 0 when the list is empty, and -1 on a null list or an exception. onPostExecute shows
 * a toast only for 1, and always restarts the loaders unless the activity is finishing.
 */
package com.velbevik.view.browse;

import android.os.AsyncTask;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.storage.AccountUtils;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class FavoritesLoadTask extends AsyncTask<Object, Object, Integer> {

	private final AbstractGuideBrowserListActivity activity;
	
	FavoritesLoadTask(AbstractGuideBrowserListActivity root) {
		this.activity = root;
	}

	@Override
	protected final Integer doInBackground(Object[] params) {       	
		return this.loadFavorites();
	}
	
	@Override
	protected final void onPostExecute(Integer result) {		
		// Stops here if the activity is closing, so nothing touches a screen that is going away.
		if (activity.isFinishing())
			return;

		this.activity.notifyProgress(93);
		switch (result) {		
		case 1:	
			GuideUtils.showShortToast(this.activity, R.string.Your_favorites_have_been_loaded);
			break;
		}
		this.activity.restartLoaders();
	}
	
	@Override
	protected final void onPreExecute() {
		if (this.activity.noItemLayout!=null)
			this.activity.noItemLayout.setVisibility(View.INVISIBLE);	
		this.activity.sendHandlerMessage(93);
	}
	
	private  Integer loadFavorites() {
		AccountUtils accU = null;
		try {
			accU = new AccountUtils(this.activity.getApplicationContext(), this.activity.getGuideDao());
			JSONArray items=accU.fetchFavorites(this.activity.getApplicationContext());
			if (items==null)
				return -1;
			// An empty array returns 0, so no toast is shown but the loaders still restart.
			if (items.length()<=0)
				return 0;
			JSONObject obj;
			int subjectId=0;
			for (int i=0; i<items.length(); i++) {
				obj = items.getJSONObject(i);
				// optInt gives 0 for a missing key, so an item with no poi_id goes to the
				// user_poi_id branch. For example, {"poi_id":12} looks up the primary key for 12,
				// and {"user_poi_id":5} looks up row 5 among the user POIs.
				subjectId=obj.optInt("poi_id");
				if (subjectId>0)
				{			
					// mark the matching trip entry as favorite
					int tripSubjectId = this.activity.guideDao.getPrimaryKey(subjectId, "zattraction");
					if (tripSubjectId>0)
						this.activity.guideDao.setFavorite(true , tripSubjectId);
				}
				else {
					int customSubjectId=obj.optInt("user_poi_id");					
					// A missing user_poi_id also gives 0, and 0 passes this check, so a lookup
					// still runs for it.
					if (customSubjectId>=0) {
						int tripSubjectId = this.activity.guideDao.findUserPoiRowId(customSubjectId, "zattraction");
						if (tripSubjectId>0)
							this.activity.guideDao.setFavorite(true , tripSubjectId);
					}					
				}
			}
			return 1;
		} 
		catch (Exception ex) {
			// An exception partway through returns -1. Rows already marked before the error are
			// not reset here.
			AppUtils.logException(ex, false);
		}
		finally {
			// The finally block stops the account helper on every path, including the early
			// returns.
			if (accU!=null)
				accU.stop();
		}
	
		return -1;	
	}
}
