/*
 * Lists the guides that can be managed in-app and, when an item action with id 955 arrives, wipes
 * that guide's local data on a background task before reloading the list. Support loader 0 asks
 * InAppManager for the available guides on every start. onLoadFinished then installs a fresh
 * GuideEditItemAdapter, or shows a toast when nothing comes back. Scroll callbacks record the list
 * position so the list can be redrawn when scrolling settles. onDestroy destroys the loader and
 * detaches the adapter.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.GuideInfo;
import com.velbevik.storage.InAppManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.component.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * In App guide list for removing downloaded guide data
 *
 */
public class GuideIAMtripEditActivity extends AbstractMtripActivity implements
		LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener {
	
	
	
	public String imageSuffix;
	ListView listView;
	
	@Override
	protected final ImageLoader createComponentHelper() {
		return new ImageLoader(AppUtils.getColor(
				getApplicationContext(), R.color.white));
	}

	@Override
	public final void handleBack() {
		ActivityNavigator.getInstance();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying loader 0 stops further loader callbacks; listView is then nulled, which is
		// why the scroll handlers check it for null.
		getSupportLoaderManager().destroyLoader(0);
		imageSuffix = null;
		if(listView != null){
			listView.setAdapter(null);
			listView = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guide_in_app_edit_activity_mtrip);

		
		
		final boolean isXhdpi = appSettings.isXhdpi();
		AppPreferences.setResetGmap(getApplicationContext(), true);

		// Computed once per creation from the xhdpi setting.
		imageSuffix = "_thb"
				+ (isXhdpi ? "@2x" : "");

		// init list
		listView = (ListView) this.findViewById(R.id.itemsLV);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isFinishing()) {
					return;
				}
			}
		});
		// Loader id 0 is also restarted in startDownload and destroyed in onDestroy, so all three
		// must use the same id.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onItemAction(int downloadId, String guideSKU) {
		super.onItemAction(downloadId, guideSKU);
		// Only action id 955 triggers the data reset; every other id gets just the superclass
		// handling.
		if(downloadId == 955) {
			startDownload(guideSKU);
		}
	}
	
	final void startDownload(String guideSKU) {
		//check if it is valid
		if(guideSKU != null && guideSKU.length() > 0){
			new AsyncTask<Void, Void, Boolean>() {
				protected void onPreExecute() {
					super.onPreExecute();
					// show spinner
					sendHandlerMessage(95);
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					return prepareDownload();
				}

				private Boolean prepareDownload() {
					// reset current status
					try {
						Context applicationContext = getApplicationContext();
						appSettings.removePrefPersistent("HAS_DEFAULT_FAVORITE_" + guideSKU.hashCode() + "--1");
						// delete current poi db
						StoragePaths storagePaths = StoragePaths.getInstance(applicationContext);
						String dbFolderPath = storagePaths.getDatabaseDir();
						// The database folder is created first so the POI database path resolves;
						// deleting a missing file just returns false, which is ignored.
						new File(dbFolderPath + "/")
								.mkdirs();
						new File(dbFolderPath
								+ "/"
								+ StoragePaths.poiDbName(guideSKU, applicationContext)).delete();
						//remove sync data
						String localeDataDir = StoragePaths.getInstance(applicationContext)
								.getLocaleDataDir(guideSKU);
						// Synced wiki, graphics, pictures and pictures_pre folders under the
						// guide's locale directory are removed with their contents.
						Utils.deleteRecursive(new File(localeDataDir + "/wiki"));
						Utils.deleteRecursive(new File(localeDataDir + "/graphics"));
						Utils.deleteRecursive(new File(localeDataDir + "/pictures"));
						Utils.deleteRecursive(new File(localeDataDir + "/pictures_pre"));
						new File(StoragePaths.getInstance(applicationContext).getDataNameV3Path(guideSKU)).delete();
						Utils.deleteRecursive(new File(StoragePaths.getInstance(applicationContext).getRouteFolder(guideSKU)));
						
						// These flags make the next sync recheck the wiki and force a picture
						// download for this SKU.
						appSettings.setBoolPref("KY_DO_NOT_CHECK_WIKI_n" + guideSKU, false);
						appSettings.setBoolPref("KY_FORCE_SYNC_PIC" + guideSKU, true);
						// reset last sync date

						String key = "KY_LAST_UPDATE_DATE_"
								+ guideSKU;
						appSettings.removePref(key);

						// reset last pop-up display
						key = "KY_LAST_POP_UP_DISPLAY_"
								+ guideSKU;
						appSettings.setLongPref(key, -1L);
						

					} catch (Exception e) {
						// An exception skips the remaining reset steps, but the task still reports
						// true and the UI still says Done.
						AppUtils.logException(e, false);
					}
					return true;
				}

				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);

					// The task can outlive the activity, so UI work is skipped once it is
					// finishing.
					if (!isFinishing()) {
						// hide spinner
						notifyProgress(95);

						// show toast
						GuideUtils.showShortToast(
								GuideIAMtripEditActivity.this, R.string.Done);
						
						// Restarting the loader reloads the guide list so the reset guide's new
						// state shows.
						getSupportLoaderManager().restartLoader(0, null,
								GuideIAMtripEditActivity.this);
					}
				}
			}.execute();
		}
	}

	@Override
	public Loader<ArrayList<GuideInfo>> onCreateLoader(
			int id, Bundle args) {
		return new AsyncTaskLoader<ArrayList<GuideInfo>>(this) {

			@SuppressWarnings("deprecation")
			@Override
			public ArrayList<GuideInfo> loadInBackground() {
				// This method is called on a background thread and should
				// generate a
				// new set of data to be delivered back to the client.
				ArrayList<GuideInfo> data = null;
				try {
					InAppManager inAppMngr = InAppManager.getInstance(
							getApplicationContext(),
							getString(R.string.app_name));
					// Any exception is swallowed and leaves data null, which onLoadFinished
					// handles like an empty list.
					data = inAppMngr.getAvailableGuides(getApplicationContext(), getMainDao().getNormalizedGuideSku());
				} catch (Exception e) {
				}
				return data;
			}

			@Override
			protected void onStartLoading() {
				// forceLoad on every start means the list is queried afresh each time instead of
				// reusing a cached result.
				super.onStartLoading();
					// always reload
					forceLoad();
			}
		};
	}

	
	@SuppressWarnings({ "deprecation", "rawtypes" })
	@Override
	public void onLoadFinished(Loader loader,
			Object dataParam) {
		// The callbacks are raw, so the result arrives as Object and is cast back to the list
		// type.
		ArrayList<GuideInfo> data = (ArrayList<GuideInfo>) dataParam;
		if (!isFinishing()) {
			if (data != null && !data.isEmpty()) {
				
				listView.setAdapter(null);
				
				GuideEditItemAdapter adapter = new GuideEditItemAdapter(this, data);
				
				listView.setAdapter(adapter);
			} 
			// A null or empty result shows the R.string.None toast instead of changing the
			// adapter.
			if(data == null || data.isEmpty()) {
				GuideUtils.showShortToast(this, R.string.None);
				ActivityNavigator.getInstance();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		if (!isFinishing()) {
			listView.setAdapter(null);
		}
	}

	/**
	 * Last scroll state and visible range reported by the list, kept for onScrollStateChanged.
	 */
	private int scrollState, firstVisibleItem, visibleItemCount;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// Redraws when scrolling stops, or when the visible range runs past the item count; for
		// example, first 8 plus 5 visible is 13, which exceeds a count of 12.
		if (this.scrollState == SCROLL_STATE_IDLE
				|| (listView != null && firstVisibleItem + visibleItemCount > listView
						.getCount())) {
			if (listView != null) {
				listView.invalidate();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only stored here; onScrollStateChanged reads these values.
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
	}

	

	
}
