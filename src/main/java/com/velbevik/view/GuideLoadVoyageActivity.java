/*
 * Reads a catalog id from the main DAO off the UI thread when back is pressed, then starts the
 * catalog download for a positive id or opens login with the value 44 otherwise. onCreate sets the
 * layout and drops the "LAST_TIM_POPUP" preference each time the activity is created.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.ActivityHelper;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.ImageLoader;

public class GuideLoadVoyageActivity extends AbstractMtripActivity {

    /**
     * @see com.velbevik.view.AbstractMtripActivity#handleBack()
     */
	@Override
    public final void handleBack() {
		// The DAO read runs in doInBackground so the UI thread does not block, and the id is acted
		// on in onPostExecute back on the UI thread.
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected final Integer doInBackground(Void... params) {
				return loadCatalogId();
			}

			@Override
			protected final void onPostExecute(Integer catalogId) {
				super.onPostExecute(catalogId);
				try {
					// Navigation is skipped if the activity is already closing.
					if (!isFinishing()) {
						// Only a positive id starts the download, so a stored 0 or the -1 failure
						// marker both open login.
						if (catalogId > 0) {
							ActivityHelper.startCatalogDownload(catalogId, GuideLoadVoyageActivity.this);
						} else {
							ActivityNavigator.getInstance().openLogin((Context) GuideLoadVoyageActivity.this, 44);
						}
					}
				} catch (Exception e) {
					// If starting the download or navigating throws, login is opened as the
					// fallback.
					ActivityNavigator.getInstance().openLogin((Context) GuideLoadVoyageActivity.this, 44);
				}
			}

			private Integer loadCatalogId() {
				Integer catalogId;
				try {
					catalogId = getMainDao().getCatalogId();
				} catch (Exception e) {
					// A failed read becomes -1 so onPostExecute routes to login.
					catalogId = -1;
				}
				return catalogId;
			}
		}.execute();
	}

    /**
     * @see com.velbevik.view.AbstractMtripActivity#createComponentHelper()
     */
	@Override
    protected final ImageLoader createComponentHelper() {
		return new ImageLoader(AppUtils.getColor(getApplicationContext(), R.color.white));
	}

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
    **/
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_load_voyage_activity);
		// Removed on every creation, including re-creation after a configuration change.
		appSettings.removePref("LAST_TIM_POPUP");
	}
}
