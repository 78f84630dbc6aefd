/*
 * Shows the list of guides offered for in-app purchase and starts the download and opening of a
 * chosen guide. An AsyncTaskLoader with id 0 asks InAppManager for the guide list, optionally
 * restoring earlier purchases. Each result replaces the recycler adapter and its header
 * decoration. Between onResume and onPause, local "com.velbevik.dl" broadcasts are debounced and
 * passed to IAMtripHandler. Choosing a guide or option leads to startSyncTask, which builds a
 * ValidationState off the main thread, starts the offline download service when the data is
 * incomplete, and then either reloads the list or stores a DAO and opens the guide.
 */
package com.velbevik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AbsListView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.Article;
import com.velbevik.model.GuideInfo;
import com.velbevik.model.ValidationState;
import com.velbevik.storage.InAppManager;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.adapter.listener.HeaderDecoration;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;

import java.util.ArrayList;

/**
 * 
 * In App purchassing guide list
 *
 */
public class GuideIAMtripActivity extends AbstractMtripActivity implements
		LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener,
		Refreshable, PurchaseOptionsListener {
	
	
	
	public String imageSuffix;
	/**
	 * List position to scroll to after the next successful load; -1 means none. The field starts
	 * at 0, so the first non-empty load scrolls to the top.
	 */
	private int pendingScrollPosition;
	HeaderDecoration adapterWrapper;
	StickyListHeadersRecyclerGridView gridView;
	/**
	 * Action listened for by refreshReceiver. The receiver is registered in onResume and
	 * unregistered in onPause, so broadcasts sent while paused are not seen.
	 */
	IntentFilter refreshFilter = new IntentFilter("com.velbevik.dl");
	/**
	 * When true, back reloads the list without restoring purchases instead of closing the
	 * activity.
	 */
	boolean restoring = false;
	/**
	 * Set while the loader works or the list is scrolling; dispatchIntent stops refreshing rows
	 * while it is true.
	 */
	boolean loading = true;
	private int scrollState, firstVisibleItem, visibleItemCount;
	IAMtripHandler handler = new IAMtripHandler(this);
	
	@Override
	protected final ImageLoader createComponentHelper() {
		// The ImageLoader is built with the white colour from resources.
		return new ImageLoader(AppUtils.getColor(
				getApplicationContext(), R.color.white));
	}
	
	@Override
	public final void handleBack() {
		// The first back press after a restore resets the flag and reloads; a second back press
		// finishes the activity.
		if(restoring){
			restoring = false;
			restartLoader2(false);
		}else{
			finish();
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(refreshReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, refreshFilter);
	}
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Message m = handler.obtainMessage();
			m.obj = intent;
			// Dropping every pending message first collapses a burst of broadcasts into one. Two
			// broadcasts 100 ms apart deliver only the second intent, 200 ms after it arrives.
			handler.removeCallbacksAndMessages(null);
			handler.sendMessageDelayed(m, 200);
		}
	}; 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loader is destroyed so a late result cannot reach the views that are cleared below.
		getSupportLoaderManager().destroyLoader(0);
		imageSuffix = null;
		if(gridView != null){
			gridView.setAdapter(null);
			gridView = null;
		}
		refreshFilter = null;
		refreshReceiver = null;
		handler = null;
		adapterWrapper = null;
	}
	
	/** Loads the guide list again. */
	@Override
	public final void refresh() {
		restartLoader2(false);
	}

	/**
	 * restartLoader drops any running load with id 0 and starts a new one; loadInBackground reads
	 * the flag from these arguments.
	 */
	private void restartLoader2(boolean restorePreviousPurchases) {
		Bundle arguments = new Bundle();
		arguments.putBoolean("restore_previous_p", restorePreviousPurchases);
		getSupportLoaderManager().restartLoader(0, arguments, GuideIAMtripActivity.this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guide_in_app_activity_mtrip);
		// show spinner
		sendHandlerMessage(95);
		
		// Picks the thumbnail suffix, for example "_thb@2x" on xhdpi screens and "_thb" otherwise.
		final boolean isXhdpi = appSettings.isXhdpi();
		AppPreferences.setResetGmap(getApplicationContext(), true);

		imageSuffix = "_thb"
				+ (isXhdpi ? "@2x" : "");

		// language
		Resources resources = getResources();
		// Applies the locale stored in preferences to the resources, so later getString calls use
		// the saved language.
		final Configuration config = resources.getConfiguration();
		config.locale = AppPreferences.getLocale(getApplicationContext());
		resources.updateConfiguration(config, resources.getDisplayMetrics());

		/* reset edit mode */
		appSettings.removePref("is_edit_mode");

		// The About button reads the default article's HTML in the background and opens it in a
		// web view. Relative links resolve against the "files" folder of the current data
		// directory.
		findViewById(R.id.aboutBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			new AsyncTask<Void, Void, String>() {
				
				@Override
				protected String doInBackground(Void... params) {
					return loadArticleText();
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (!isFinishing() && result != null) {
						// hide spinner
						notifyProgress(95);
						// navigate to article
						ActivityNavigator.getInstance().openAboutWebView(GuideIAMtripActivity.this, result,
								getString(R.string.About),
								"file://" + StoragePaths
										.getInstance(getApplicationContext()).getCurrentDataDir(getApplicationContext()) + "/files");
					}
				}

				// Returns null when there is no default article or the DAO throws, and the
				// exception is swallowed. In that case onPostExecute neither navigates nor hides
				// the spinner.
				private String loadArticleText() {
					String articleText = null;
					try {
						Article item = getMainDao().getDefaultArticle();
						if (item != null) {
							articleText = item.textHtml;
						}
					} catch (Exception ignored) {
					}
					return articleText;
				}
				
				protected void onPreExecute() {
					super.onPreExecute();
					// show spinner
					sendHandlerMessage(95);
				}

			}.execute();
		}
		});
		findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivityNavigator.getInstance().openPanelList(GuideIAMtripActivity.this);
			}
		});
		
		

		// init list
		gridView = (StickyListHeadersRecyclerGridView) findViewById(R.id.itemsLV);
		gridView.setHasFixedSize(true);
		gridView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		
		Bundle arguments = new Bundle();
		// initLoader reuses an existing loader with id 0 if one is present. The restore flag comes
		// from the launching intent's extra and defaults to false.
		arguments.putBoolean("restore_previous_p", getIntent().getBooleanExtra("restore_previous_p", false));
		getSupportLoaderManager().initLoader(0, arguments, this);
	}

	@Override
	public final void showError(String message) {
		
		ActivityNavigator.getInstance();
		ActivityNavigator.showChoiceDialog(
				GuideIAMtripActivity.this,
				getString(R.string.Cancel),
				getString(R.string.try_again),
				message,
				1);
		
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	public final void onItemUpdate(int downloadId, String updatedGuideSKU) {
		// Ids 470139, 1 and 2110 are handled here; any other id falls through to the superclass.
		if (downloadId == 470139) {
			ViewUtils.showPurchaseOptions(GuideIAMtripActivity.this, updatedGuideSKU, GuideIAMtripActivity.this);
		} else if (downloadId == 1) {
		
			// For id 1 this only checks the network and shows the given message when it is absent.
			if(!checkNetworkAvailable(R.string.To_restore_your_purchased_guides_you_need_to_be_connected_to_the_internet)) {
				return;
			}

		} else if(downloadId == 2110){
			try{
				SessionUtils.ensureSession(getApplicationContext());
				// Restarts the download service for the session's guide. A failure is logged
				// rather than shown to the user.
				OfflineDataManager.startDownloadService(GuideIAMtripActivity.this,
						SessionUtils.getGuideSku(), SessionUtils.hasNetworkAccess(GuideIAMtripActivity.this),
						SessionUtils.getDownloadSettings(getApplicationContext()));
			}catch(Exception e){
				AppUtils.logException(e, false);
			}
		} else {
			super.onItemUpdate(downloadId, updatedGuideSKU);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onItemAction(int downloadId, String guideSKU) {
		super.onItemAction(downloadId, guideSKU);
		// The superclass runs first for every id. Id 1 then restarts the activity, and id 2110
		// sends an error report whose text is, for example, "2110__" followed by the session's
		// guide SKU.
		if (downloadId == 1) {
			restart();
		}

		if(downloadId == 2110){
			ActivityNavigator.getInstance();
			SessionUtils.ensureSession(getApplicationContext());
			ActivityNavigator.sendErrorReportEmail(GuideIAMtripActivity.this, downloadId + "__"
					+ SessionUtils.getGuideSku());
		}
	}

	
	
	@Override
	public Loader<ArrayList<GuideInfo>> onCreateLoader(
			int id, Bundle args) {
		// The loader returns null when anything throws, and onLoadFinished then clears the list.
		// Because onStartLoading calls forceLoad, every start queries InAppManager again instead
		// of reusing a cached result.
		return new AsyncTaskLoader<ArrayList<GuideInfo>>(this) {

			@Override
			public ArrayList<GuideInfo> loadInBackground() {
				// This method is called on a background thread and should
				// generate a
				// new set of data to be delivered back to the client.
				ArrayList<GuideInfo> data = null;
				Context applicationContext = getApplicationContext();
				try {
					loading = true;
					InAppManager inAppMngr = InAppManager.getInstance(
							applicationContext,
							getString(R.string.app_name));
					boolean restorePreviousPurchases = false;
					if(args != null){
						restorePreviousPurchases = args.getBoolean("restore_previous_p", false);
					}
					data = inAppMngr.getGuideList(restorePreviousPurchases, getMainDao().getNormalizedGuideSku());
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}

				return data;
			}

			@Override
			protected void onStartLoading() {
				super.onStartLoading();
					// always reload
					forceLoad();
			}
		};
	}

	
	@SuppressWarnings("rawtypes")
	@Override
	public void onLoadFinished(Loader loader,
			Object dataParam) {
		// The raw callback type requires this unchecked cast. Results that arrive after the
		// activity starts finishing are ignored.
		ArrayList<GuideInfo> data = (ArrayList<GuideInfo>) dataParam;
		if (!isFinishing()) {
			if (data == null) {
				gridView.setAdapter(null);
				// hide spinner
				notifyProgress(95);
				
			} else {// add headers
				IAMtripRecyclerAdapter adapter = new IAMtripRecyclerAdapter(this, data);
				gridView.setAdapter(adapter);
				//remove existent
				if(adapterWrapper != null){
					gridView.removeItemDecoration(adapterWrapper);
					adapterWrapper = null;
				}
				//set wrapper
				adapterWrapper = new HeaderDecoration(adapter, 0.0F);
				gridView.addItemDecoration(adapterWrapper, 0);
				
				loading = false;
				// check for scroll position request
				if (pendingScrollPosition != -1 && pendingScrollPosition < data.size()) {
					// reset pending scroll position
					gridView.scrollToPosition(pendingScrollPosition);
					pendingScrollPosition = -1;
				}

				// hide spinner
				notifyProgress(95);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		if (!isFinishing()) {
			gridView.setAdapter(null);
			// hide spinner
			notifyProgress(95);
		}
	}
	
	
	
		//scroll listeners 
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any scroll state other than idle counts as loading, which pauses row refreshes in
			// dispatchIntent.
			this.loading = scrollState!=SCROLL_STATE_IDLE;
			this.scrollState = scrollState;
			if (this.scrollState == SCROLL_STATE_IDLE
					|| (gridView != null && firstVisibleItem + visibleItemCount > gridView
							.getChildCount())) {
				if (gridView != null) {
					gridView.invalidate();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			this.firstVisibleItem = firstVisibleItem;
			this.visibleItemCount = visibleItemCount;
		}


	/**
	 * Passes an intent to the holder of each visible row, plus one row past the last visible one
	 * when a child exists for it.
	 */
	public final void dispatchIntent(Intent intent) {
		if (isFinishing()) {
			return;
		}
		try {
			// dispatch the intent
			int firstVisibleElement = gridView.getFirstVisibleItem();
			// Example: first visible 3 and last visible 7. With 10 children, the last becomes 8;
			// with 6 children, it stays 7. Child views are indexed from 0, so row i maps to child
			// i minus 3.
			int lastVisibleElement = gridView.getLastVisibleItem();
			// if it's greater than the last visible
			// increment it
			lastVisibleElement = lastVisibleElement + 1 < gridView
					.getChildCount() ?lastVisibleElement + 1 : lastVisibleElement;

			
			// The loop checks loading at every step and stops as soon as a reload or scroll
			// begins.
			for (int i = firstVisibleElement; i <= lastVisibleElement && !loading; i++) {
				Object tag = gridView.getChildAt(i - firstVisibleElement).getTag();
				if (tag != null && tag instanceof BaseDownloadItemHolder){
					((BaseDownloadItemHolder) tag).refresh(intent);
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	@Override
	public final void onDownloadSelected() {
		Context applicationContext = getApplicationContext();
		// The download flag is set to false before the sync starts, matching option 42.
		SessionUtils.setDownloadFlag(false, applicationContext);
		SessionUtils.ensureSession(applicationContext);
		startSyncTask(SessionUtils.getGuideSku());
	}

	void startSyncTask(final String sku) {
		final Context applicationContext = getApplicationContext();
		final boolean hasNetworkAccess = SessionUtils.hasNetworkAccess(applicationContext);
		//remember position
		if(hasNetworkAccess && gridView != null){
			pendingScrollPosition = gridView.getFirstVisibleItem();
		}else{
			pendingScrollPosition = -1;
		}
		new AsyncTask<Void, Void, ValidationState>() {
			

			@Override
			protected ValidationState doInBackground(
					Void... params) {
			
				return loadValidationState();
			}

			@Override
			protected void onPostExecute(ValidationState state) {
				super.onPostExecute(state);
				if (!isFinishing()) {
					if (state == null) {
						// hide spinner
						notifyProgress(95);
						return;
					}
					// check if we need to validate the state
					if (!state.isComplete() && state.hasMissingParts()) {
						// reload new data
						restartLoader2(false);
						OfflineDataManager.startDownloadService(GuideIAMtripActivity.this,
								state.guideKey, hasNetworkAccess, SessionUtils.getDownloadSettings(getApplicationContext()));
					} else {
						if(!state.isComplete()){
							OfflineDataManager.startDownloadService(GuideIAMtripActivity.this,
								state.guideKey, hasNetworkAccess, SessionUtils.getDownloadSettings(getApplicationContext()));
						}
						// save guide name and key to session
						new AsyncTask<Void, Void, Boolean>() {
							
							@Override
							protected Boolean doInBackground(
									Void... params) {
								
								return saveGuideData();
							}

							@Override
							protected void onPostExecute(Boolean result) {
								super.onPostExecute(result);
								// hide spinner
								notifyProgress(95);
								if(result.booleanValue()){
									ActivityNavigator.getInstance().openAds(GuideIAMtripActivity.this);
								}else{
									ActivityNavigator.getInstance().openGuide(GuideIAMtripActivity.this);
								}
							}
							
							protected void onPreExecute() {
								super.onPreExecute();
								// show spinner
								sendHandlerMessage(95);
							}
							
							// Sets the guide's DAO on PreferencesHelper and clears the stored
							// scroll state. As written it returns false, so onPostExecute opens
							// the guide rather than the ads.
							private Boolean saveGuideData() {
								AttractionDao dao;
								try {
									dao = new AttractionDao(getApplicationContext(), state.guideKey);
									PreferencesHelper.getInstance(getApplicationContext()).setDao(dao);
									appSettings.removePref("KY_KEY_SCROLL_STATE");
								} catch (Exception e) {
									AppUtils.logException(e, false);
								}
								return false;
							}

							
						
						}.execute();
					}
					// This runs right after the nested task is started, not after it finishes. The
					// nested task hides the spinner itself when it completes.
					notifyProgress(95);
				}
			}

			

			protected void onPreExecute() {
				super.onPreExecute();
				// show spinner
				sendHandlerMessage(95);
			}
			
			/**
			 * load guide information
			 */
			private ValidationState loadValidationState() {
				ValidationState state = null;
				try {
					// A null state is returned on failure, and onPostExecute then only hides the
					// spinner.
					state = OfflineDataManager.buildDataState(getApplicationContext(), sku,
						hasNetworkAccess);
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
				return state;
			}

		}.execute();
	}

	@Override
	public final void onOptionSelected(int optionId) {
		Context applicationContext = getApplicationContext();
		switch (optionId) {
		case 40:
			SessionUtils.setDownloadFlag(true, applicationContext);
			ActivityNavigator.getInstance();
			CouponCodeDialog.newInstance(getSupportFragmentManager());
			break;
		case 41:
			SessionUtils.setDownloadFlag(true, applicationContext);
			SessionUtils.ensureSession(applicationContext);
			startSyncTask(SessionUtils.getGuideSku());
			break;
		case 42:
			SessionUtils.setDownloadFlag(false, applicationContext);
			SessionUtils.ensureSession(applicationContext);
			startSyncTask(SessionUtils.getGuideSku());
			break;
		case 43:
			SessionUtils.ensureSession(applicationContext);
			startPurchase(SessionUtils.getPendingPurchase(applicationContext), true);
			break;
		case 44:
			restartLoader2(true);
			break;
		}
	}

	@Override
	public final void onPurchaseSucceeded(String guideId) {
		// Reloads the list with restore set, so the guide list is fetched again after the
		// purchase.
		super.onPurchaseSucceeded(guideId);
		restartLoader2(true);		
	}
}
