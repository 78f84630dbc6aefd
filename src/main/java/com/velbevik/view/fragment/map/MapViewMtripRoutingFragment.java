/*
 * Shows a FilterOverlay map that can draw street paths for a chosen POI or a route between two
 * endpoints, with a swipeable banner of route steps. prepareArguments loads ids, start
 * coordinates, map mode and the routing flag from AppPreferences, and later steps branch on these
 * fields. notifyHost either centres on a location or POI, or runs a background task that draws
 * paths or route endpoints and, on success, shows the destination banner and calls loadRoute. Step
 * lists reaching onLoadFinished become a MtripDirectionsPagerAdapter. Each page swipe saves its
 * index in preferences, and onLoadFinished restores that index after a reload; onModeSelected and
 * resetRouteView store -1 so nothing is restored.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.time.MapMode;
import com.velbevik.dao.RouteDao;
import com.velbevik.location.LastLocationCache;
import com.velbevik.map.MapControl;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlay.BalloonOverlayItem;
import com.velbevik.osm.views.overlays.AbstractMarkerMapView;
import com.velbevik.osm.views.overlays.FilterOverlay;
import com.velbevik.osm.views.overlays.MarkerCallback;
import com.velbevik.storage.RouteCalculator;
import com.velbevik.storage.RouteStep;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.PageInfo;
import com.velbevik.view.component.BannerGallery;
import com.velbevik.view.fragment.ModeSelectionListener;
import com.velbevik.view.fragment.TransportModeFragment2;
import com.velbevik.view.poi.GuideHtmlPoiNavigationMapActivity;

import java.util.ArrayList;

/**
 * Map fragment showing routes.
 */
public class MapViewMtripRoutingFragment extends BaseMapFragment
        implements LoaderManager.LoaderCallbacks<ArrayList<RouteStep>>, MarkerCallback, ModeSelectionListener {

    /**
     * Read once in prepareArguments and used to pick branches in onMapAttached, notifyHost,
     * getRouteLocation and findRoutePoi; it is null after onDestroy, so those branches must not
     * run after destruction.
     */
    private MapMode mapMode;
    LinearLayout bottomBanner;
    View destinationInfoView;
    BannerGallery directionBanner;
    TextView estimatedTimeText;
    TextView destinationText;

    /**
     * True only while PreferencesHelper is enabled and either the second button preference was
     * checked or mode 2 was selected; every path with the helper disabled forces false.
     */
    boolean routingMode;

    /**
     * -1 means no POI is selected; each showPaths call first checks for it, and selectPoi both
     * stores the id in preferences and sets this field.
     */
    int selectedPoiId; // for street view mode

    /**
     * Filled from the start-POI preference, while startPoiId below comes from the end-POI
     * preference; findRoutePoi reads the same two preferences with the same pairing, so the fields
     * and that method agree.
     */
    int endPoiId;
    /**
     * Set to 0 by onModeSelected, replaced by the saved direction inside onLoadFinished, and set
     * back to -1 at the end of every onLoadFinished call on a live view.
     */
    private int currentIndex;
    private int startPoiId;

    /**
     * With startLatitude, used by getRouteLocation as the route origin only when neither
     * coordinate equals -500.0.
     */
    private double startLongitude;

    private double startLatitude;

    RouteDao dataAccess;

    private View routeModeView;

    /**
     * Cancelled by resetRouteView and destroyed in onDestroy; both calls check it for null first.
     */
    RouteCalculator routeController;

    @Override
    protected final int getLayoutId() {
        return R.layout.map_navigation_view;
    }

    @Override
    public final MapControl createMap(View parent) {

        // Every other method casts mapControl to FilterOverlay, so those casts depend on this
        // method returning that type.
        FilterOverlay csp = new FilterOverlay(getAppContext(), getPoiStore());

        return csp;
    }

    @Override
    protected final void bindViews(View internal) {

        FragmentManager fm = getChildFragmentManager();

        // The child fragment manager restores tagged fragments when the view is re-created, so the
        // tag lookup keeps a second TransportModeFragment2 from being added on top of the restored
        // one.
        Fragment routeModeFragment = fm.findFragmentByTag("route_mode_container");
        if (routeModeFragment == null) {
            routeModeFragment = new TransportModeFragment2();
            fm.beginTransaction().add(R.id.routeModeContainer, routeModeFragment, "route_mode_container").commit();
        }
        this.bottomBanner = (LinearLayout)internal.findViewById(R.id.bottomBannerLL);
        // Stays hidden until the ROUTAGE background task in notifyHost returns a destination name.
        bottomBanner.setVisibility(View.GONE);

        this.destinationInfoView = internal.findViewById(R.id.destinationInfoLL);
        // INVISIBLE rather than GONE keeps the space for the destination row reserved in the
        // layout.
        destinationInfoView.setVisibility(View.INVISIBLE);

        this.directionBanner = (BannerGallery)internal.findViewById(R.id.directionBannerGallery1);

        estimatedTimeText = (TextView)internal.findViewById(R.id.estimatedTime);
        destinationText = (TextView)internal.findViewById(R.id.destinationFinalTV);

        BannerGallery.initialize();

        directionBanner.setPageChangeListener(new ViewPager.OnPageChangeListener() {

            private boolean initialized = true;

            @Override
            public void onPageSelected(int position) {

                // Saving the page index lets onLoadFinished reopen the same step after the route
                // is loaded again.
                AppPreferences.setCurrentDirection(position, getAppContext());

                MtripDirectionsPagerAdapter adapter = (MtripDirectionsPagerAdapter)directionBanner.getAdapter();

                RouteStep step = adapter.getItem(position);
                if (step != null) {
                    Location l = new Location("");
                    l.setLatitude(step.point.getLatitude());
                    l.setLongitude(step.point.getLongitude());
                    ((FilterOverlay)mapControl).updateLocation(l);

                    ArrayList<org.mapsforge.a.a.a_2> pointsToDraw = new ArrayList<org.mapsforge.a.a.a_2>();
                    // The zoom frames one leg of the route. Page 0 spans from the route origin to
                    // the first step. A later page spans from the previous step to the current
                    // one, so position 3 frames the points of steps 2 and 3.
                    if (position == 0) {
                        pointsToDraw.add(getRouteLocation());
                        pointsToDraw.add(step.point);

                    } else if (position > 0 && position - 1 >= 0) {
                        pointsToDraw.add(step.point);
                        pointsToDraw.add(adapter.getItem(position - 1).point);
                    }

                    // Only the first element of the computed array is used, narrowed to a byte
                    // before it is passed to the map.
                    double[] fo = GeoUtils.computeZoomForPoints(pointsToDraw, (AbstractMarkerMapView)mapControl);
                    ((FilterOverlay)mapControl).C().a((byte)(int)fo[0]);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
    }

    @Override
    protected final void initPreferences() {
    }

    @Override
    protected final boolean prepareArguments() {

        Context context = getAppContext();
        PreferencesHelper ph = PreferencesHelper.getInstance(getAppContext());

        // Both ids use -1 for "unset", which getRouteLocation and findRoutePoi test against.
        this.startPoiId = AppPreferences.getEndPoiId(context);
        this.endPoiId = AppPreferences.getStartPoiId(context);
        this.startLatitude = AppPreferences.getStartLat(context);
        this.startLongitude = AppPreferences.getStartLon(context);

        this.mapMode = MapMode.fromCode(AppPreferences.getMapMode(context, MapMode.EXPLORATION.code));
        // When PreferencesHelper is disabled, routing mode is always off, whatever the stored
        // button state.
        if (ph.enabled) {
            this.routingMode = AppPreferences.isSecondBtnChecked(context);
        } else {
            this.routingMode = false;
        }
        this.selectedPoiId = AppPreferences.getStreetUserEntry(context);

        // Owned by this fragment: the loader from onCreateLoader queries it, and onDestroy
        // releases it and clears the field.
        this.dataAccess = new RouteDao(getAppContext());

        return true;
    }

    @Override
    protected final void onMapAttached() {
        super.onMapAttached();

        // Loads the map file and centres on every POI. In STREETS mode it also draws the selected
        // POI's paths. Any exception is logged and swallowed, so a failed map load does not abort
        // attaching the map.
        if (mapControl != null) {
            try {
                ((FilterOverlay)mapControl).loadMapFile();

                ((FilterOverlay)mapControl).centerOnPoints(getPoiStore().getAllPois());

                switch (this.mapMode) {
                    case STREETS:
                        if (this.selectedPoiId != -1) {
                            ((FilterOverlay)mapControl).showPaths(getPoiStore().getPoiById(selectedPoiId, getAppContext()));
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
    }

    @Override
    protected final void setupMap() {
        // mapControl is added to the layout as a View, so the object from createMap must also be a
        // View.
        LinearLayout mapContentView = (LinearLayout)getView().findViewById(R.id.mapContentView);
        mapContentView.addView((View)mapControl);

        ((FilterOverlay)mapControl).setListener(this);
        ((FilterOverlay)mapControl).setZoomControls(getView().findViewById(R.id.zoomPlusIB), getView().findViewById(R.id.zoomMinusIB));
    }

    @Override
    protected final void updateCamera() {
        ViewUtils.bindMap((AbstractMarkerMapView)mapControl, this.getClass(), getStateKey(), this.settings);
    }

    @Override
    protected final void notifyHost() {
        // In around-me mode only the cached last location is used. When none is cached, nothing
        // else happens, unlike the other modes, which fall through to the background task.
        if (mapMode == MapMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME) {
            Location location = LastLocationCache.getInstance().getLastLocation();
            if (location != null) {
                ((FilterOverlay)mapControl).t().a(location.getLatitude(), location.getLongitude());
            }
        } else {
            // Only positive ids count; -1 is the default when the intent carries no id.
            int idPoiToCenter = getActivity().getIntent().getIntExtra("ID_POI_KEY_TO_CENTER", -1);
            if (idPoiToCenter > 0) {
                if (mapMode == MapMode.LOCATE_POI_TRIP_JOURNAL) {
                    PointOfInterest2 poi = new PointOfInterest2(getMainDao().getTripById(idPoiToCenter), getPoiStore());
                    // Returns early only when the image or route could be shown; a false result
                    // falls through to the background drawing task.
                    if (((FilterOverlay)mapControl).showRouteImage(poi, getMainDao().loadTripImage(poi.name))) {
                        return;
                    }
                } else if (((FilterOverlay)mapControl).showRoute(getPoiStore().getPoiById(idPoiToCenter))) {
                    return;
                }
            }

            // draws the current route (or street) in the background, then updates the banners
            new AsyncTask<Integer, Integer, Object>() {

                // Runs off the UI thread. It returns the route POI's name only in ROUTAGE mode,
                // and only when both the route POI and the route location exist. Every other case,
                // including a swallowed exception, returns null.
                @Override
                protected Object doInBackground(Integer... params) {
                    try {
                        ((FilterOverlay)mapControl).centerOnPoints(getPoiStore().getAllPois());
                        switch (mapMode) {
                            case STREETS:
                                if (selectedPoiId != -1) {
                                    ((FilterOverlay)mapControl).showPaths(getPoiStore().getPoiById(selectedPoiId, getAppContext()));
                                }
                                break;
                            case ROUTAGE: {
                                PointOfInterest2 routePoi = findRoutePoi();
                                org.mapsforge.a.a.a_2 routeLocation = getRouteLocation();
                                // endPoiId comes from the start-POI preference, so this POI and
                                // the one from findRoutePoi are two different preference entries.
                                PointOfInterest2 endPoi = getPoiStore().getPoiById(endPoiId);
                                if (routePoi != null && routeLocation != null) {
                                    ((FilterOverlay)mapControl).setEndpoints(endPoi, routePoi);
                                    return routePoi.name;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } catch (Exception e) {
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    try {
                        // The view can be torn down while the task runs, and onDestroy nulls the
                        // banner fields, so this early return keeps them from being used.
                        if (isViewDestroyed()) {
                            return;
                        }
                        switch (mapMode) {
                            case STREETS:
                                break;
                            case ROUTAGE:
                                // A non-null result only comes from the ROUTAGE success path, so
                                // the banner appears and steps load only when both endpoints were
                                // found.
                                if (result != null) {
                                    destinationText.setText(result.toString());
                                    bottomBanner.setVisibility(View.VISIBLE);
                                    destinationInfoView.setVisibility(View.VISIBLE);
                                    loadRoute();
                                }
                                break;
                            default:
                                // Any mode other than STREETS and ROUTAGE clears the route overlay
                                // and banners and stores exploration mode in preferences.
                                resetRouteView();
                                break;
                        }
                    } catch (Exception e) {
                    }
                    super.onPostExecute(result);
                }

            }.execute(new Integer[0]);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View inflatedView = getView();

        if (inflatedView != null) {
            this.routeModeView = inflatedView.findViewById(R.id.routeModeContainer);
            if (routeModeView != null) {
                routeModeView.setVisibility(View.GONE);
            }
            // The earlier GONE is replaced here: the mode selector shows exactly when
            // PreferencesHelper is enabled.
            PreferencesHelper ph = PreferencesHelper.getInstance(getAppContext());
            this.routeModeView.setVisibility(ph.enabled ? View.VISIBLE : View.GONE);
        }
    }

    /***
     * Start loading task when user selects a mode
     * 
     * @param mode
     */
    @Override
    public final void onModeSelected(int mode) {
        // Modes 1 and 2 differ only in routingMode. Both store -1 as the current direction, so the
        // next onLoadFinished fails its index >= 0 check and stays on the first page. Mode 3
        // switches routing off without reloading, and a disabled helper always forces routing off.
        PreferencesHelper ph = PreferencesHelper.getInstance(getAppContext());
        if (ph.enabled) {
            switch (mode) {
                case 1:
                    this.routingMode = false;
                    this.currentIndex = 0;
                    AppPreferences.setCurrentDirection(-1, getAppContext());
                    loadRoute();
                    break;
                case 2:
                    this.routingMode = true;
                    this.currentIndex = 0;
                    AppPreferences.setCurrentDirection(-1, getAppContext());
                    loadRoute();
                    break;
                case 3:
                    this.routingMode = false;
                    break;
                default:
                    break;
            }
        } else {
            this.routingMode = false;
        }
    }

    public final void loadRoute() {
        // A new RouteComputeTask is built on every call, so each mode change starts a separate
        // computation for this fragment.
        new RouteComputeTask(this).execute(new Uri[0]);
    }

    /**
     * Destroys the loader and releases the held resources
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroys loader id 0 in the activity's loader manager, so its callbacks stop reaching
        // this fragment.
        getActivity().getSupportLoaderManager().destroyLoader(0);

        mapMode = null;

        if (this.dataAccess != null) {
            this.dataAccess.releaseDatabase();
            this.dataAccess = null;
        }

        if (this.directionBanner != null) {
            // Detaching the adapter drops the pager's link to the MtripDirectionsPagerAdapter,
            // which was built with this fragment.
            this.directionBanner.setAdapter(null);
            this.directionBanner = null;
        }

        if (this.bottomBanner != null) {
            this.bottomBanner.removeAllViews();
            this.bottomBanner = null;
        }

        this.destinationInfoView = null;
        this.routeModeView = null;
        this.estimatedTimeText = null;

        if (routeController != null) {
            routeController.destroy();
            routeController = null;
        }
        this.mapMode = null;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<RouteStep>> loader, ArrayList<RouteStep> data) {

        // Results arriving after the view is destroyed are ignored, because the banner fields may
        // already be null.
        if (!this.isViewDestroyed()) {

            if (data != null && !data.isEmpty()) {

                MtripDirectionsPagerAdapter bannerAdapter = new MtripDirectionsPagerAdapter(this, data);
                directionBanner.setAdapter(bannerAdapter);
                // Restores the saved page only when it is in range. With 5 steps, a saved 2 opens
                // page 2 and moves the map to step 2's point, while a saved -1 or 5 leaves the
                // pager on its first page.
                this.currentIndex = AppPreferences.getCurrentDirection(getAppContext());
                if (data != null && currentIndex >= 0 && directionBanner.getAdapter() != null
                        && directionBanner.getAdapter().getCount() > currentIndex) {
                    directionBanner.setCurrentItem(currentIndex);
                    RouteStep step = data.get(currentIndex);
                    if (step != null && step.point != null) {
                        ((FilterOverlay)mapControl).updateLocation(step.point.toMapPoint());
                        ((FilterOverlay)mapControl).n();

                    }
                }
            } else {
                // A null or empty step list clears the banner instead of leaving the previous
                // route's steps showing.
                directionBanner.setAdapter(null);
            }
            this.currentIndex = -1;
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<RouteStep>> loader) {
        if (!this.isViewDestroyed()) {
            this.directionBanner.setAdapter(null);
        }
    }

    @Override
    public Loader<ArrayList<RouteStep>> onCreateLoader(int id, final Bundle bundle) {
        // The loader passes the bundle string stored under the shown key to
        // dataAccess.getInstructions. A null bundle or any exception yields null, which
        // onLoadFinished treats as an empty route.
        return new AsyncTaskLoader<ArrayList<RouteStep>>(getActivity()) {
            @Override
            public ArrayList<RouteStep> loadInBackground() {

                ArrayList<RouteStep> result = null;

                try {

                    if (bundle != null) {
                        result = dataAccess.getInstructions(bundle.getString("facebook-session"));
                    }

                } catch (Exception e) {
                }
                return result;
            }

            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                // AsyncTaskLoader does not start work on its own in onStartLoading. forceLoad is
                // needed for loadInBackground to run, and with no cached result it runs again on
                // every start.
                forceLoad();
            }

        };
    }

    public final boolean centerOnPoi(PointOfInterest2 poi) {
        // Returns true only when showRoute succeeded; only then is a byte passed to the map, equal
        // to the value read back from it minus 2.
        boolean hasRoute = ((FilterOverlay)mapControl).showRoute(poi);

        boolean result = false;
        if (hasRoute) {
            ((FilterOverlay)mapControl).C().a((byte)(((FilterOverlay)mapControl).t().b() - 2));
            result = true;
        }

        return result;
    }

    /**
     * Returns null outside ROUTAGE mode. With usable start coordinates and a start id, it returns
     * a new point at those coordinates. Otherwise, when both ids are set, it returns the POI
     * looked up by endPoiId. With both ids at -1 it returns null.
     */
    public final org.mapsforge.a.a.a_2 getRouteLocation() {

        org.mapsforge.a.a.a_2 result = null;

        boolean routeMode = this.mapMode == MapMode.ROUTAGE;

        if (routeMode && this.startLatitude != -500.0 && this.startLongitude != -500.0
                && this.startPoiId != -1) { // user position

            result = new org.mapsforge.a.a.a_2(this.startLatitude, this.startLongitude);
        } else if (routeMode && this.startPoiId != -1 && this.endPoiId != -1) { // origin poi
            result = getPoiStore().getPoiById(this.endPoiId);
        }
        return result;
    }

    @Override
    public final void showLocation(Location location, String setTitle, int locatedItemId, int distancep, String type,
            boolean overview, int zoomLevel, boolean userInfo) {
        // nop
    }

    @Override
    public final void onSelect(OsmLocation item) {
        // The host activity must implement PageInfo, because the cast supplies the preference keys
        // the POI page reads.
        PageInfo pageInfo = (PageInfo)getActivity();

        settings.setBoolPref(pageInfo.getLink(), false);
        settings.setBoolPref(pageInfo.getSubtitle(), true);
        settings.setIntPref(pageInfo.getPoiIdKey(), item.poiId);
        settings.setStringPref(pageInfo.getSubjectKey(), item.title);
        // The preferences are written before the activity opens, so the opened page can read the
        // selected POI's id and title.
        settings.setIntPref(pageInfo.getType(), 0);
        ActivityNavigator.getInstance().openHtmlPoiActivity(getActivity(),
                GuideHtmlPoiNavigationMapActivity.class);

    }

    @Override
    public final boolean isCancelled() {
        // Reports cancellation whenever there is no map or the map has no own location yet.
        return mapControl == null || ((FilterOverlay)mapControl).getMyLocation() == null;
    }

    @Override
    public final void onShowBalloon(org.mapsforge.android.maps.c.f item, OsmLocation location, BalloonOverlayItem balloon) {
        if (mapControl != null) {
            ((FilterOverlay)mapControl).setRouteItemListener(balloon);
        }
    }

    @Override
    public final void onClear() {
        if (mapControl != null) {
            ((FilterOverlay)mapControl).clearSelection();
        }
    }

    @Override
    protected final MapTask createTask(GeoBounds bounds, boolean centerOnLoad, boolean zoomOnLoad,
            boolean nonBlockingLoad, boolean scheduledLoad) {

        MapTask loadTask = new MapTask(this, bounds, centerOnLoad, zoomOnLoad) {

            @Override
            protected Object doInBackground(Object[] params) {

                return null;
            }

        };

        return loadTask;
    }

    /**
     * The bearing is rounded to a whole number before it reaches the map, so 45.6 becomes 46.0.
     */
    @Override
    public final void onProgress(float bearing) {
        ((FilterOverlay)mapControl).setLocationBearing((float)Math.round(bearing));
    }

    @Override
    public final void onProgressUpdate(float zoom) {
        ((FilterOverlay)mapControl).setLocationBearing((float)Math.round(zoom));
    }

    public final void updateMapView(boolean showMarkers) {
        ((FilterOverlay)mapControl).setMarkersVisible(showMarkers, true);
        ((FilterOverlay)mapControl).n();
    }

    /**
     * Stores the selected POI and highlights it on the map.
     * 
     * @param id
     */
    public final void selectPoi(long id) {

        // The long id is narrowed to int both for storage and for the field; ids beyond the int
        // range lose their high bits.
        AppPreferences.setStreetUserEntry(Long.valueOf(id).intValue(), getAppContext());

        this.selectedPoiId = Long.valueOf(id).intValue();

        // Progress with value 95 is shown on the UI thread before the work starts, and hidden
        // afterwards only if the view still exists.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                return loadPoiInBackground();
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (!isViewDestroyed()) {
                    // hide progress UI
                    hideProgress(95);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // show progress UI
                showProgress(95);
            }

            private Void loadPoiInBackground() {
                try {
                    // Exceptions while drawing paths are swallowed, so the progress indicator is
                    // still hidden in onPostExecute.
                    if (selectedPoiId != -1) {
                        ((FilterOverlay)mapControl).showPathsAndCenter(getPoiStore().getPoiById(selectedPoiId, getAppContext()), true);
                    }
                } catch (Exception e) {
                }
                return null;
            }

        }.execute(new Void[0]);
    }

    /**
     * Resets the route view
     */
    public final void resetRouteView() {
        // Cancels any route computation, hides the route banners and mode selector, and clears the
        // overlay. It then stores exploration mode and direction -1, so the next start neither
        // routes nor restores a step.
        if (this.routeController != null) {
            routeController.cancel();
        }
        bottomBanner.setVisibility(View.GONE);
        this.destinationInfoView.setVisibility(View.INVISIBLE);

        if (routeModeView != null) {
            routeModeView.setVisibility(View.GONE);
        }
        ((FilterOverlay)mapControl).resetRoute();
        directionBanner.setAdapter(null);
        AppPreferences.setMapMode(2, MapMode.EXPLORATION.code, getAppContext());
        AppPreferences.setCurrentDirection(-1, getAppContext());
    }

    /**
     * @return the route poi in routing mode, otherwise null
     */
    public final PointOfInterest2 findRoutePoi() {
        // Reads the preferences again instead of using the fields. Both branches return the POI
        // looked up by origin, so the result is null outside ROUTAGE or when origin is -1. When
        // the coordinates equal -500.0, the destination id must also be set.
        int origin = AppPreferences.getEndPoiId(getAppContext());
        int destination = AppPreferences.getStartPoiId(getAppContext());
        double destinationLat = AppPreferences.getStartLat(getAppContext());
        double destinationLon = AppPreferences.getStartLon(getAppContext());

        PointOfInterest2 poi = null;
        boolean routeMode = this.mapMode == MapMode.ROUTAGE;
        if (routeMode && destinationLat != -500.0 && destinationLon != -500.0
                && origin != -1) { // user position
            poi = getPoiStore().getPoiById(origin);
        } else if (routeMode && origin != -1 && destination != -1) { // origin poi
            poi = getPoiStore().getPoiById(origin);
        }

        return poi;
    }

}
