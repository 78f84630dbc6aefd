/*
 * Shows a list with a "Your Itinerary" section and a "Suggested Itineraries" section, built from
 * local trip data that is first refreshed from the server. checkServices wires up the views and
 * starts loadTask. That task clears the main trip, starts loader 0 so local rows show at once, and
 * syncs trips from the server unless a shared template exists. It then reads the trip plan's day
 * range and restarts the loader. The loader turns two cursors into SearchResult rows, and
 * onLoadFinished restores a first-visible position that onPause saved under a per-class,
 * per-session preference key.
 */
package com.velbevik.view;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.RecordInfo;
import com.velbevik.storage.AccountUtils;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.DateSelectionListener;
import com.velbevik.view.fragment.ToolBarFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideSuggestedItineraryActivity extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks<ArrayList<SearchResult>>, AbsListView.OnScrollListener, ItemSelectListener,
		DateSelectionListener {

	/**
	 * Initial load task; also used by syncTripsFromServer as an abort signal, since a null or
	 * cancelled task stops the sync loops.
	 */
	private AsyncTask<Void, Void, ContentPeriod> loadTask;
	private StickyListHeadersRecyclerGridView tripList;
	String title;
	long fromDate;
	long toDate;
	SwipeRefreshLayout swipeRefresh;

	/**
	 * Runs the blocking trip-list fetch so the calling background thread can wait on it with
	 * get().
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());

	public GuideSuggestedItineraryActivity() {}

	/**
	 * A null or empty result clears the adapter. Otherwise the saved position is used only if 0 <
	 * saved < size, and is then removed. For example, saved 3 with 10 rows scrolls to 3 and clears
	 * the pref. Saved 12 with 10 rows scrolls to 0 and keeps the pref.
	 */
	@Override
	public void onLoadFinished(Loader<ArrayList<SearchResult>> loader, final ArrayList<SearchResult> o) {
		if (!isFinishing()) {
			if (o != null && !o.isEmpty()) {
				tripList.setAdapter(new GuideSuggestedItineraryAdapter(this, o));
				String sk = selectionKey();
				int saved = appSettings.getIntOrZero(sk);
				int sz = o.size();
				if (saved > 0 && sz > 0 && saved < sz) {
					tripList.scrollToPositionSafely(saved);
					appSettings.removePref(sk);
				} else {
					tripList.scrollToPositionSafely(0);
				}
			} else {
				tripList.setAdapter((RecyclerView.Adapter) null);
			}
		}
	}

	/**
	 * Clears the saved position and blocks onPause from writing it back, so the next visit starts
	 * at the top.
	 */
	@Override
	public final void handleBack() {
		appSettings.removePref(selectionKey());
		skipSelectionSave = true;
		ActivityNavigator.getInstance().openGuide(this);
	}

	private boolean skipSelectionSave;

	/**
	 * Cancelling loadTask with interruption triggers its onCancelled, which also cancels
	 * requestFuture when one is set.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dateFormat = null;
		if (loadTask != null) loadTask.cancel(true);
		loadTask = null;
		title = null;
		tripList = null;
		swipeRefresh = null;
		requestFuture = null;
	}

	@Override
	protected final void checkServices(final Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);

		setContentView(R.layout.guide_suggested_itinerary_activity);
		dateFormat = Utils.getDayMonthFormat(getApplicationContext());
		View v = findViewById(R.id.refreshBtn);
		v.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public final void onClick(View paramView) {
				// Ignores taps while a swipe refresh is already running, so two syncs are not
				// started in parallel from the button.
				if ((swipeRefresh == null || !swipeRefresh.isRefreshing()) && !isFinishing()) {
					loadTrips();
				}
			}

		});

		v = findViewById(R.id.onlineBtn);
		v.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public final void onClick(View paramView) {
				retryIfOnline();
			}
		});

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public final void onRefresh() {
				loadTrips();
			}

		});
		// setDistanceToTriggerSync(appSettings.swipeDistance): the SwipeRefreshLayout of support-v4 19.1.0 has a fixed trigger distance
		tripList = (StickyListHeadersRecyclerGridView) findViewById(android.R.id.list);
		tripList.setHasFixedSize(true);
		LinearLayoutManager man = new LinearLayoutManager(getApplicationContext());
		tripList.setLayoutManager(man);
		final int pad = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
		// Every item gets pad below it. Only position 0 also gets pad above, so the list's top gap
		// matches the gaps between items.
		tripList.addItemDecoration(new RecyclerView.ItemDecoration() {

			@Override
			public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				outRect.bottom = pad;
				outRect.left = 0;
				outRect.right = 0;
				if (parent.getChildAdapterPosition(view) == 0) {
					outRect.top = pad;
				}
			}

		});

		// The spinner is shown in onPreExecute and hidden in onPostExecute. After the sync, the
		// loader is restarted so rows written by the sync appear.
		loadTask = new AsyncTask<Void, Void, ContentPeriod>() {

			@Override
			protected final ContentPeriod doInBackground(Void[] arg0) {
				ContentPeriod loadTripInBackground = loadTripInBackground();
				return loadTripInBackground;
			}

			@Override
			protected final void onCancelled(ContentPeriod result) {
				super.onCancelled(result);
				if (requestFuture != null) {
					requestFuture.cancel(true);
				}
			}

			@Override
			protected final void onPostExecute(ContentPeriod unused) {
				if (!isFinishing()) {
					// A null plan keeps the previous fromDate and toDate.
					if (unused != null) {
						fromDate = unused.getStartDay();
						toDate = unused.getEndDay();
					}
					getSupportLoaderManager().restartLoader(0, null, GuideSuggestedItineraryActivity.this);
					if (swipeRefresh != null) {
						swipeRefresh.setRefreshing(false);
					}
				}
			}

			@Override
			protected final void onCancelled() {
				super.onCancelled();
				if (requestFuture != null) {
					requestFuture.cancel(true);
				}
			}

			@Override
			protected final void onPreExecute() {
				// setProgressViewOffset(false, 0, 24dp): support-v4 19.1.0 draws its progress as a bar at the top, without offset
				if (swipeRefresh != null) {
					swipeRefresh.setRefreshing(true);
				}
			}

			// title is set here before any loader run can need it as the fallback name for the
			// recent-trip row. initLoader must run on the UI thread, so it is posted, and the list
			// shows local data while the sync continues. The trip plan is read only when the
			// activity is not finishing, so a finishing activity returns null.
			private ContentPeriod loadTripInBackground() {
				ContentPeriod trip;
				trip = null;
				try {
					title = getString(R.string.My_Itinerary___STRING, new Object[] { getGuideDao().getGuideName(true) });
					guideDao.clearMainTrip();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getSupportLoaderManager().initLoader(0, null, GuideSuggestedItineraryActivity.this);
						}
					});
					// Trips are synced from the server only when no shared template exists.
					if (!guideDao.hasSharedTemplate()) {
						syncTripsFromServer();
					}
				} catch (Exception ex) {
					AppUtils.logException(ex, false);
				}
				boolean cancel = isFinishing();
				if (!cancel) {
					trip = getGuideDao().getTripPlan();
				}
				return trip;
			}

		};
		loadTask.execute();

		ToolBarFragment toolBarFragment = (ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
		toolBarFragment.selectTab(R.id.myTripRL);
	}

	@Override
	protected void onPause() {
		// Only positions above 0 are stored, because restoring treats 0 (what getIntOrZero returns
		// when unset) as nothing saved.
		if (!skipSelectionSave && tripList != null && tripList.getFirstVisibleItem() > 0) {
			appSettings.setIntPref(selectionKey(), tripList.getFirstVisibleItem());
		}
		super.onPause();
	}

	/**
	 * Manual refresh. syncTripsFromServer returns -1 when it ran through, and then the loader is
	 * rebuilt. Any other result (0: empty or aborted fetch) shows an error toast, but only when
	 * checkNetworkAvailable reports a connection.
	 */
	public final void loadTrips() {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected final Integer doInBackground(Void[] arg0) {
				int ret = syncTripsFromServer();
				return ret;
			}

			@Override
			protected final void onCancelled(Integer result) {
				super.onCancelled(result);
				if (requestFuture != null) {
					requestFuture.cancel(true);
				}
			}

			@Override
			protected final void onPostExecute(Integer result) {
				if (!isFinishing()) {
					try {
						if (result == -1) {
							getSupportLoaderManager().restartLoader(0, null, GuideSuggestedItineraryActivity.this);
						} else if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
							GuideUtils.showShortToast(GuideSuggestedItineraryActivity.this, R.string.An_error_has_occured__please_try_later);
						}
					} catch (Exception ex) {
					} finally {
						if (swipeRefresh != null) {
							swipeRefresh.setRefreshing(false);
						}
					}
					super.onPostExecute(result);
				}
			}

			@Override
			protected final void onPreExecute() {
				if (swipeRefresh != null) {
					swipeRefresh.setRefreshing(true);
				}
			}

			@Override
			protected final void onCancelled() {
				super.onCancelled();
				if (requestFuture != null) {
					requestFuture.cancel(true);
				}
			}

		}.execute();

	}

	/**
	 * Acts only when the network is available and no upgrade dialog is shown. A logged-in user
	 * goes to trip loading with this intent as parent. Otherwise login opens with request code
	 * 12111111.
	 */
	final void retryIfOnline() {
		if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet) && !showUpgradeDialog()) {
			if (AccountUtils.isLoggedIn(getApplicationContext())) {
				ActivityNavigator.getInstance().openLoadTripWithParent(this, getIntent());
			} else {
				ActivityNavigator.getInstance().openLoginMain(this, 12111111);
			}
		}
	}

	/**
	 * Blocks the calling thread, so it must run off the UI thread. It returns 0 when the fetch
	 * yields null or no trips, or the activity is finishing or loadTask is gone or cancelled.
	 * Otherwise it returns -1, including after a logged exception. Each trip is parsed in its own
	 * try, so one bad entry is logged and the loop moves to the next.
	 */
	final int syncTripsFromServer() {

		try {
			new Tracker2();
			AccountUtils accounts = new AccountUtils(getApplicationContext(), getGuideDao());
			final AccountUtils accountUtils = accounts;
			// fetchTrips swallows exceptions, so a failed request shows up as a null array and
			// leads to the 0 result.
			Callable<JSONArray> task = new Callable<JSONArray>() {
				@Override
				public final JSONArray call() throws Exception {
					return fetchTrips();
				}

				private JSONArray fetchTrips() {
					JSONArray array = null;
					try {
						array = accountUtils.fetchTripList();
					} catch (Exception ex) {
					}
					return array;
				}
			};
			// submit the request and wait for its result
			Future<JSONArray> obtain = executor.submit(task);
			JSONArray trips = obtain.get();
			if (trips == null || trips.length() <= 0 || isFinishing() || loadTask == null || loadTask.isCancelled()) {
				return 0;
			}
			boolean cancel = isFinishing();
			if (!cancel) {
				int sz = trips.length();
				// Template trips are removed before any fetched trip is written, so local template
				// trips are replaced by the server list.
				guideDao.removeTemplateTrips();
				JSONObject trip;
				JSONArray tripInfos;
				int iSz;
				RecordInfo ri;
				JSONObject ti;
				String tmp;
				JSONArray visits;
				int k;

				int pk;

				for (int i = 0; i < sz; i++) {
					cancel = isFinishing();
					if (cancel) {
						break;
					} else if (loadTask == null || loadTask.isCancelled()) {
						break;
					} else {
						ContentPeriod trip2 = new ContentPeriod();
						try {
							trip = trips.optJSONObject(i);
							trip2.isMain = true;
							trip2.title = trip.optString("name");
							trip2.userId = trip.optInt("user_id");
							// The server "id" goes into maxDay and serves as the share id that
							// maps to the local primary key.
							trip2.maxDay = trip.optInt("id");
							pk = guideDao.getLocalPkByShareId(trip2.maxDay, "ztrip");
							trip2.id = pk;
							trip2.isTemplate = trip.optBoolean("is_template");
							trip2.isActive = trip.optBoolean("is_active");
							k = trip.optInt("nb_days");
							iSz = trip.optInt("nb_hours");
							int min = trip.optInt("nb_minutes");

							trip2.duration = Utils.toDurationMillis(k, iSz, min);
							// updated_at is parsed as GMT. A string that does not match the
							// pattern throws here, so trip infos and visits of that trip are
							// skipped.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
							sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
							trip2.lastUpdate = sdf.parse(trip.optString("updated_at")).getTime();
							guideDao.writeTripValues(trip2, true);
							// A trip new to the device has no local key before writeTripValues, so
							// the key is looked up again after the write; infos and visits need
							// it.
							if (pk <= 0) pk = guideDao.getLocalPkByShareId(trip2.maxDay, "ztrip");
							new StringBuilder("looking for entry ").append(i).append(" trip infos done ");
							tripInfos = trip.optJSONArray("trip_infos");
							if (tripInfos != null) {
								iSz = tripInfos.length();
								guideDao.beginTransaction3();
								int j = 0;

								while (j < iSz) {
									cancel = isFinishing();
									if (cancel) {
										break;
									} else if (loadTask == null || loadTask.isCancelled()) {
										break;
									} else {
										new Tracker2();
										ri = new RecordInfo();
										ti = tripInfos.getJSONObject(j);
										ri.type = ti.optInt("id");
										tmp = ti.optString("name");
										// An info without its own name falls back to the trip
										// title.
										if (!AppUtils.isNullOrEmpty(tmp)) {
											ri.url = tmp;
										} else {
											ri.url = trip2.title;
										}

										ri.name = Utils.defaultIfEmpty(ti.optString("language_code"), "");
										ri.thumbnail = Utils.defaultIfEmpty(ti.optString("description"), "");
										ri.description = Utils.defaultIfEmpty(ti.optString("theme"), "");

										// Each trip info is linked to its trip through position,
										// which holds the trip's local key.
										ri.position = pk;
										guideDao.saveTripInfo(ri);
										j++;
									}
								}
								guideDao.endTransaction3();
								guideDao.setTransactionSuccessful();
								new StringBuilder(">>>>looking for entry ").append(i).append(" visit done : ").append(iSz);
							}
							visits = trip.optJSONArray("visits");
							if (visits != null) {
								// Existing visits of the trip are deleted first, so a repeated
								// sync does not duplicate them.
								guideDao.deleteVisitsForTrip(pk);
								iSz = visits.length();
								guideDao.beginTransaction3();
								for (int j = 0; j < iSz; j++) {
									cancel = isFinishing();
									if (cancel) {
										break;
									} else if (loadTask == null || loadTask.isCancelled()) {
										break;
									} else {
										JSONObject obj = visits.optJSONObject(j);
										int typ = obj.optInt("period_type_id");
										final int shareId = obj.optInt("poi_id");
										// The server's poi_id is mapped to the local attraction
										// key before the visit is stored.
										int localPk = guideDao.getPrimaryKey(shareId, "zattraction");
										guideDao.insertVisit(localPk, obj.optInt("day_number"), typ, obj.optInt("order_in_period"), pk, null);
									}
								}
								guideDao.endTransaction3();
								guideDao.setTransactionSuccessful();
							}
						} catch (final Exception ex) {
							AppUtils.logException(ex, false);
						}
					}
				}
			}
		} catch (Exception ex) {
			AppUtils.logException(ex, false);
		}
		return -1;

	}

	/**
	 * Produces "current_selection_" + class name + "_" + session id. A saved position is therefore
	 * only restored within the same session. ensureSession runs before the id is read.
	 */
	private String selectionKey() {
		String keyName = getClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "current_selection_" + keyName + "_" + SessionUtils.getSessionId();
	}

	@Override
	protected void onActivityResult(final int paramInt1, int paramInt2, final Intent paramIntent) {
		super.onActivityResult(paramInt1, paramInt2, paramIntent);
		if (paramInt1 == 30) {
			ActivityNavigator.getInstance().openTripByMode(this, true);
			finish();
		} else if (paramInt2 != -1) {
			return;
		} else {
			switch (paramInt1) {
			case 34:
				if (paramIntent != null) {
					switch (paramIntent.getIntExtra("facebook-session", -1)) {
					case 30:
						ActivityNavigator.getInstance().openTripByMode(this, true);
						finish();
						return;
					case 12111111:
						retryIfOnline();
						return;
					default:
						return;
					}
				} else {
					return;
				}
			default:
				return;
			}
		}
	}

	private boolean isScrolling = true;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A scroll state of 0 (idle) clears the flag, and any other state sets it.
		isScrolling = scrollState != 0;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * For view 1045, the position carries a command code rather than a row index: 12111111 opens
	 * the trip in edit mode, 12111112 opens the trip genius with request code 30.
	 */
	@Override
	public final void onItemSelected(int viewId, int position) {
		switch (viewId) {
		case 1045:
			switch (position) {
			case 12111111:
				ActivityNavigator.getInstance().setEditModeAndOpenTrip(this, true);
				break;
			case 12111112:
				ActivityNavigator.getInstance().openTripGenius(this, false, 30);
				break;
			}
			break;
		default:
			break;
		}
	}

	Future<JSONArray> requestFuture;
	DateFormat dateFormat;

	/**
	 * Updates only the bound selected by the flag and restarts loader 0.
	 */
	@Override
	public final void onDateSelected(long date, boolean fromDate) {
		if (fromDate) {
			this.fromDate = date;
		} else {
			this.toDate = date;
		}
		getSupportLoaderManager().restartLoader(0, null, GuideSuggestedItineraryActivity.this);
	}

	@Override
	public Loader<ArrayList<SearchResult>> onCreateLoader(int arg0, Bundle arg1) {
		return new AsyncTaskLoader<ArrayList<SearchResult>>(this) {

			@Override
			public final ArrayList<SearchResult> loadInBackground() {
				ArrayList<SearchResult> ret = buildItems();
				return ret;
			}

			// Row order is the "Your Itinerary" header (level 0), then either a -1001 placeholder
			// when the recent cursor is null or empty, or a -442 row from the cursor's first row
			// only. If the trip-list cursor has rows, a "Suggested Itineraries" header follows,
			// then one -443 row per cursor row. Example: an empty recent cursor and two trips give
			// 5 rows: header, placeholder, header, trip, trip. An exception outside the inner
			// tries yields null, which clears the adapter.
			private ArrayList<SearchResult> buildItems() {
				ArrayList<SearchResult> ret = null;
				try {
					ret = new ArrayList<SearchResult>();
					Cursor c = null;
					try {
						c = getGuideDao().getRecentTripCursor();
						SearchResult sr = new SearchResult();
						sr.name = getString(R.string.Your_Itinerary);
						if (c != null && c.getCount() > 0) {
							sr.level = 0;
							sr.rank = 0;
							ret.add(sr);
						} else {
							sr.level = 0;
							sr.rank = 0;
							ret.add(sr);
							sr = new SearchResult();
							sr.rank = -1001;
							sr.level = -1001;
							ret.add(sr);
						}
						if (c != null && c.moveToNext() && !isFinishing()) {
							sr = new SearchResult();
							sr.level = -442;
							String title2 = c.getString(1);
							if (!AppUtils.isNullOrEmpty(title2)) {
								sr.name = title2;
							} else {
								// A recent trip without a stored name shows the title built in
								// loadTripInBackground.
								sr.name = title;
							}
							sr.rank = c.getInt(0);
							sr.email = c.getString(3);
							sr.count = c.getInt(4);
							ret.add(sr);
						}
					} catch (final Exception ex) {
						AppUtils.logException(ex, false);
					} finally {
						// Each cursor is closed in finally so an exception during row building
						// does not leak it.
						if (c != null) {
							c.close();
						}
						c = null;
					}
					if (!isFinishing()) {
						c = null;
						try {
							c = getGuideDao().getTripListCursor();
							if (c != null && c.getCount() > 0) {
								SearchResult sr = new SearchResult();
								sr.name = getString(R.string.Suggested_Itineraries);
								sr.rank = 0;
								sr.level = 0;
								ret.add(sr);
								SearchResult sr2;
								// isFinishing is checked on every row so a long cursor stops early
								// once the activity is closing.
								while (c.moveToNext() && !isFinishing()) {
									sr2 = new SearchResult();
									sr2.level = -443;
									sr2.name = c.getString(1);
									sr2.id = c.getInt(2);
									sr2.city = c.getString(3);
									sr2.address = c.getString(4);
									sr2.rank = c.getInt(0);
									sr2.phone = c.getString(7);
									sr2.email = c.getString(6);
									sr2.count = c.getInt(8);
									ret.add(sr2);
								}
							}
						} catch (final Exception ex) {
							AppUtils.logException(ex, false);
						} finally {
							if (c != null) {
								c.close();
							}
							c = null;
						}
					}
				} catch (Exception ex) {
					AppUtils.logException(ex, false);
					ret = null;
				}
				return ret;
			}

			// No result is cached, so each start of the loader, including every restartLoader,
			// runs loadInBackground again.
			@Override
			protected final void onStartLoading() {
				super.onStartLoading();
				forceLoad();
			}
		};
	}

	/**
	 * Drops the adapter so the list no longer holds rows from the reset loader.
	 */
	@Override
	public void onLoaderReset(Loader<ArrayList<SearchResult>> loader) {
		if (!isFinishing()) {
			tripList.setAdapter((RecyclerView.Adapter) null);
		}
	}

}
