/*
 * Shows the current guide's voyage screen: a header with logo, destination title and trip dates,
 * above a sticky-header list of trip items read through loader 0. checkServices builds the views
 * and calls startLoadTask. Its AsyncTask loads the header in the background and hands each piece
 * to the UI thread through progress codes 90, 91 and 92, then checks whether the guide must be
 * downloaded again. A failed load is retried up to twice; a finished one starts the loader, whose
 * cursor feeds a VoyageCursorAdapter. While the activity is resumed, download broadcasts are
 * debounced through handler and pushed into the visible rows; reset and refresh reload the list
 * through reloadData.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.model.AgencyInfo;
import com.velbevik.model.DefaultLogo;
import com.velbevik.model.Note;
import com.velbevik.model.TripHeader;
import com.velbevik.storage.AccountUtils;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.storage.VoyageSync;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.ToastUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.component.waiting.DotProgressView;
import com.velbevik.view.fragment.DocumentsDialogFragment;
import com.velbevik.view.fragment.BaseDialogFragment;
import com.velbevik.view.fragment.accommodation.AddTripItemDialog;
import com.velbevik.view.fragment.accommodation.Refreshable;
import com.velbevik.view.fragment.flight.Resettable;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GuideVoyageActivity extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks<Cursor>, PageInfo, Refreshable, Resettable {

	/**
	 * Receives the debounced download broadcasts that downloadReceiver posts, with the broadcast
	 * Intent as the message's obj.
	 */
	final DownloadHandler handler = new DownloadHandler(this);
	
	StickyListHeadersRecyclerGridView guideList;
	SwipeRefreshLayout refreshLayout;
	View uploadButton;
    DateFormat dateFormat, dateFormatShort, dateFormatLong, timeFormat;
	TextView tripDatesView, destinationTitleView;
	boolean isHighDensity;
	ImageView logoView;
	private VoyageCursorAdapter guideAdapter;
	DotProgressView loadingProgress;

	/**
	 * Only broadcasts with this action reach downloadReceiver, and only between onResume and
	 * onPause.
	 */
	private IntentFilter downloadFilter = new IntentFilter("com.velbevik.dl");
 
	/**
	 * Stays true until the first onLoadFinished; while it is true, onDownloadUpdate leaves rows
	 * untouched because no adapter rows exist yet. access$7100 sets it back to true.
	 */
	boolean loadingPending = true;
	/**
	 * Set in onDestroy and cleared again in onResume; onDownloadUpdate checks it before and during
	 * its row loop.
	 */
	boolean destroyed = false;
	/**
	 * Set true when loadHeader starts, and set false only when the chosen logo URL is blank.
	 */
	boolean logoPending;
	/**
	 * Set in the finally block of loadVoyage, whatever the outcome. When getCurrentGuideId threw,
	 * the check uses guide id -1.
	 */
	boolean cacheExists;
	private View rootView;

	private int defaultCode = 0;
	int codeOne = 1;
	int codeTwo = 2;
	int codeThree = 3;
	int codeFour = 4;
	int codeFive = 5;
	int codeSix = 6;
	int codeSeven = 7;
	int codeEight = 8;
	int codeNine = 9;
	int codeTen = 10;
	private int codeEleven = 11;
	int codeTwelve = 12;
	int codeThirteen = 13;
	int codeFourteen = 14;
	int codeFifteen = 15;
	private int codeSixteen = 16;
	int codeSeventeen = 17;
	int codeNineteen = 19;
	int codeTwenty = 20;
	int codeTwentyOne = 21;
	int codeTwentyTwo = 22;
	int codeTwentyThree = 23;
	int codeTwentyFour = 24;
	int codeTwentyFive = 25;
	int codeTwentySix = 26;
	
	private TextView headerTitleView;
	private TextView subtitleView;
	private AccountUtils helper;

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		
		@Override
		public final void onReceive(Context context, Intent intent) {
			// only the latest broadcast within 200 ms is handled
			Message msg = handler.obtainMessage();
			msg.obj = intent;
			// removeCallbacksAndMessages(null) drops every pending message on handler, so a burst
			// collapses to its last broadcast. Broadcasts at 0, 50 and 150 ms give one message,
			// carrying the third intent, delivered at about 350 ms.
			handler.removeCallbacksAndMessages(null);
			handler.sendMessageDelayed(msg, 200);
		}
	};
	
	/**
	 * Both caches are emptied by reloadData before the loader restarts, so rows are rebuilt from
	 * the new cursor. itemCache is also nulled in onDestroy.
	 */
	SparseArray<Note> itemCache = new SparseArray<Note>();
	HashMap<String, Note> keyedCache = new HashMap<String, Note>();
	/**
	 * Counts automatic reruns of startLoadTask after a failure code. onPostExecute allows two, and
	 * access$6700 sets it back to 0.
	 */
	int retryCount = 0;

	static void access$5200(GuideVoyageActivity activity, String sessionId, int guideId) {
		activity.startGuideDownload(sessionId, guideId);
	}

	static void access$5800(GuideVoyageActivity activity) {
		// Reached from the upload button. Without offline mode and without a network connection,
		// nothing opens.
		if (activity.getMainDao().isOfflineMode()
				|| activity.checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_downloading_your_guides)) {
			ActivityNavigator.getInstance().openLoadVoyage(activity);
		}
	}

	static int access$6700(GuideVoyageActivity activity) {
		return activity.retryCount = 0;
	}

	static boolean access$7100(GuideVoyageActivity activity) {
		return activity.loadingPending = true;
	}

	static void access$7800(GuideVoyageActivity activity) {
		DocumentsDialogFragment.newInstance()
				.show(activity.getSupportFragmentManager(), DocumentsDialogFragment.class.toString());
	}

	static void access$8000(GuideVoyageActivity activity) {
		// Runs after each successful load. It does nothing while any download is active, while the
		// activity is finishing, or when appSettings is null.
		if (DownloadManadgerCTIntentService.getActiveDownloads().isEmpty() && !activity.isFinishing() && activity.appSettings != null) {
			long lastPopupTime = activity.appSettings.getLongPref("LAST_TIM_POPUP");
			// show the popup at most once a day
			if (lastPopupTime <= 0L || !(Utils.daysBetween(lastPopupTime, System.currentTimeMillis()) < 1.0)) {
				new GuideVoyageActivityClosure4(activity).execute(new Void[0]);
			}
		}
	}

	public final AccountUtils getHelper() {
		// Created on first use and stopped in onDestroy, but only if it was ever created.
		if (helper == null) {
			helper = new AccountUtils(getApplicationContext(), getMainDao());
		}
		return helper;
	}

	public final void onDownloadUpdate(Intent intent) {
		
		if (isFinishing() || destroyed) return;

		int first = guideList.getFirstVisibleItem();
		int last = guideList.getLastVisibleItem();
		// Widens the range by one row when last + 1 is still below the child count. With first 0,
		// last 3 and six children, last becomes 4.
		last = last + 1 < guideList.getChildCount() ? last + 1 : last;
		
		List<Integer> downloads = DownloadManadgerCTIntentService.getActiveDownloads();
		
		int mode = intent.getIntExtra("mode", -1);
		// Modes 131, 130, 121 and 126 always enable the upload button.
		boolean updateMode = mode == 131;
		
		updateMode |= mode == 130;
		updateMode |= mode == 121;
		updateMode |= mode == 126;
		
		if (uploadButton != null) {
			boolean pendingItemsFound = false;
			if (updateMode) {
				uploadButton.setEnabled(true);
			}
			else {
				// For other modes, the button is enabled when no download is active or when
				// hasPendingDownload() is false. Two active downloads with a pending one disable
				// it.
				pendingItemsFound = (downloads.size() <= 0 || !hasPendingDownload());
				uploadButton.setEnabled(pendingItemsFound);
			}
		}
		
		int offset; View item;
		for (int itemIndex = first; itemIndex <= last;itemIndex++) {
			// Turns the list position into a child index counted from the first visible child, and
			// stops once that index passes the attached children.
			offset = (itemIndex - first);
			if (offset >= guideList.getChildCount()) {
				break;
			}
			
			// Checked on every pass, so a reload or destroy that starts mid-loop stops the row
			// updates.
			if (loadingPending || destroyed) {
				break;
			}
			item = guideList.getChildAt(offset);
			if (item == null) continue;
			
			Object tag = item.getTag();
			// Only rows tagged with a DownloadViewHolder get the intent; header rows and other
			// rows are skipped. The instanceof test already rejects null.
			if (tag != null && tag instanceof DownloadViewHolder) {
				DownloadViewHolder viewHolder = (DownloadViewHolder) tag;
				viewHolder.refresh(intent);
			}
		}
	}

	@Override
	protected final ImageLoader createComponentHelper() {
		return new ImageLoader();
	}
	
	@Override
	public final void handleBack() {
		finish();
	}

	@Override
	public final void onItemUpdate(int code, String message) {
		super.onItemUpdate(code, message);

		// The user confirmed the proceed popup. The work in GuideVoyageActivityClosure7 starts
		// only when a network connection is available.
		if (code == R.string.Do_you_want_to_proceed_now__) {
			if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
				new GuideVoyageActivityClosure7(this).execute(new Void[0]);
			}
		}
		if (code == 2110) {
			try {
				// With a blank message, the current session id is used as the download id. Any
				// exception is logged and not rethrown.
				if (AppUtils.isBlank(message)) {
					SessionUtils.ensureSession(getApplicationContext());
					message = SessionUtils.getSessionId();
				}
				OfflineDataManager.startDownloadService(this, message, SessionUtils.getSessionToken(this), SessionUtils.getSessionCode(getApplicationContext()));
			}
			catch (Exception ex) {
			    AppUtils.logException(ex, false);
			}
		}
	}

	@Override
	public final void onItemAction(int responseCode, String requestCode) {
		super.onItemAction(responseCode, requestCode);

		if (responseCode == R.string.Do_you_want_to_proceed_now__) {
			// Storing the answer time keeps access$8000 from showing the popup again for at least
			// a day.
			AppPreferences.getInstance(getApplicationContext()).setLongPref("LAST_TIM_POPUP", System.currentTimeMillis());
		}
		if (responseCode == 2110) {
			ActivityNavigator.getInstance();
			SessionUtils.ensureSession(getApplicationContext());
			// The report text is the code, two underscores and the session id, e.g. "2110__"
			// followed by the id.
			ActivityNavigator.sendErrorReportEmail(this, responseCode + "__" + SessionUtils.getSessionId());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// stop listening for download progress and state change
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// now it's no more destroyed
		
		destroyed = false;
		
		// listen for download progress and state change
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(downloadReceiver, downloadFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The loader is destroyed before the references are dropped. onLoadFinished also returns
		// early once refreshLayout is null.
		getSupportLoaderManager().destroyLoader(0);
		
		// release local references
		
		tripDatesView = null;
		destinationTitleView = null;
		logoView = null;
		tripDatesView = destinationTitleView = null;
		destroyed = true;
		
		if (guideList != null) {
			guideList = null;
		}
		refreshLayout = null;
		guideAdapter = null;
		downloadFilter = null;
		downloadReceiver = null;
		uploadButton = null;
		dateFormat = null;
		rootView = null;
		headerTitleView = subtitleView = null;
		dateFormatShort = dateFormatLong = timeFormat = null;
		if (helper != null) {
			helper.stop();
		}
		if (itemCache != null) {
			itemCache.clear();
			itemCache = null;
		}
		loadingProgress = null;
	}
	
	final void reloadData() {
		if (keyedCache != null) {
			keyedCache.clear();
		}
		if (itemCache != null) {
			itemCache.clear();
		}
		// restartLoader drops the old loader's data, so the adapter gets a fresh cursor through
		// onLoadFinished.
		getSupportLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.guide_voyage_activity);
		
		loadingProgress = (DotProgressView)findViewById(R.id.loadingViewProgress);
		
		final Context context = getApplicationContext();
		dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		dateFormatShort = Utils.getDayMonthFormat(context);
		dateFormatLong = Utils.getDayMonthFormatMedium(context);
		timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		isHighDensity = appSettings.isHighDensityFlag();

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // Replaces the resource locale with the app's stored locale, so later string and format
        // lookups through these resources follow the app setting.
        conf.locale = AppPreferences.getLocale(context); // <-- your preferred locale
        res.updateConfiguration(conf, res.getDisplayMetrics());
		
        findViewById(R.id.addFreeGuideLL).setVisibility(View.GONE);

        // show settings
        findViewById(R.id.setting).setOnClickListener(new GuideVoyageActivityClosure8(this));

        findViewById(R.id.addNewTransportBtn).setVisibility(View.GONE);

        logoView = (ImageView) findViewById(R.id.hearderLogoIV);
        // The logo takes half the stored screen width, e.g. 540 px on a 1080 px screen.
        logoView.getLayoutParams().width = (AppPreferences.getInstance(getApplicationContext()).screenWidth/2) ;
        tripDatesView = (TextView) findViewById(R.id.yourTripVoyageTV);
        destinationTitleView = (TextView) findViewById(R.id.titleDestinationTV);
        
		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swiperefresh);
	    // setProgressBackgroundColorSchemeResource(R.color.light_light_gray): support-v4 19.1.0 draws its progress as a bar, without background
		refreshLayout.setColorScheme(R.color.mainColor, R.color.mainColor, R.color.mainColor, R.color.mainColor);

		refreshLayout.setOnRefreshListener(new GuideVoyageActivityClosure9(this));
		// setDistanceToTriggerSync(appSettings.swipeDistance): the SwipeRefreshLayout of support-v4 19.1.0 has a fixed trigger distance
		
		guideList = (StickyListHeadersRecyclerGridView) findViewById(android.R.id.list);
		guideList.setStickyHeadersEnabled(true);
		guideList.setLayoutManager(new LinearLayoutManager(context));
		// spacing between list items
		final int margin = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
		guideList.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
		    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		        // Every item gets a bottom margin and only the first gets a top margin, so
		        // adjacent items are one margin apart, not two.
		        outRect.bottom = margin;
		        outRect.left = 0;
		        outRect.right = 0;
		        // desired padding for top of first item
		        int pos = parent.getChildAdapterPosition(view);
		        if (pos == 0) {
		            outRect.top = margin;
		        }
		    } 
		});
		
		uploadButton = findViewById(R.id.uploadGuideBtn);
		uploadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				access$5800(GuideVoyageActivity.this);
			}
		});
		
		findViewById(R.id.contactInfoTV).setVisibility(View.GONE);
		
		// Must run after the views above are found, because the task uses loadingProgress, the
		// header views, refreshLayout and guideList.
		startLoadTask();
	}
	
	/**
	 * Each run creates a new task. The result array holds a status code and the guide id;
	 * onPostExecute reads only the code.
	 */
	public final void startLoadTask() {

		// load data in another thread
		
		new AsyncTask<Void, Object, Object[]>() {
			@Override
			protected final void onPreExecute() {
				super.onPreExecute();
				loadingProgress.start();
			}

			@Override
			protected final Object[] doInBackground(Void... params) {
				return loadVoyage();
			}

			private Object[] loadVoyage() {
				int guideId = -1;
				try {
					// The header status is not checked here; loading goes on to the guide id
					// either way.
					loadHeader();
					guideId = getMainDao().getCurrentGuideId();
					if (getMainDao().needsRedownload(guideId)) {
						GuideVoyageActivity activity = GuideVoyageActivity.this;
						AccountUtils accountUtils = new AccountUtils(getApplicationContext(), getMainDao());
						new Object() {
						};
						// The first slot holds VoyageSync's result, and onPostExecute treats it
						// like any other code.
						return new Object[]{VoyageSync.redownloadVoyage(guideId, activity, accountUtils), guideId};
					}
					return new Object[]{1, guideId};
				}
				catch (Exception ex) {
					AppUtils.logException(ex, false);
					return new Object[]{-502, guideId};
				}
				finally {
					cacheExists = new File(StoragePaths.getInstance(getApplicationContext()).getWikiConfFile(guideId)).exists();
				}
			}

			private Integer loadHeader() {
				Integer result;
				try {
					TripDao dao = getMainDao();
					logoPending = true;
					AgencyInfo agencyInfo = dao.getAgencyInfo();
					if (agencyInfo != null && (new File(StoragePaths.getInstance(getApplicationContext()).getPicturesFolder()
							+ "/picture_app_logo_img_" + agencyInfo.id + "_" + (isHighDensity ? "@2x" : "")).exists()
							|| !AppUtils.isBlank(isHighDensity ? agencyInfo.retinaLogoUrl : agencyInfo.logoUrl))) {
						String fileName = "picture_app_logo_img_" + agencyInfo.id + "_" + (isHighDensity ? "@2x" : "") + ".png";
						String url;
						if (isHighDensity) {
							url = agencyInfo.retinaLogoUrl;
						} else {
							url = agencyInfo.logoUrl;
						}
						// Code 90 always carries three values, name and URL, because
						// onProgressUpdate reads values[2] for it.
						publishProgress(90, fileName, url);
						if (AppUtils.isBlank(url)) {
							logoPending = false;
						}
					} else {
						DefaultLogo defaultLogo = AppPreferences.getInstance(getApplicationContext()).getDefaultLogo(getApplicationContext());
						String url = null;
						if (defaultLogo != null) {
							url = isHighDensity ? defaultLogo.retinaLogoUrl : defaultLogo.logoUrl;
						}
						if (new File(StoragePaths.getInstance(getApplicationContext()).getPicturesFolder()
								+ "/picture_app_logo_img" + (isHighDensity ? "@2x" : "")).exists()
								|| defaultLogo != null && !AppUtils.isBlank(url)) {
							String fileName = "picture_app_logo_img" + (isHighDensity ? "@2x" : "") + ".png";
							publishProgress(90, fileName, url);
							if (AppUtils.isBlank(url)) {
								logoPending = false;
							}
						}
					}
					TripHeader header = dao.getTripHeader();
					if (header == null) {
						result = -500;
					} else {
						// Code 92 carries the title and code 91 the dates. A null header gives
						// -500 and publishes neither.
						publishProgress(92, header.title);
						publishProgress(91, header.dates);
						result = 200;
					}
				}
				catch (Exception ex) {
					AppUtils.logException(ex, false);
					result = -500;
				}
				return result;
			}

			@Override
			protected final void onProgressUpdate(Object... values) {
				super.onProgressUpdate(values);
				// Progress needs a code and at least one value; anything shorter is ignored.
				if (values == null || values.length < 2 || values[0] == null) {
					return;
				}
				try {
					switch (Integer.valueOf(values[0].toString())) {
						case 90: {
							String fileName = values[1] != null ? values[1].toString() : null;
							String url = values[2] != null ? values[2].toString() : null;
							getComponentHelper().displayWithOptions(fileName, url, logoView, getApplicationContext(), true,
									StoragePaths.getInstance(getApplicationContext()).getPicturesFolder(), true);
							break;
						}
						case 91:
							if (tripDatesView != null) {
								if (values[1] != null && values[1] instanceof Date[]) {
									Date[] dates = (Date[]) values[1];
									tripDatesView.setVisibility(View.VISIBLE);
									String start = dateFormat.format(dates[0]);
									String end = dateFormat.format(dates[1]);
									// If start and end format to the same text, only one date is
									// shown; otherwise "start - end".
									if (!start.equalsIgnoreCase(end)) {
										tripDatesView.setText(start + " - " + end);
									} else {
										tripDatesView.setText(start);
									}
									// The end and start times are stored in epoch milliseconds.
									// When dates are missing or not a Date array, both keys are
									// removed and the text is cleared.
									appSettings.setLongPref("LOCALYTICS_END_DATE", dates[1].getTime());
									appSettings.setLongPref("LOCALYTICS_START_DATE", dates[0].getTime());
									break;
								}
								appSettings.removePrefs(new String[]{"LOCALYTICS_END_DATE", "LOCALYTICS_START_DATE"});
								tripDatesView.setText("");
							}
							break;
						case 92:
							if (destinationTitleView != null) {
								destinationTitleView.setText("");
								if (values[1] != null && values[1] instanceof String) {
									String title = values[1].toString();
									if (!AppUtils.isBlank(title)) {
										destinationTitleView.setText(title);
									}
								}
							}
							break;
						default:
							break;
					}
				}
				catch (Exception ex) {
					AppUtils.logException(ex, false);
				}
			}

			@Override
			protected final void onPostExecute(Object[] results) {
				super.onPostExecute(results);
				
				if (isFinishing() || results == null) return;
				try {
					int code = Integer.valueOf(results[0].toString());
					// Only -500, -501 and -502 count as failures. Without a network connection, a
					// toast is shown and there is no retry.
					if (code == -500 || code == -501 || code == -502) {
						if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
							ToastUtils.showShortToast(GuideVoyageActivity.this, R.string.No_network_is_detected);
							return;
						}
						// With retryCount at 0 and then 1, the task reruns; the third failure
						// resets the count and shows a message. -500 gets the authentication
						// message and the others the generic error.
						if (retryCount < 2) {
							retryCount++;
							startLoadTask();
						} else {
							access$6700(GuideVoyageActivity.this);
							if (code != -501 && code != -502) {
								showInfoMessage(R.string.The_connection_to_the_authentication_server_failed);
							} else {
								showInfoMessage(R.string.An_error_has_occured__please_try_later);
							}
						}
						return;
					}
				}
				catch (Exception ex) {
					// an unreadable result still loads the list
				}
				finally {
					// Runs on every path, including the early returns above.
					loadingProgress.stop();
				}
				// setProgressViewOffset(false, 0, 24dp): support-v4 19.1.0 draws its progress as a bar at the top, without offset
				refreshLayout.setRefreshing(true);
				getSupportLoaderManager().initLoader(0, null, GuideVoyageActivity.this);
				access$8000(GuideVoyageActivity.this);
			}
		}.execute(new Void[0]);
	}
	
	public final void startLoadingGuide(final int guideId) { 	    
		new GuideVoyageActivityClosure3(this, guideId).execute(new Void[0]);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Request 35: result 412 finishes this screen, and a cancel restarts it.
    	if (requestCode == 35 && resultCode == 412) {
    		finish();
    	}
    	else if (requestCode == 35 && resultCode == Activity.RESULT_CANCELED) {
    		restart();
    	}
    	if (resultCode == Activity.RESULT_CANCELED) {
    		switch (requestCode) {
	    		case 37: {
	    			SessionUtils.ensureSession(getApplicationContext());
	    			// After request 37 is cancelled, the session code is passed as the guide id to
	    			// startGuideDownload.
	    			startGuideDownload(SessionUtils.getSessionId(), SessionUtils.getSessionCode(getApplicationContext()));
	    			break;
	    		}
    		}
    	}
    }
    
	private void startGuideDownload(String sessionId, int guideId) {
		new GuideVoyageActivityClosure5(this, sessionId, guideId).execute(new Void[0]);
    }

	/**
	 * Returns true only when the DAO is set, the default language link is opened and the scroll
	 * state preference is removed, all without an exception. Any failure is logged and gives
	 * false.
	 */
	public final boolean saveGuide(int guideId, AttractionDao extendedDao) {
		boolean saved = false;
		try {
		
			PreferencesHelper helper = PreferencesHelper.getInstance(getApplicationContext());
			helper.setDao(extendedDao);
			helper.setCurrentPeriod(null);
			String langCode = mainDao.getDefaultLanguageLink(guideId);
			extendedDao.open(langCode, false);
		    
		    appSettings.removePref("KY_KEY_SCROLL_STATE");
			saved = true;
		}
		catch (Exception ex) {
		    AppUtils.logException(ex, false);
		}
		return saved;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int code, Bundle args) {
		// Every call returns the same loader type, whatever the id; this activity only uses id 0.
		return new GuideVoyageActivityClosure6(this, this);
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
		
		if (isFinishing()) {
			return;
		}
		
		if (refreshLayout == null) {
			return;
		}
		
		// The first cursor creates and attaches the adapter; later cursors are swapped in.
		// Clearing loadingPending lets onDownloadUpdate refresh rows.
		if (guideAdapter == null) {
			guideAdapter = new VoyageCursorAdapter(this, data);
			guideList.setAdapter(guideAdapter);
		}
		else {
			guideAdapter.swapCursor(data);
		}
		loadingPending = false;
		refreshLayout.setRefreshing(false);
		loadingProgress.stop();
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
		if (!isFinishing() && guideAdapter != null) {
			// Swapping in null takes the old cursor out of the adapter.
			guideAdapter.swapCursor(null);
		}
	}

	@Override
	public final String getSubjectKey() {
		String name = getClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getSessionId();
	}

	@Override
	public final String getSubtitle() {
		String name = GuideVoyageActivity.class.getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_MAP_MODE_" + name + "_" + SessionUtils.getSessionId();
	}

	@Override
	public final String getName2() {
		return null;
	}

	@Override
	public final String getImageUrl() {
		return null;
	}

	@Override
	public final String getCode() {
		return null;
	}

	@Override
	public final String getPoiIdKey() {
		String name = getClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "id_poi_key_of_br_" + name + "_" + SessionUtils.getSessionId();
	}

	@Override
	public final String getType() {
		String name = getClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "CURRENT_POSITION_POI_" + name + "_" + SessionUtils.getSessionId();
	}

	@Override
	public final String getLink() {
		String name = getClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_HAS_VIEW_PAGER_" + name + "_" + SessionUtils.getSessionId();
	}

	@Override
	public final void reset() {
		reloadData();
	}

	@Override
	public final void refresh() {
		// a hotel was added: close the form that added it and show the voyage's items again
		BaseDialogFragment.removeExistingDialog(getSupportFragmentManager(), AddTripItemDialog.class.toString());
		reloadData();
	}
}
