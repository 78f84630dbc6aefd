/*
 * Hosts a map engine of type T inside a location-aware fragment and drives it through the fragment
 * lifecycle. The layout is inflated from getLayoutId, and preferences and views are bound in
 * onViewCreated. onActivityCreated then starts a background task that prepares arguments and
 * creates the map; setup, camera and host callbacks follow on the UI thread. Location updates,
 * resume and pause are passed to the engine, and on pause the camera center and zoom are saved in
 * settings under keys tied to the class and the session. Subclass map-loading tasks go through
 * startMapTask, which limits them by time.
 */
package com.velbevik.view.fragment.map;

import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.map.MapControl;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.view.fragment.LocationAwareFragment;
import com.skobbler.ngx.search.SKSearchResult;

public abstract class BaseMapFragment<T extends MapControl> extends
		LocationAwareFragment {

	/**
	 * Holds the most recently started load task; cancelTask stops it and clears the reference.
	 */
	private MapTask mapTask;
	/**
	 * Time in milliseconds of the last started task; -1 means none yet, which lets the next
	 * startMapTask run at once.
	 */
	private long lastTaskTime = -1;

	public final T getMapControl() {
		return mapControl;
	}

	/**
	 * Null until createMap succeeds in onInitialized, and null again after onDestroy.
	 */
	public T mapControl;

	abstract protected int getLayoutId();

	abstract protected boolean prepareArguments();

	abstract protected void setupMap();

	abstract protected void updateCamera();

	@Override
	public void onDestroy() {
		new StringBuilder("onDestroy.child==> ").append(getClass().toString());
		new Tracker2();
		super.onDestroy();
		try {
			if (mapControl != null) {
				mapControl.destroy();
			}
			mapControl = null;
		} catch (Exception ex) {
		}
		// Resetting lastTaskTime to -1 means a later startMapTask is not held back by the
		// one-second window.
		cancelTask();
		lastTaskTime = -1;
	}

	protected final void cancelTask() {
		if (mapTask != null) {
			mapTask.cancelLoad();
			mapTask = null;
		}
	}

	@Override
	public final void onLocationUpdate(Location location) {
		super.onLocationUpdate(location);
		if (this.mapControl != null) {
			mapControl.reportPosition(location);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initPreferences();
		bindViews(view);
	}

	protected void onInitialized() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected final Boolean doInBackground(Void[] params) {
				// Runs off the UI thread: prepareArguments decides the result, and a failing
				// createMap leaves mapControl null while that result is still returned.
				try {
					boolean status = prepareArguments();
					try {
						mapControl = createMap(getView());
					} catch (Exception ex) {
						AppUtils.logException(ex, false);
					}
					// For SKMapFragment both the early showArea and onMapAttached are skipped;
					// other maps show the area here, before setupMap, when a location is required.
					if (!(BaseMapFragment.this instanceof com.velbevik.view.map.SKMapFragment)) {
						if (isLocationRequired() && mapControl != null) {
							GeoBounds bounds = getDataManager().getBounds(true,
									true);
							mapControl.showArea(bounds, false, false);
						}
						onMapAttached();
					}
					return status;
				} catch (Exception ex) {
					AppUtils.logException(ex, false);
				}
				return false;
			}

			@Override
			protected final void onPostExecute(Boolean initialized) {
				// On the UI thread isInvalid is checked before each step because the fragment may
				// become invalid while the callbacks run; a false result from prepareArguments
				// stops everything.
				if (!isInvalid()) {
					if (initialized) {
						if (mapControl != null && !isInvalid()) {
							setupMap();
							if (!isLocationRequired()) {
								GeoBounds bounds = getDataManager().getBounds(
										true, true);
								mapControl.showArea(bounds, false, false);
							}
							if (!isInvalid()) {
								updateCamera();
								if (!isInvalid()) {
									notifyHost();
									if(!isInvalid()){
										mapControl.onViewReady();
									}
								}
							}
							// Runs once setupMap has run, even if a later check skipped the camera
							// and host steps.
							mapControl.resume();
						} else if (mapControl == null && !isInvalid()) {
							// Reached when arguments were prepared but no map engine was created.
							checkPlayServices();
						}
					}
				}
			}
		}.execute();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onInitialized();
	}

	abstract protected void notifyHost();

	abstract protected void bindViews(View view);

	protected boolean isLocationRequired() {
		return true;
	}

	protected void onMapAttached() {
	}

	abstract protected void initPreferences();

	/**
	 * Creates the engine for the current map
	 */
	abstract public T createMap(View view);

	protected void checkPlayServices() {

	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapControl != null) {
			mapControl.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapControl != null) {
			mapControl.pause();
			// The position's field a gives the saved latitude and longitude and field b the saved
			// zoom; nothing is written when the engine returns no position.
			org.mapsforge.a.a.b position = mapControl.getMapPosition();
			if (position != null) {
				org.mapsforge.a.a.a_2 center = position.a;
				SessionUtils.ensureSession(getAppContext());
				String key = SessionUtils.getSessionKey();
				settings.setFloatPref(latitudeKey(key), (float) center.getLatitude());
				settings.setFloatPref(longitudeKey(key), (float) center.getLongitude());
				settings.setIntPref(zoomKey(key), position.b);
			}
		}
	}

	/**
	 * Keys have the form "latitude_" + class name + "_" + session key, so each fragment class
	 * keeps its own position per session.
	 */
	protected final String latitudeKey(String key) {
		return "latitude_" + getActivityClass().getName() + "_" + key;
	}

	protected final String longitudeKey(String key) {
		return "longitude_" + getActivityClass().getName() + "_" + key;
	}

	protected final String zoomKey(String key) {
		return "zoomLevel_" + getActivityClass().getName() + "_" + key;
	}

	/**
	 * Returns the runtime class by default, so each subclass gets separate saved positions unless
	 * it overrides this.
	 */
	public Class getActivityClass() {
		return this.getClass();
	}

	/**
	 * True only when all three keys written by onPause exist for the current session.
	 */
	protected final boolean hasSavedPosition() {
		SessionUtils.ensureSession(getAppContext());
		String key = SessionUtils.getSessionKey();
		return settings.hasPref(latitudeKey(key))
				&& settings.hasPref(longitudeKey(key))
				&& settings.hasPref(zoomKey(key));
	}

	public void fitToBounds(GeoBounds area, boolean animate) {
		// Nothing happens when animate is false.
		if (animate) {
			if (mapControl != null) {
				mapControl.showArea(area, true, true);
			}
		}
	}

	/**
	 * Shows the whole area of the guide; edge is the margin (pixels) kept
	 * around it by the maps that support one
	 */
	public void zoomToBounds(int edge) {
		if (mapControl != null) {
			mapControl.showArea(getDataManager().getBounds(true, true), true,
					true);
		}
	}

	/**
	 * True when there is no map engine or the fragment is invalid.
	 */
	public boolean isCancelled() {
		return mapControl == null || isInvalid();
	}

	public void onCursorChanged(Cursor cursor) {
	}

	public void setPosition(int index) {
	}

	public void showSearchResult(SKSearchResult result) {

	}

	public boolean onPoiTapped(final int poiId) {
		return false;
	}

	/**
	 * Keeps the current zoom; mapControl must not be null here.
	 */
	public final void moveToLocation(Location location) {
		mapControl.setPositionAndZoom(location, mapControl.getZoom());
	}

	abstract protected MapTask createTask(GeoBounds area, boolean cache,
			boolean status, boolean userRequested, boolean param);

	protected boolean shouldCache() {
		return false;
	}

	public void reloadMap(boolean clear, boolean query, boolean load,
			boolean canCache) {
	}

	protected final void startMapTask(GeoBounds area, boolean query,
			boolean load, Object[] data, boolean cache, boolean canCache) {
		// Tasks are throttled to one per second unless a forced reload is requested
		boolean okQueue = (lastTaskTime < 1||
				 (System.currentTimeMillis() - lastTaskTime > 1000));
		// Example: with lastTaskTime 5000 and now 5600 the gap is 600 ms, so okQueue is false. The
		// request is then dropped, not queued, unless cache is true; in that case the running task
		// is cancelled and replaced.
		boolean execTask = okQueue ||cache ;
		if(execTask){
			lastTaskTime = System.currentTimeMillis();
			if (cache) {
				cancelTask();
			}
			// The task's caching flag comes from shouldCache(), not from the cache argument;
			// query, load and canCache fill the remaining parameters in order.
			mapTask = createTask(area, shouldCache(), query, load, canCache);
			mapTask.execute(data);
		}
	}

	abstract public void showLocation(Location location, String iconName,
			int iconId, int colorId, String symbol, boolean loadCallout,
			int imageResId, boolean adaptMaps);

	abstract public void onProgressUpdate(float progress);

	public org.mapsforge.a.a.a_2 getCameraCenter() {
		// Null when no map engine exists.
		return mapControl == null ? null : mapControl.getMapCenter();
	}

	public int getCameraZoom() {
		// Requires mapControl to be non-null.
		return mapControl.getZoom();
	}
}
