/*
 * Shows guide points of interest on a map, with behaviour set by a browse mode that is read from
 * the AppConfig singleton and falls back to GUIDE when unset. The mode is loaded in checkServices
 * and initState. It then chooses the preference keys this screen builds, what a tap on a point
 * does (open its detail page, add it to a trip itinerary, or add it to all days and open the trip
 * planner) and where the list and back actions lead. Most keys join a fixed prefix, the mode text,
 * often the trip id, and the session user id, so stored values stay separate per mode, trip and
 * user. Every key getter and every switch on the mode dereferences the field, so they need it
 * loaded and not yet cleared by onDestroy.
 */
package com.velbevik.view.map;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.config.AppConfig;
import com.velbevik.app.AppState;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.LocationCursorQuery;
import com.velbevik.time.BrowserMode;
import com.velbevik.time.BrowserMode2;
import com.velbevik.time.TimeUtils;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.ActionCallback;
import com.velbevik.view.PoiDateListener;
import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GuideBrowserMapActivity extends AbstractGuideBrowserMapActivity implements PoiDateListener {
    /**
     * Current browse mode. It is null before checkServices or initState runs and again after
     * onDestroy.
     */
    private BrowserMode mode;

    @Override
    protected final void checkServices(Bundle savedInstanceState) {
        // The mode is read only while the activity is not finishing, but super.checkServices runs
        // in both cases.
        if (!isFinishing()) {
            final AppConfig configSingleton = AppConfig.getInstance();
            mode = configSingleton.browserMode;
            // A missing config mode falls back to GUIDE, so later switches and key getters get a
            // non-null value.
            if (mode == null) {
                mode = BrowserMode.GUIDE;
            }
        }
        super.checkServices(savedInstanceState);
    }

    @Override
    public final Class getActivityClass() {
        return GuideBrowserListActivity.class;
    }

    @Override
    public final void handleBack() {
        final ActivityNavigator navigator = ActivityNavigator.getInstance();
        // Passes the config value, not the field. A null config mode therefore reaches
        // openBrowserList as null, even though the field would hold GUIDE.
        navigator.openBrowserList(this, true, AppConfig.getInstance().browserMode, tripId, -1);
    }

    @Override
    protected void onResume() {
        // Saves the mode text for GUIDE and FAVORITE_LIST only. Any exception is logged and not
        // rethrown, so resume continues.
        try {
            switch (mode) {
                case GUIDE:
                    appSettings.putString(mode.toString());
                    break;
                case FAVORITE_LIST:
                    appSettings.putString(mode.toString());
                    break;
            }
        } catch (final Exception e) {
            AppUtils.logException(e, false);
        }
        // GUIDE and FAVORITE_LIST set the "is_browser_open" flag before calling super.onResume and
        // return. Other modes only call super, so each path calls super.onResume once.
        switch (mode) {
            case GUIDE:
            case FAVORITE_LIST:
                switch (mode) {
                    case GUIDE:
                    case FAVORITE_LIST:
                        appSettings.setBoolPref("is_browser_open", true);
                        super.onResume();
                        return;
                }
        }
        super.onResume();
    }

    @Override
    public final void onItemUpdate(int requestCode, String poiKey) {
        super.onItemUpdate(requestCode, poiKey);
        // Request code 45 leads on after the base handling: genius mode goes to the trip genius
        // screen, and every other mode goes to the trip screen for the current mode.
        if (requestCode == 45) {
            switch (mode) {
                case ACCOMODATION_GENIUS:
                    final ActivityNavigator navigator = ActivityNavigator.getInstance();
                    navigator.openTripGenius(this, true, -1);
                    break;
                default:
                    ActivityNavigator.getInstance().openTripByMode(this, true);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the mode after super.onDestroy means any later key or mode lookup finds null.
        mode = null;
    }

    @Override
    public final String getCurrentSubjectKey() {
        final String prefix = mode.toString();
        // The suffix is the list activity's class name, not this class's name.
        final String suffix = GuideBrowserListActivity.class.getName();
        // Called before getUserId, whose value ends the key.
        SessionUtils.ensureSession(getApplicationContext());
        final String title = "KY_CURRENT_SUBJECT_" + prefix + "_" + suffix + "_" + SessionUtils.getUserId();
        return title;
    }

    @Override
    public final String getMessKey() {
        // This key has no trip id, so it is shared by all trips for the same mode and user.
        final String subject = mode.toString();
        SessionUtils.ensureSession(getApplicationContext());
        final String newKey = "mess" + subject + "_" + SessionUtils.getUserId();
        return newKey;
    }

    @Override
    public final String getStartDateKey() {
        final String subject = mode.toString();
        SessionUtils.ensureSession(getApplicationContext());
        // If the mode text is GUIDE, tripId is 3 and the user id is 7, the key is
        // "optComp_new_startdate_GUIDE_3_7".
        final String newKey = "optComp_new_startdate_" + subject + "_" + tripId + "_" + SessionUtils.getUserId();
        return newKey;
    }

    @Override
    public final String getEndDateKey() {
        final String subject = mode.toString();
        SessionUtils.ensureSession(getApplicationContext());
        final String newKey = "optComp_new_enddate_" + subject + "_" + tripId + "_" + SessionUtils.getUserId();
        return newKey;
    }

    @Override
    public final String getName2() {
        final String subject = mode.toString();
        SessionUtils.ensureSession(getApplicationContext());
        final String newKey = "optComp_new_" + subject + "_" + tripId + "_" + SessionUtils.getUserId();
        return newKey;
    }

    @Override
    public final String getImageUrl() {
        final String subject = mode.toString();
        SessionUtils.ensureSession(getApplicationContext());
        // Builds the preference key under which the current category selection is stored. It does
        // not build a URL.
        final String newKey = "current_category_key_" + subject + "_" + tripId + "_" + SessionUtils.getUserId();
        return newKey;
    }

    @Override
    public final String getCode() {
        final String subject = mode.toString();
        SessionUtils.ensureSession(getApplicationContext());
        final String newKey = "current_municipality_key_" + subject + "_" + tripId + "_" + SessionUtils.getUserId();
        return newKey;
    }

    @Override
    public final String getSelectionKey() {
        final String subject = mode.toString();
        SessionUtils.ensureSession(getApplicationContext());
        final String newKey = "current_selection_" + subject + "_" + tripId + "_" + SessionUtils.getUserId();
        return newKey;
    }

    @Override
    public final String getPoiIdKey() {
        final String subject = mode.toString();
        // Like getCurrentSubjectKey, this is keyed by the list activity's class name and not by
        // the trip.
        final String suffix = GuideBrowserListActivity.class.getName();
        SessionUtils.ensureSession(getApplicationContext());
        final String id = "id_poi_key_of_br_" + subject + "_" + suffix + "_" + SessionUtils.getUserId();
        return id;
    }

    @Override
    public final String getType() {
        final String subject = mode.toString();
        final String suffix = GuideBrowserListActivity.class.getName();
        SessionUtils.ensureSession(getApplicationContext());
        final String id = "CURRENT_POSITION_POI_" + subject + "_" + suffix + "_" + SessionUtils.getUserId();
        return id;
    }

    @Override
    public final CursorQuery reloadItinerary() {
        // Itinerary points are queried around the current location.
        return new LocationCursorQuery(currentLocation);
    }

    @Override
    final void onListButtonClick() {
        final ActivityNavigator navigator = ActivityNavigator.getInstance();
        // Passes the field, which initState has made non-null, unlike handleBack, which reads the
        // config directly.
        navigator.openBrowserList(this, true, mode, tripId, -1);
    }

    @Override
    protected final boolean initState() {
        final AppConfig configSingleton = AppConfig.getInstance();
        // The mode is set before super.initState so that base initialisation sees it, using the
        // same GUIDE default as checkServices.
        mode = configSingleton.browserMode;
        if (mode == null) {
            mode = BrowserMode.GUIDE;
        }
        return super.initState();
    }

    @Override
    protected final void setupHeader(View view) {
        // Tag -111 holds the entry for the tapped view. A negative id means there is no point, and
        // nothing opens.
        final MapPoiEntry entry = (MapPoiEntry) view.getTag(-111);
        final int id = entry.id;
        if (id >= 0) {
            showPoi(id);
        }
    }

    @Override
    public final void onRouteChanged(PoiViewHolder holder) {
        switch (mode) {
            // In both add-to-trip modes a tap toggles the point's place in the itinerary for the
            // selected day and period, and the map reloads afterward.
            case ADD_TO_MY_TRIP_FROM_FAVORITE:
            case ADD_TO_MY_TRIP:
                holder.addToPoiButton.setAddMode(true);
                // Enabled holders need both visitDay and visitPeriod to be zero or more. Otherwise
                // nothing changes except the button's add mode.
                if (holder.enabled) {
                    if (visitDay >= 0 && visitPeriod >= 0) {
                        // A point already scheduled for this day and period is removed. The holder
                        // is marked disabled only if the removal reports success.
                        if (guideDao.hasVisit(holder.id, visitDay, visitPeriod, tripSettings.id)) {
                            if (guideDao.removeFromItinerary(holder.id, visitDay, visitPeriod, true, true, tripSettings.id, true, this)) {
                                holder.addToPoiButton.setAddMode(true);
                                holder.enabled = false;
                            }
                            // Runs whether or not the removal succeeded.
                            loginForShare(holder.id);
                        } else {
                            final PointOfInterest2 poiNew = new PointOfInterest2(holder.id);
                            // The opening check uses the current moment together with the selected
                            // period, not the selected day.
                            final Date date = Calendar.getInstance().getTime();
                            getApplicationContext();
                            if (poiNew.isOpenAt(date,guideDao,TimeUtils.fromId(visitPeriod))) {
                                if (guideDao.reorderVisits(holder.id, visitDay, visitPeriod, tripSettings.id, this)) {
                                    holder.addToPoiButton.setAddMode(false);
                                    holder.enabled = true;
                                }
                                loginForShare(holder.id);
                            } else {
                                // The point id and its button are stored in shared fields before
                                // the dialog opens. The dialog is identified by its message string
                                // resource id.
                                poiIndex = holder.id;
                                favouriteButton = holder.addToPoiButton;
                                ActivityNavigator.getInstance();
                                ActivityNavigator.showChoiceDialog(this,
                                        getString(R.string.Cancel),
                                        getString(R.string.Add_to_the_trip),
                                        getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
                                        R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
                            }
                        }
                    }
                } else {
                    // Disabled holders skip the day and period check and are added when the point
                    // is available at the current instant. The GMT zone does not change the
                    // instant that getTime returns.
                    final PointOfInterest2 poiNew = new PointOfInterest2(holder.id);
                    final Date date = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
                    if (poiNew.isAvailableOn(date, guideDao)) {
                        if (guideDao.reorderVisits(holder.id, visitDay, visitPeriod, tripSettings.id, this)) {
                            holder.addToPoiButton.setAddMode(false);
                            holder.enabled = true;
                        }
                        loginForShare(holder.id);
                    } else {
                        poiIndex = holder.id;
                        favouriteButton = holder.addToPoiButton;
                        ActivityNavigator.getInstance();
                        ActivityNavigator.showChoiceDialog(this,
                                getString(R.string.Cancel),
                                getString(R.string.Add_to_the_trip),
                                getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
                                R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
                    }
                }
                // Runs on every add-mode path, including when only the dialog was shown.
                mapFragment.reloadMap(false, false, true, false);
                break;
            case ACCOMODATION_GENIUS:
                // Genius mode adds the point to every day and then opens the trip genius screen.
                // GUIDE and FAVORITE_LIST do nothing here.
                guideDao.addToAllDays(holder.id, (ActionCallback) this);
                final ActivityNavigator navigator = ActivityNavigator.getInstance();
                navigator.openTripGenius(this, true, -1);
                break;
            case ACCOMODATION:
                // Accommodation mode adds the point to all days and opens the trip screen for the
                // current mode.
                holder.addToPoiButton.setAddMode(true);
                guideDao.addToAllDays(holder.id, (ActionCallback) this);
                ActivityNavigator.getInstance().openTripByMode(this, true);
                break;
        }
    }

    @Override
    protected final void showPoi(int poiId) {
        // Each mode writes its own value to AppState before the shared detail activity opens. The
        // poi id itself is not passed along here.
        switch (mode) {
            case ADD_TO_MY_TRIP_FROM_FAVORITE:
                ActivityNavigator.getInstance();
                AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE;
                break;
            case GUIDE:
                ActivityNavigator.getInstance();
                AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER;
                break;
            case FAVORITE_LIST:
                ActivityNavigator.getInstance();
                AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER_FAVORITE;
                break;
            case ADD_TO_MY_TRIP:
                ActivityNavigator.getInstance();
                AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER_ADD_TO_MY_TRIP;
                break;
            case ACCOMODATION:
                ActivityNavigator.getInstance();
                AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER_ACCO;
                break;
            case ACCOMODATION_GENIUS:
                // Genius mode adds the point to all days and returns without opening the detail
                // page.
                guideDao.addToAllDays(poiId, (ActionCallback) this);
                ActivityNavigator.getInstance().openTripGenius(this, true, -1);
                return;
            // Any other mode leaves the stored poi browser mode unchanged.
            default:
                break;
        }
        ActivityNavigator.getInstance().openHtmlPoiActivity(this, GuideHtmlPoiBrowserActivity.class);
    }

    @Override
    public final void onPoiDatesSelected(int id, int startDate, int endDate) {
        // The chosen dates are saved first, and then the app navigates the same way onItemUpdate
        // does for request code 45.
        ViewUtils.updatePoiDates(this, id, startDate, endDate);
        if (mode == BrowserMode.ACCOMODATION_GENIUS) {
            final ActivityNavigator navigator = ActivityNavigator.getInstance();
            navigator.openTripGenius(this, true, -1);
        } else {
            ActivityNavigator.getInstance().openTripByMode((Context) this, true);
        }
    }
}
