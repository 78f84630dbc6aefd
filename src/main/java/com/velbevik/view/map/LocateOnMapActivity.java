/*
 * Lets the user pick a position by moving a map camera, then acts on the camera center according
 * to the MODE_KEY extra. Routing modes return start coordinates, modify and picture modes return a
 * bundle of center and zoom, and the add mode saves the shared current point of interest to the
 * guide database on a background task. At setup the map fragment is created or reused under one
 * tag, and the initial area comes from a saved tile, passed coordinates or a default bounding box.
 * When no usable coordinates were passed, the point's address is geocoded in the background to
 * choose an area. Search screens report selections through the callback methods, which forward
 * them to the map fragment and pop the back stack.
 */
package com.velbevik.view.map;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.app.AppSingleton;
import com.velbevik.app.PoiDraft;
import com.velbevik.types.LocationMode;
import com.velbevik.dao.ImageCache;
import com.velbevik.model.Category;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.AccommodationDatesDialogFragment;
import com.velbevik.view.ActionCallback;
import com.velbevik.view.PoiDateListener;
import com.velbevik.view.component.CityAreaSelectorFragment;
import com.velbevik.view.listener.DataLoadListener;
import com.velbevik.view.fragment.SearchPoiCallback;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.velbevik.view.fragment.map.MapViewLocateOnMapGoogleFragment;
import com.velbevik.view.fragment.map.OsmLocateFragment;
import com.skobbler.ngx.search.SKSearchResult;
import org.mapsforge.a.a.a_2;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Localize POI on map manually
 */
public class LocateOnMapActivity extends AbstractMapViewActivity<BaseMapFragment> implements DataLoadListener, SearchPoiCallback, PoiDateListener {

    /**
     * Read from the extras in setupViews; holds unsetCoordinate when the caller passed none, which
     * steers both the starting tile and whether geocoding runs.
     */
    private double centerLatitude;
    private double centerLongitude;
    /**
     * Primary key of a previously chosen tile, or -1 when the extra is absent; only values above
     * zero are looked up.
     */
    private int tile;
    /**
     * Area the map was last fitted to; starts as the tiled default box and is compared with the
     * passed coordinates to decide whether to geocode.
     */
    private GeoBounds currentRegion;

    /**
     * -500 lies outside every valid latitude (±90) and longitude (±180), so it cannot match a real
     * coordinate; exact != comparisons work because getDouble returns this default unchanged.
     */
    final double unsetCoordinate = -500;

    /**
     * From MESSAGE_KEY_OF_SEARCH; when non-empty it prefills the search field and may open the
     * category search.
     */
    String searchQuery;
    /**
     * Shared current point taken from AppSingleton; it is geocoded from its address and, in add
     * mode, filled with the chosen position and saved. When it is null, both steps are skipped.
     */
    PointOfInterest2 location;

    TextView searchEditText;

    CityAreaSelectorFragment cityAreaFragment;

    private int zoom;

    @Override
    protected final int getLayoutId() {
        return R.layout.locate_on_map_activity;
    }

    @Override
    protected final BaseMapFragment findMapFragment() {
        // Reusing the fragment stored under the tag keeps a recreated activity from stacking a
        // second map; otherwise the map type follows isGoogleMapEnabled.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
        if (fragment == null) {
            if (isGoogleMapEnabled()) {
                fragment = new MapViewLocateOnMapGoogleFragment();
            } else {
                fragment = new OsmLocateFragment();
            }
        }

        // when replacing the fragment, add it to a transaction
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment found by tag is already attached and only needs showing; a new one is added
        // to the container under the same tag so the next lookup finds it.
        if (!fragment.isAdded()) {
            transaction.add(R.id.map_fragment_container, fragment, "CURRENT_FRAGMENT_MAP");
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        // Runs the commit synchronously so the fragment is attached before the caller starts using
        // it.
        getSupportFragmentManager().executePendingTransactions();

        return (BaseMapFragment) fragment;
    }

    @Override
    protected final void setupViews() {
        // Precondition: the extras must hold MODE_KEY with an exact LocationMode constant name; a
        // missing or unknown value makes valueOf throw and setup stops.
        final LocationMode mode = LocationMode.valueOf(getIntent().getExtras().getString("MODE_KEY"));

        // With the Google map the search bar is hidden; otherwise tapping it opens the category
        // search seeded with the current query.
        if (isGoogleMapEnabled()) {
            findViewById(R.id.searchLL_ref).setVisibility(View.GONE);
        } else {
            findViewById(R.id.searchLL_ref).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ActivityNavigator.showCategorySearchFragment(searchQuery, getSupportFragmentManager());
                    // pass message to display in edit text
                }
            });
        }

        searchEditText = (TextView) findViewById(R.id.searchEditText);
        searchEditText.setHint(R.string.Search_streets_by_name);

        // Both routing modes label the button Route; every other mode labels it Save.
        Button button = (Button) findViewById(R.id.routeBtn);
        switch (mode) {
            case FOR_ROUTAGE_TRIP:
            case FOR_ROUTAGE_POI_DETAIL:
                button.setText(R.string.Route);
                break;
            default:
                button.setText(R.string.Save);
                break;
        }

        // Computed once on the UI thread and captured by the click listener and the save task
        // below.
        final String languageCode = AppPreferences.normalizeLanguage(AppPreferences.getLocale(getApplicationContext()).getLanguage());

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The center is read at click time; if it is null the click does nothing.
                final a_2 center = mapFragment.getCameraCenter();

                if (center != null) {
                    switch (mode) {
                        case FOR_ROUTAGE_TRIP:
                        case FOR_ROUTAGE_POI_DETAIL:
                            // Routing modes hand the center back as start_lat and start_lon and
                            // close the screen.
                            Intent intent = new Intent();
                            intent.putExtra("start_lat", center.getLatitude());
                            intent.putExtra("start_lon", center.getLongitude());
                            setResult(RESULT_OK, intent);
                            finish();
                            break;

                        case ADD_A_PLACE:
                            // Saving touches the database, so it runs off the UI thread; progress
                            // message 95 is raised before and cleared after.
                            new AsyncTask<Void, Void, Integer>() {

                                private int attractionId;

                                @Override
                                protected final void onPreExecute() {
                                    sendHandlerMessage(95);
                                }

                                @Override
                                protected final Integer doInBackground(Void... params) {
                                    return savePoi();
                                }

                                @Override
                                protected final void onPostExecute(Integer resultCode) {
                                    // The activity may have finished while the task ran; UI
                                    // updates are skipped then.
                                    if (!isFinishing()) {
                                        notifyProgress(95);
                                        // The code comes from savePoi: 0 shows a toast, returns
                                        // RESULT_OK and finishes, -1 shows an error, and 1 opens
                                        // the dates dialog for attractionId.
                                        switch (resultCode) {
                                            case 0: // new POI address added
                                                GuideUtils.showShortToast(LocateOnMapActivity.this, R.string.Added_to_your_Favorites);
                                                setResult(RESULT_OK);
                                                finish();
                                                break;
                                            case 1:
                                                ActivityNavigator.getInstance();
                                                AccommodationDatesDialogFragment.showDialog(getSupportFragmentManager(), attractionId);
                                                break;
                                            default: // not stored
                                                sendErrorMessage(R.string.An_error_has_occured__please_try_later);
                                                break;
                                        }
                                    }
                                }

                                /** Insert poi into db */
                                private Integer savePoi() {

                                    // Returns 0 only when saveAttraction succeeds; a null
                                    // location, a failed save or any exception yields -1.
                                    try {
                                        if (location != null) {

                                            // Find zone from position
                                            GeoBounds zone = null;

                                            // When the guide covers only the main city, its box is
                                            // used only if it contains the center; otherwise the
                                            // zone is looked up by tile below.
                                            if (getGuideDao().isMainCityOnly()) {
                                                zone = getGuideDao().selectBoundingBox(false, true, false, false);

                                                if (!zone.contains(center.getLatitude(), center.getLongitude())) {
                                                    zone = null;
                                                }
                                            }

                                            if (zone == null) {
                                                zone = guideDao.findTile(center);
                                            }

                                            // set category
                                            location.category = new Category(zone);

                                            // set poi POSITION
                                            location.setLatitude(center.getLatitude());
                                            location.setLongitude(center.getLongitude());

                                            // set zone & subject
                                            if (zone != null) {
                                                // The zone number becomes the point's zone id
                                                // whenever a zone was found.
                                                location.zoneId = zone.number;
                                            }
                                            // If the id is still not positive and the category is
                                            // bounded, the city id is resolved from the category
                                            // id as an area key.
                                            if (location.zoneId <= 0 && zone != null && location.category.bounded) {
                                                location.zoneId = guideDao.getCityIdByAreaPk(location.category.id);
                                            }

                                            // try to save image from Uri
                                            String picturePath = getIntent().getStringExtra("URL_PICTURE");
                                            // Optional picture path; when present and non-empty,
                                            // the image is copied into the cache and linked to the
                                            // point through mapLink.
                                            if (picturePath != null && picturePath.length() > 0) {
                                                Uri uri = Uri.fromFile(new File(picturePath));

                                                if (uri != null) {
                                                    // generate random filename
                                                    String cachedFileName = "local_" + UUID.randomUUID().toString() + ".jpg";
                                                    String pathFromUri = AppUtils.getFilePathFromUri(uri, LocateOnMapActivity.this);
                                                    File file = new File(pathFromUri);

                                                    PointOfInterest photo = new PointOfInterest();
                                                    photo.imageFileName = cachedFileName;
                                                    photo.isActive = true;
                                                    photo.alreadySuggested = true;

                                                    // The position is taken from the DAO for this file
                                                    // name, and the timestamp from the file's
                                                    // modification time, which File reports as 0 for a
                                                    // missing file.
                                                    photo.position = guideDao.getNextPicturePosition(cachedFileName);
                                                    photo.setTimeMillis(file.lastModified());
                                                    getApplicationContext();
                                                    photo.updateLocationFromDevice();

                                                    // mapLink is set only when the cache reports
                                                    // success; on failure the point is still saved,
                                                    // without a picture.
                                                    if (ImageCache.saveFromUri(uri, photo, getApplicationContext(), false, guideDao, false)) {
                                                        location.mapLink = cachedFileName;
                                                    }
                                                }
                                            }

                                            // Store into db
                                            if (guideDao.saveAttraction(location, false, languageCode, true, LocateOnMapActivity.this)) {
                                                // The name is kept so the stored row can be found
                                                // again by name.
                                                String locationName = location.name;
                                                // add local attraction to allDays
                                                if (!PoiDraft.getInstance().editMode && location.subjectId == 900000) {
                                                    attractionId = guideDao.getAttractionIdByName(locationName);
                                                    if (attractionId > 0) {
                                                        guideDao.getTripPlan();
                                                        guideDao.addToAllDays(attractionId, (ActionCallback) LocateOnMapActivity.this);
                                                    }
                                                }
                                                return 0;
                                            }
                                        }
                                    } catch (Exception ex) {
                                        // Any exception is logged and reported as -1, so the user
                                        // sees the error message.
                                        AppUtils.logException(ex, false);
                                        return -1;
                                    }

                                    return -1;
                                }
                            }.execute();
                            break;
                        case MODIFY_A_PLACE:
                        case LOCATION_ON_PICTURE:
                            // Modify and picture modes return center, zoom and mode name under
                            // LOCATION_BUNDLE_KEY, using the same keys setupViews reads, so a
                            // caller can pass the bundle back to restore the view.
                            Intent backIntent = new Intent();
                            Bundle extras = new Bundle();
                            extras.putDouble("center_latitude_key", center.getLatitude());
                            extras.putDouble("center_longitude_key", center.getLongitude());
                            extras.putInt("com.velbevik.osm.views.zoom", mapFragment.getCameraZoom());
                            extras.putString("MODE_KEY", mode.toString());
                            backIntent.putExtra("LOCATION_BUNDLE_KEY", extras);
                            setResult(RESULT_OK, backIntent);
                            finish();
                            break;
                    }
                }
            }
        });

        // May be null when the layout has no such fragment; the area setup below checks for that.
        cityAreaFragment = (CityAreaSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.cityAreaFragment);

        Bundle extras = getIntent().getExtras();
        searchQuery = extras.getString("MESSAGE_KEY_OF_SEARCH");
        location = AppSingleton.getInstance().currentPoi;
        centerLatitude = extras.getDouble("center_latitude_key", unsetCoordinate);
        centerLongitude = extras.getDouble("center_longitude_key", unsetCoordinate);
        tile = extras.getInt("com.velbevik.osm.views.tile", -1);
        // Default tiled box; it also serves as the reference center in the geocoding check below.
        currentRegion = getGuideDao().loadBoundingBoxTiled(true, true, false);

        zoom = extras.getInt("com.velbevik.osm.views.zoom", -100);

        // Starting area priority: saved tile, then the tile at the passed coordinates, then the
        // default box. For example, tile -1 with coordinates 43.3 and -2.9 uses the tile
        // containing that point.
        if (PreferencesHelper.getInstance(getApplicationContext()).locationEnabled && cityAreaFragment != null) {
            try {
                GeoBounds loadBoundingBox = null;
                if (tile > 0) {
                    // restore previous tile
                    loadBoundingBox = getGuideDao().findTileByPk(tile, true);
                }
                if (loadBoundingBox == null) {
                    if (centerLatitude != unsetCoordinate && centerLongitude != unsetCoordinate) {
                        loadBoundingBox = getGuideDao().findTileAt(new a_2(centerLatitude, centerLongitude), true);
                    } else {
                        loadBoundingBox = getGuideDao().loadBoundingBoxTiled(true, true, true);
                    }
                }
                // Selector and map receive the same box so they stay in agreement; updateMapCenter
                // also replaces currentRegion.
                cityAreaFragment.onAreaSelected(loadBoundingBox);
                updateMapCenter(loadBoundingBox, false);

            } catch (Exception ex) {
                AppUtils.logException(ex, false);
            }
        }

        // Geocoding runs only when device location is available, a point exists, and either no
        // coordinates were passed or they equal the center of currentRegion, which by now may be
        // the box chosen above rather than the default.
        if (AppUtils.isLocationAvailable(getApplicationContext()) && location != null && (centerLatitude == unsetCoordinate && centerLongitude == unsetCoordinate || new a_2(centerLatitude, centerLongitude).equals(currentRegion.getCenter()))) {

            final ProgressBar bar = (ProgressBar) findViewById(R.id.waitingGeolocPB);
            bar.setVisibility(View.VISIBLE);

            // Geocode POI
            new AsyncTask<String, Integer, a_2>() {

                @Override
                protected final a_2 doInBackground(String... addresses) {
                    return geocode();
                }

                @Override
                protected final void onPostExecute(a_2 center) {
                    if (!isFinishing()) {

                        try {
                            bar.setVisibility(View.GONE);

                            // Area selection only happens when hasCaFailure is true; otherwise the
                            // task just prefills the search text.
                            if (guideDao.hasCaFailure()) {
                                GeoBounds loadBoundingBox = null;
                                // Order of attempts: the tile at the geocoded point, then a box
                                // matching the district name, then the default box.
                                if (center != null) {
                                    // Find tile in db
                                    loadBoundingBox = guideDao.findTileAt(center, true);

                                } else if (location.district != null) {
                                    // try to find matching region
                                    loadBoundingBox = guideDao.findBoundingBoxByName(location.district);
                                }

                                // The default box only moves the map; the area selector is left
                                // unchanged.
                                if (loadBoundingBox == null) {
                                    // center view on default tile
                                    loadBoundingBox = guideDao.loadBoundingBoxTiled(true, true, true);
                                    updateMapCenter(loadBoundingBox, false);

                                } else {
                                    cityAreaFragment.onAreaSelected(loadBoundingBox);
                                    updateMapCenter(loadBoundingBox, false);
                                }
                            } else if (searchQuery != null && searchQuery.length() > 0) {
                                searchEditText.setText(searchQuery);
                            }
                        } catch (Exception ex) {
                            AppUtils.logException(ex, false);
                        }

                        super.onPostExecute(center);
                    }
                }

                private a_2 geocode() {
                    try {
                        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

                        // String concatenation writes a null field as the text null, so all four
                        // parts always appear in the query, separated by spaces.
                        String locationName = location.houseNumber + " " + location.street + " " + location.district + " " + location.zipCode;

                        // Asks for at most two matches and returns the first with both
                        // coordinates; a geocoder failure such as an IOException is logged and
                        // yields null.
                        List<Address> subMatches = geocoder.getFromLocationName(locationName, 2);

                        if (subMatches != null) {
                            for (Address adr : subMatches) {
                                if (adr != null && adr.hasLatitude() && adr.hasLongitude()) {
                                    return new a_2(adr.getLatitude(), adr.getLongitude());
                                }
                            }
                        }
                    } catch (Exception ex) {
                        AppUtils.logException(ex, false);
                    }

                    return null;
                }
            }.execute();

        } else if (searchQuery != null && searchQuery.length() > 0) {

            // nothing to be geocoded
            searchEditText.setText(searchQuery);
            // No geocoding was needed, so the category search opens at once with the query.
            ActivityNavigator.showCategorySearchFragment(searchQuery, getSupportFragmentManager());

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases loader 0 and drops references to views, the point and the fragment so the
        // finished activity does not hold them.
        getSupportLoaderManager().destroyLoader(0);
        location = null;
        searchQuery = null;
        searchEditText = null;
        cityAreaFragment = null;
    }

    @Override
    public final String getScreenTitle() {
        return null;
    }

    @Override
    public final String getSubtitle() {
        return null;
    }

    /**
     * The only non-null descriptor here; getQuery reads its preference under this same key.
     */
    @Override
    public final String getMessageKey() {
        return "user_message_key";
    }

    @Override
    public final String getFooterText() {
        return null;
    }

    @Override
    public final String getHeaderText() {
        return null;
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
    public final String getCategoryName() {
        return null;
    }

    @Override
    public final String getPoiIdKey() {
        return null;
    }

    @Override
    public final String getType() {
        return null;
    }

    @Override
    public final String getLink() {
        return null;
    }

    /**
     * The region is recorded even when there is no map fragment, so later checks against
     * currentRegion still see it.
     */
    private void updateMapCenter(GeoBounds region, boolean animate) {
        currentRegion = region;

        if (mapFragment != null) {
            mapFragment.fitToBounds(currentRegion, animate);
        }
    }

    @Override
    public final void onItemSelected(final int poiId, int position, int tripId, String query) {
        // Ignored once the map is gone or the activity is finishing; otherwise the point is tapped
        // on the map and the search screen is popped.
        if (mapFragment != null && !isFinishing()) {
            mapFragment.onPoiTapped(poiId);

            ActivityNavigator.handleBackPress(this, getSupportFragmentManager());
        }
    }

    @Override
    public final void onSearchResultSelected(SKSearchResult searchResult, String query) {
        // The result is shown only when a map exists, but the search screen is popped either way.
        if (mapFragment != null) {
            mapFragment.showSearchResult(searchResult);
        }
        ActivityNavigator.handleBackPress(this, getSupportFragmentManager());
    }

    @Override
    public final String getQuery() {
        // Returns the stored search text, or an empty string when none was saved.
        return appSettings.getStringPrefOr("user_message_key", "");
    }

    @Override
    public final void handleBack() {
        // Leaving through back reports RESULT_CANCELED, so the caller receives no position.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public final void onItemUpdate(int category, String operation) {
        // The superclass handles the update first; category 45 additionally ends the screen with
        // RESULT_OK after a toast.
        super.onItemUpdate(category, operation);

        switch (category) {
            case 45: // POI/ATTR SAVED
                // Finish successful
                GuideUtils.showShortToast(LocateOnMapActivity.this, R.string.Added_to_your_Favorites);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public final void onDefaultLocation() {
        // move to default LOCATION:
        GeoBounds loadBoundingBox = guideDao.selectBoundingBox(true, true, true, false);
        // Unlike setup, the move to the default box is animated.
        updateMapCenter(loadBoundingBox, true);
    }

    @Override
    public final boolean isAutoLocateEnabled() {
        return true;
    }

    @Override
    public final void onPoiDatesSelected(int startYear, int startDay, int finishedYear) {
        // The chosen dates are applied to the point before the trip opens, so the trip view shows
        // them.
        ViewUtils.updatePoiDates(this, startYear, startDay, finishedYear);
        ActivityNavigator.getInstance().openTripByMode((Context) this, true);
    }
}
