package com.velbevik.view.fragment.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.depaso.euskadiguide.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.velbevik.dao.AttractionDao;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;

/**
 * Base of the map fragments shown with Google Maps. The map (a {@link GoogleMtripMap}) is added to the
 * fragment's layout; its markers are loaded off the UI thread by {@link #startLoading()}: the subclasses
 * load them in {@link #loadData()} and put them on the map in {@link #onDataLoaded(Object[])}. The
 * subclasses of the first commit name several steps more than one way; each name hands on to the next
 * one, so a subclass overrides whichever name it uses.
 */
public abstract class GoogleMapFragment extends BaseMapFragment<GoogleMtripMap> {

    /** The application's preferences, from the creation of the views on. */
    protected AppPreferences prefs;

    /**
     * Key for the map container's id. A recreated fragment gives its container the same id, so the
     * map fragment that the child fragment manager restores finds its container again.
     */
    private static final String STATE_CONTAINER_ID = "googleMapContainerId";

    private GoogleMtripMap googleMap;

    /** The id of the map's container, kept while the fragment lives so that the map finds it again. */
    private int containerId = View.NO_ID;

    private AsyncTask<Void, Void, Object[]> loadTask;

    // ------------------------------------------------------------------ views and map

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view instanceof ViewGroup) {
            // The id is chosen only once per fragment instance. A view created again for the same
            // instance reuses it, so the map child fragment already added to that container is
            // found again.
            if (containerId == View.NO_ID) {
                // After a recreation the saved id is taken. Only when there is none is a new one
                // generated.
                containerId = savedInstanceState != null
                        ? savedInstanceState.getInt(STATE_CONTAINER_ID, View.NO_ID) : View.NO_ID;
                if (containerId == View.NO_ID) {
                    // generateViewId gives an id that does not clash with the layout's own
                    // resource ids.
                    containerId = View.generateViewId();
                }
            }
            FrameLayout container = new FrameLayout(view.getContext());
            container.setId(containerId);
            ((ViewGroup) view).addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // googleMap survives view recreations and is cleared only in onDestroy, so each
            // instance adds a map fragment at most once.
            if (googleMap == null) {
                // After a restore the child manager has already recreated the map fragment. Adding
                // another would put two maps into the container.
                Object restored = getChildFragmentManager().findFragmentById(containerId);
                if (restored instanceof GoogleMtripMap) {
                    googleMap = (GoogleMtripMap) restored;
                } else {
                    googleMap = new GoogleMtripMap();
                    // commit() runs later on the main thread, so the map fragment is attached only
                    // after this method returns.
                    getChildFragmentManager().beginTransaction().add(containerId, googleMap).commit();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by onViewCreated of the recreated fragment.
        outState.putInt(STATE_CONTAINER_ID, containerId);
    }

    /** @return the map added to the layout by {@link #onViewCreated(View, Bundle)} */
    @Override
    public GoogleMtripMap createMap(View view) {
        // This is null when the fragment's view is not a ViewGroup, and after onDestroy.
        return googleMap;
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return R.layout.map_view_google;
    }

    @Override
    protected void bindViews(View view) {
        // bindViews hands on to onViewInflated, then onViewReady, then onViewCreated3. An override
        // of an earlier link that does not call super cuts off the later ones.
        onViewInflated(view);
    }

    protected void onViewInflated(View view) {
        onViewReady(view);
    }

    protected void onViewReady(View view) {
        onViewCreated3(view);
    }

    protected void onViewCreated3(View view) {
    }

    @Override
    protected void initPreferences() {
        prefs = AppPreferences.getInstance(getAppContext());
    }

    // ------------------------------------------------------------------ arguments

    @Override
    protected boolean prepareArguments() {
        // The chain runs prepareArguments, loadArguments, loadItemType, loadPreferences. The last
        // link reached gives the result, which is true by default.
        return loadArguments();
    }

    protected boolean loadArguments() {
        return loadItemType();
    }

    protected boolean loadItemType() {
        return loadPreferences();
    }

    protected boolean loadPreferences() {
        return true;
    }

    // ------------------------------------------------------------------ setup

    /** Sets the map up once it is created: its info windows, the selection, the markers. */
    @Override
    protected void setupMap() {
        // With no map control yet, no info window adapter is set, but the selection, the marker
        // and the view are still set up.
        GoogleMap map = mapControl != null ? mapControl.getGoogleMap() : null;
        if (map != null) {
            GoogleMap.InfoWindowAdapter adapter = createInfoWindowAdapter();
            if (adapter != null) {
                map.setInfoWindowAdapter(adapter);
            }
        }
        initSelection();
        addPoiMarker();
        setupView();
    }

    protected GoogleMap.InfoWindowAdapter createInfoWindowAdapter() {
        return getInfoWindowAdapter();
    }

    protected GoogleMap.InfoWindowAdapter getInfoWindowAdapter() {
        return null;
    }

    /** @return whether an item is selected */
    protected boolean initSelection() {
        return false;
    }

    /** Puts the marker of the requested point of interest on the map. */
    protected void addPoiMarker() {
    }

    protected void setupView() {
    }

    /** Shows the whole area of the map. */
    @Override
    protected void updateCamera() {
        zoomToBounds(0);
    }

    /** Shows the area of the map, the given margin (pixels) around it. */
    public void zoomToBounds(int edge) {
        if (mapControl != null) {
            GeoBounds area = mapControl.getArea();
            // An unknown area leaves the camera where it is.
            if (area != null) {
                mapControl.showArea(area, true, true);
            }
        }
    }

    /** @return the guide's area: the camera stays within it */
    protected final GeoBounds getCameraLimits() {
        AttractionDao dao = getDao();
        return dao != null ? dao.getBoundingBox(false, false) : null;
    }

    /** @return whether the location is switched on */
    protected final boolean isLocationEnabled() {
        return AppUtils.isLocationEnabled(getAppContext());
    }

    // ------------------------------------------------------------------ the host

    @Override
    protected void notifyHost() {
        notifyMapUpdated();
    }

    /** Tells the host (activity or parent fragment) that the map shows new data. */
    protected void notifyMapUpdated() {
        // The activity is asked first. The parent fragment is told only when the activity is not a
        // MapCallback, so at most one host hears of the update.
        if (getActivity() instanceof MapCallback) {
            ((MapCallback) getActivity()).onMapUpdated();
        } else if (getParentFragment() instanceof MapCallback) {
            ((MapCallback) getParentFragment()).onMapUpdated();
        }
    }

    /** The selection was cleared: the host is told and the markers are loaded again. */
    protected void onSelectionCleared() {
        // The host is told now, and again when the new load finishes in onPostExecute.
        notifyHost();
        startLoading();
    }

    /** The display options (routes, itineraries, tracks, track bounds) changed. */
    public void onDisplayOptionsChanged(boolean routes, boolean itineraries, boolean tracks, boolean trackBounds) {
        startLoading();
    }

    /** Shows the detail of the point of interest of the marker. */
    protected void showPoiDetail(Marker marker) {
    }

    /** Centres the map on the point of interest of the index; @return whether it was found */
    public boolean centerOnPoi(int poiIndex) {
        return false;
    }

    // ------------------------------------------------------------------ location, zoom

    @Override
    public void showLocation(Location location, String title, int radius, int markerId, String link,
            boolean popup, int icon, boolean noTouch) {
        // showLocation hands on through onLocationUpdated and onLocationUpdate to
        // onLocationReceived. A subclass overrides the name it uses.
        onLocationUpdated(location, title, radius, markerId, link, popup, icon, noTouch);
    }

    public void onLocationUpdated(Location location, String title, int radius, int markerId, String link,
            boolean popup, int icon, boolean noTouch) {
        onLocationUpdate(location, title, radius, markerId, link, popup, icon, noTouch);
    }

    public void onLocationUpdate(Location location, String title, int radius, int markerId, String link,
            boolean popup, int icon, boolean noTouch) {
        onLocationReceived(location, title, radius, markerId, link, popup, icon, noTouch);
    }

    public void onLocationReceived(Location location, String title, int radius, int markerId, String link,
            boolean popup, int icon, boolean noTouch) {
    }

    @Override
    public void onProgressUpdate(float progress) {
        onProgress(progress);
    }

    /** The camera's zoom changed. */
    public void onZoomChanged(float zoom) {
        // onZoomChanged hands on through setZoom to zoomToLevel.
        setZoom(zoom);
    }

    public void setZoom(float zoom) {
        zoomToLevel(zoom);
    }

    public void zoomToLevel(float zoom) {
    }

    /** The camera's bearing changed. */
    public void onBearingChanged(float bearing) {
    }

    // ------------------------------------------------------------------ loading the markers

    @Override
    protected MapTask createTask(GeoBounds area, boolean cache, boolean status, boolean userRequested,
            boolean param) {
        // createTask hands on through createLoadTask to createOverlay. That gives no task unless a
        // subclass overrides one of them.
        return createLoadTask(area, cache, status, userRequested, param);
    }

    protected MapTask createLoadTask(GeoBounds area, boolean cache, boolean status, boolean userRequested,
            boolean param) {
        return createOverlay(area, cache, status, userRequested, param);
    }

    protected MapTask createOverlay(GeoBounds area, boolean cache, boolean status, boolean userRequested,
            boolean param) {
        return null;
    }

    /** Loads the markers again: {@link #loadData()} off the UI thread, then {@link #onDataLoaded}. */
    public final void startLoading() {
        // cancel(false) does not interrupt a loadData already running. It only marks the task as
        // cancelled.
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        loadTask = new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected void onPreExecute() {
                onLoadStarted();
            }

            @Override
            protected Object[] doInBackground(Void... params) {
                // Once the fragment is gone, null is returned without loading.
                return isLoadCancelled() ? null : loadData();
            }

            @Override
            protected void onPostExecute(Object[] data) {
                // After the fragment is gone, neither the map nor the host gets the data.
                if (!isLoadCancelled()) {
                    onDataLoaded(data);
                    notifyHost();
                }
            }
        };
        // execute() uses AsyncTask's serial executor, so a new load starts only after the previous
        // one has finished.
        loadTask.execute();
    }

    /** @return whether the running load is cancelled or the fragment is gone */
    protected final boolean isLoadCancelled() {
        // This is also true, for any task, once the fragment is gone.
        return (loadTask != null && loadTask.isCancelled()) || isFragmentGone();
    }

    protected void onLoadStarted() {
    }

    /** @return the markers (and what else the subclass shows), loaded off the UI thread */
    protected abstract Object[] loadData();

    /** Puts the loaded markers on the map. */
    protected abstract void onDataLoaded(Object[] data);

    @Override
    public void onDestroy() {
        // loadTask is cleared here, so a late onPostExecute relies on isFragmentGone alone.
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        super.onDestroy();
        googleMap = null;
    }

    // ------------------------------------------------------------------ helpers

    /** @return the drawable as a bitmap (for a marker icon) */
    protected final Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable's bitmap is returned as it is, shared with the drawable.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable without an intrinsic size reports -1. max(1, -1) gives 1, so createBitmap
        // gets at least a 1x1 size.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This changes the bounds of this drawable instance, which other users of it also see.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
