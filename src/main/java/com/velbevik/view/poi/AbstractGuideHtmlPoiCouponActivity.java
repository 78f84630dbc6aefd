/*
 * Pages through points of interest in a ViewPager, with one CouponPoiFragment per cursor row,
 * using a CursorQuery and content class that subclasses supply. checkServices inflates the layout.
 * A background task then reads the subject id, sort order, date range and filters from
 * preferences, runs the query, and gives the cursor to a PoiPagerAdapter that restores the saved
 * page. A page-change listener follows the page under the finger and, when scrolling stops, writes
 * the row id and position back to preferences. Preference keys combine the content class name, the
 * current guide key and, for some, itemId, so initSelection must set itemId before those keys are
 * read.
 */
package com.velbevik.view.poi;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.config.AppConfig2;
import com.velbevik.task.ShareTask;
import com.velbevik.location.LastLocationCache;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractCompassActivity;
import com.velbevik.view.PageInfo;
import com.velbevik.view.component.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public abstract class AbstractGuideHtmlPoiCouponActivity extends AbstractCompassActivity implements View.OnClickListener, PageInfo {

    /**
     * Last location passed to fragments; onLocationReceived compares new fixes against it so a
     * repeat of the same spot is not forwarded. initSelection seeds it from LastLocationCache
     * while it is null.
     */
    protected Location currentLocation;

    PoiPagerAdapter pagerAdapter;

    ViewPager viewPager;

    /**
     * Page restored when the cursor loaded; onPageScrolled compares the scroll origin against it.
     */
    int initialPage;

    /**
     * Page the listener treats as current. It is also the cursor row read when scrolling settles
     * and the value saved under getType().
     */
    int currentPage;

    View shareButton;

    View shareFacebookButton;

    private ContentPeriod tripInfo;

    View waitingView;

    /**
     * Subject id, with -1 meaning not yet read. Several preference keys embed it, so those keys
     * differ before and after initSelection runs.
     */
    protected int itemId = -1;

    /**
     * Starts true, so sharing and isCancelled stay blocked until the cursor loads. onPostExecute
     * clears it, and afterwards it follows the pager's scroll state.
     */
    boolean scrolling = true;

    @Override
    public final boolean isFacebookEnabled() {
        return true;
    }

    @Override
    protected final void checkServices(final Bundle extras) {
        super.checkServices(extras);
        setContentView(R.layout.guide_html_poi_coupon_pager_activity);
        waitingView = findViewById(R.id.waitingV);
        if (waitingView != null) {
            waitingView.setVisibility(View.VISIBLE);
        }
        getGuideDao();
        viewPager = (ViewPager) findViewById(R.id.pager);
        shareFacebookButton = findViewById(R.id.shareFacebookBtn);
        shareFacebookButton.setOnClickListener(this);
        shareButton = findViewById(R.id.shareBtn2);
        shareButton.setOnClickListener(this);
        // The query runs off the main thread, and views are only touched in onPostExecute and
        // onPreExecute.
        new AsyncTask<Void, Void, Cursor>() {

            @Override
            protected final Cursor doInBackground(final Void... voids) {
                return loadCursor();
            }

            private Cursor loadCursor() {
                new Tracker2();
                try {
                    // Must run first because it sets itemId, which getName2, the date keys and the
                    // filter keys all embed.
                    initSelection();
                    final ContentPeriod period = getTripInfo();
                    boolean atTraveler = guideDao.getSubjectInfo(itemId).isEvent();
                    String orderById;
                    try {
                        // The default order depends on whether the trip has a valid range and
                        // whether the subject is an event. An order stored under getName2()
                        // overrides it.
                        orderById = GuideUtils.getDefaultOrder(period.hasValidRange(), atTraveler);
                        orderById = appSettings.getStringPrefOr(getName2(), orderById);
                    } catch (IllegalArgumentException e) {
                        AppUtils.logException(e, false);
                        // On a bad argument, events fall back to trip-date order and other
                        // subjects to the general fallback order.
                        orderById = atTraveler ? "trip_dates" : GuideUtils.getFallbackOrder();
                    }
                    Date endDate = null;
                    Date startDate = null;
                    // Bounds are computed only for the two date orders. For any other order both
                    // stay null and the query gets no date range.
                    if ("trip_dates".equalsIgnoreCase(orderById) ||
                            "ac_date".equalsIgnoreCase(orderById)) {
                        if (period.hasValidRange()) {
                            endDate = new Date(period.getEndMillis());
                            startDate = new Date(period.getStartMillis());
                        } else {
                            // Without a valid trip range, bounds come from the stored start and
                            // end preferences, -1 when unset, combined with the period by
                            // GuideUtils.
                            final Date[] dates = GuideUtils.getDateRange(appSettings.getLongPref(getStartDateKey(), -1L),
                                    appSettings.getLongPref(getEndDateKey(), -1L), period);
                            startDate = dates[0];
                            endDate = dates[1];
                        }
                    }
                    CursorQuery source = createDataSource();
                    // Stored category list, item id, order, dates, message filter, the period's
                    // dayToShow and municipality code are passed in that order. Each stored text
                    // value defaults to an empty string.
                    Cursor cursor = source.query(Utils.parseIntList(appSettings.getStringPrefOr(getImageUrl(), ""), (ArrayList) null),
                            itemId, orderById, startDate, endDate, guideDao, appSettings.getStringPrefOr(
                            getMessageKey(), ""), period.dayToShow, null, -1, appSettings.getStringPrefOr(getCode(), ""));
                    return cursor;
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
                return null;
            }

            @Override
            protected final void onPostExecute(final Cursor mapCursor) {
                // Skips the update if the activity is finishing or onDestroy has already cleared
                // viewPager.
                if (!isFinishing() && viewPager != null) {
                    if (mapCursor == null) {
                        if (waitingView != null) {
                            waitingView.setVisibility(View.GONE);
                        }
                    } else {
                        // Position saved when a page last settled. For example, 3 if the user left
                        // the pager on the fourth POI.
                        int position = getAppSettings().getIntOrZero(getType());
                        pagerAdapter = new PoiPagerAdapter(getSupportFragmentManager(), mapCursor);
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(position);
                        initialPage = position;
                        currentPage = position;
                        if (waitingView != null) {
                            waitingView.setVisibility(View.GONE);
                        }
                        // From here on, sharing and isCancelled may consult a fragment.
                        scrolling = false;
                        // Pushes the cached location to the restored page right away instead of
                        // waiting for the next fix.
                        onLocationReceived(LastLocationCache.getInstance().getLastLocation());
                    }
                }
            }

            @Override
            protected final void onPreExecute() {
                if (waitingView != null) {
                    waitingView.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public final void onPageScrolled(final int arg0, final float arg1, final int arg2) {
                // arg0 is the page on the left and arg1 the offset fraction; once the offset
                // passes 0.05, the next page counts as current. For example, arg0 2 with arg1 0.3
                // sets currentPage to 3, while arg1 0.02 keeps it at 2.
                if (arg0 == initialPage) {
                    if (arg1 > 0.05) {
                        if (arg0 + 1 != currentPage) {
                            currentPage = arg0 + 1;
                        }
                    } else {
                        if (arg0 != currentPage) {
                            currentPage = arg0;
                        }
                    }
                } else {
                    if (arg1 > 0.05) {
                        if (arg0 + 1 != currentPage) {
                            currentPage = arg0 + 1;
                        }
                    } else {
                        if (arg0 != currentPage) {
                            currentPage = arg0;
                        }
                    }
                }
            }

            @Override
            public final void onPageSelected(final int position) {
                // Looks up the fragment for the newly selected position through the adapter.
                final CouponPoiFragment fragment = loginForShare(position);
                if (fragment != null && shareButton != null && shareFacebookButton != null &&
                        fragment.poi != null) {
                    // Share buttons are shown only for POIs with a positive poiCode, which is also
                    // the first value ShareTask receives.
                    final boolean foursquarePoi = fragment.poi.poiCode > 0;
                    shareButton.setVisibility(foursquarePoi ? View.VISIBLE : View.GONE);
                    shareFacebookButton.setVisibility(foursquarePoi ? View.VISIBLE : View.GONE);
                }
                // Requests a new layout and redraw after the button visibility may have changed.
                viewPager.forceLayout();
                viewPager.postInvalidate();
            }

            @Override
            public final void onPageScrollStateChanged(final int state) {
                // Any state other than idle counts as scrolling.
                scrolling = state != ViewPager.SCROLL_STATE_IDLE;
                if (!scrolling) {
                    // Remember the settled page and report POIs that carry a ZIDMTRIP id
                    Cursor mapCursor = pagerAdapter.getCursor();
                    // currentPage, not the pager's current item, picks the row, and column 0 is
                    // read as the POI id.
                    mapCursor.moveToPosition(currentPage);
                    final int id = mapCursor.getInt(0);
                    // Id and position are saved so that a later load restores the same page
                    // through getType().
                    appSettings.setIntPref(getPoiIdKey(), id);
                    appSettings.setIntPref(getType(), currentPage);
                    try {
                        // If the column lookup or read fails, the exception is logged and the
                        // preferences just written stay in place.
                        if (id > 0 && mapCursor.getInt(mapCursor.getColumnIndex("ZA_ZIDMTRIP")) > 0) {
                            guideDao.trackPoiView(id, AbstractGuideHtmlPoiCouponActivity.this);
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e, false);
                    }
                }
            }

        };
        // Clears any earlier listener before attaching, so the pager reports only to this one.
        viewPager.setOnPageChangeListener(null);
        viewPager.setOnPageChangeListener(pageListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the cursor, then drops views and the cached trip so later callbacks, such as a
        // late onPostExecute, find nulls and return.
        if (pagerAdapter != null) {
            pagerAdapter.releaseCursor();
            pagerAdapter = null;
        }
        if (viewPager != null) {
            final PoiPagerAdapter poiCouponPagerAdapter = (PoiPagerAdapter) viewPager.getAdapter();
            if (poiCouponPagerAdapter != null) {
                poiCouponPagerAdapter.releaseCursor();
            }
        }
        viewPager = null;
        currentLocation = null;
        tripInfo = null;
        waitingView = null;
        shareButton = null;
        shareFacebookButton = null;
    }

    @Override
    public final void onLocationReceived(final Location location) {
        super.onLocationReceived(location);
        // A fix at the same place is ignored. Only a change reaches the current fragment, always
        // with false as the second argument.
        if (!GeoUtils.isSameLocation(currentLocation, location)) {
            currentLocation = location;
            try {
                // Before the cursor loads, pagerAdapter is null, so the location is only
                // remembered.
                if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
                    CouponPoiFragment fragment = currentFragment();
                    if (fragment != null) {
                        fragment.onLocationChanged(location, false);
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (waitingView != null) {
            waitingView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onWirelessSettingsRequested() {
        super.onWirelessSettingsRequested();
        // Ensures a session, then syncs offline data for the current guide using its session id
        // and key.
        SessionUtils.ensureSession(getApplicationContext());
        OfflineDataManager.sync(this, SessionUtils.getCurrentGuideKey(), SessionUtils
                .getSessionId(getApplicationContext()), SessionUtils.getSessionKey(getApplicationContext()));
    }

    /**
     * Loads the active trip once and caches it until onDestroy clears it.
     */
    public final ContentPeriod getTripInfo() {
        if (tripInfo == null) {
            tripInfo = guideDao.loadActiveTrip(false);
        }
        return tripInfo;
    }

    protected final void initSelection() {
        if (currentLocation == null) {
            currentLocation = LastLocationCache.getInstance().getLastLocation();
        }
        try {
            if (itemId == -1) {
                itemId = appSettings.getIntOrZero(getSubjectKey());
            }
            // A stored subject id of -1 means there is nothing to show. Every per-class key of
            // this view is removed, the pending activity is cleared, and the guide is opened.
            if (itemId == -1) {
                appSettings.removePrefs(getSubjectKey(), getSubtitle(), getSearchOpenKey(), getMessageKey(), getSubjectKey(), getLink(), getType(), getPoiIdKey(), getSelectionKey(), "KY_IS_DETAIL_VIEW_OPEN");
                appSettings.commitPrefs();
                AppConfig2.getInstance().pendingActivityClass = null;
                ActivityNavigator.getInstance().openGuide(this);
            }
        } catch (IllegalArgumentException e) {
            AppUtils.logException(e, false);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            // The result goes first to the base class, then to the fragment at the current page;
            // any exception is logged.
            super.onActivityResult(requestCode, resultCode, data);
            final CouponPoiFragment fragment = currentFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    @Override
    protected final void shareContent(final int typeAction) {
        // Ignored while the pager moves or before loading ends, when the current fragment may not
        // match the visible page.
        if (!isFinishing() && !scrolling) {
            final CouponPoiFragment fragment = currentFragment();
            if (fragment != null) {
                fragment.shareItem(typeAction);
            }
        }
    }

    @Override
    public final void onCompassChanged(final float azimuth) {
    }

    @Override
    public final boolean isCancelled() {
        // Defaults to true. Only when the pager is idle and has pages does the current fragment's
        // isInactive decide; an exception is logged and leaves true.
        boolean result = true;
        try {
            if (!scrolling && pagerAdapter != null && pagerAdapter.getCount() > 0) {
                result = currentFragment().isInactive();
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return result;
    }

    @Override
    protected final ImageLoader createComponentHelper() {
        // Created once and reused on later calls.
        if (componentHelper == null) {
            componentHelper = new ImageLoader();
            componentHelper.setPlaceholderVisibility(8);
        }
        return componentHelper;
    }

    /**
     * Supplies the query run by the background loader.
     */
    public abstract CursorQuery createDataSource();

    @Override
    public void handleBack() {
        if (appSettings != null) {
            // Removes the suggested-POI id and clears the pending activity; no navigation happens
            // here.
            appSettings.removePref("HK_CURRENT_POI_ID_FOR_SUGGESSTED");
        }
        AppConfig2.getInstance().pendingActivityClass = null;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

            case R.id.shareBtn2: {
                // Needs a loaded adapter. The shared title is the DAO title for the POI plus its
                // icon name, and a null description becomes a single space.
                final CouponPoiFragment fragment = pagerAdapter != null ? currentFragment() : null;
                final PointOfInterest2 poi = fragment != null ? fragment.getPoi() : null;
                if (poi != null) {
                    new ShareTask(this).execute(poi.poiCode,
                            getGuideDao().getTitleForPoi(poi.poiId) + " | " + poi.iconName, poi.description != null ? poi.description : " ",
                            poi.name);
                }
            }
                break;

            case R.id.shareFacebookBtn:
                shareToFacebook(302);
                break;
        }
    }

    @Override
    public final void showProgress(final int messageId) {
    }

    @Override
    public final void hideProgress(final Integer messageId, final Integer extraMessageId
            , final String optionalArg) {
    }

    /**
     * Its class name is embedded in every preference key below, keeping keys separate per content
     * type.
     */
    protected abstract Class<?> getContentClass();

    /**
     * Fragment at the pager's current item. pagerAdapter must be set, since loginForShare
     * dereferences it.
     */
    private synchronized CouponPoiFragment currentFragment() {
        return loginForShare(viewPager.getCurrentItem());
    }

    /**
     * Asks the adapter for the fragment at position i; callers check the result for null.
     */
    public final synchronized CouponPoiFragment loginForShare(int i) {
        return (CouponPoiFragment) pagerAdapter.findItemForPosition(i);
    }

    @Override
    public String getSubjectKey() {
        // Keys follow the pattern prefix, content class name, guide key; for class a.B and guide
        // key g this gives KY_CURRENT_SUBJECT_a.B_g. ensureSession runs before the guide key is
        // read.
        final String keyClass = getContentClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + keyClass + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public String getSubtitle() {
        final String keyClass = getContentClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_MAP_MODE_" + keyClass + "_" + SessionUtils.getCurrentGuideKey();
    }

    public String getSearchOpenKey() {
        String keyClass = getContentClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "is_search_open_" + keyClass + "_" + SessionUtils.getCurrentGuideKey();
    }

    public String getMessageKey() {
        String keyClass = getContentClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "mess_" + keyClass + "_" + SessionUtils.getCurrentGuideKey();
    }

    public String getStartDateKey() {
        String keyClass = getContentClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        // Includes itemId, so each subject keeps its own date range; built while itemId is still
        // -1, the key would embed -1.
        return "optComp_new_startdate_" + keyClass + "_" + itemId + "_" +
                SessionUtils.getCurrentGuideKey();
    }

    public String getEndDateKey() {
        String keyClass = getContentClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "optComp_new_enddate_" + keyClass + "_" + itemId + "_" +
                SessionUtils.getCurrentGuideKey();
    }

    @Override
    public String getName2() {
        String keyClass = getContentClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        // Per-subject sort-order key read by loadCursor.
        return "optComp_new_" + keyClass + "_" + itemId + "_" +
                SessionUtils.getCurrentGuideKey();
    }

    @Override
    public String getImageUrl() {
        String keyClass = getContentClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        // Per-subject key for the stored category list, parsed into integers by the loader.
        return "current_category_key_" + keyClass + "_" + itemId + "_" +
                SessionUtils.getCurrentGuideKey();
    }

    @Override
    public String getCode() {
        String keyClass = getContentClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        // Per-subject key for the stored municipality code passed last to the query.
        return "current_municipality_key_" + keyClass + "_" + itemId + "_" +
                SessionUtils.getCurrentGuideKey();
    }

    public String getSelectionKey() {
        String keyClass = getContentClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "current_selection_" + keyClass + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public String getPoiIdKey() {
        String keyClass = getContentClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        // Key under which the id of the last settled POI is saved.
        return "id_poi_key_of_br_" + keyClass + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public String getType() {
        String keyClass = getContentClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        // Key for the saved pager position, restored in onPostExecute.
        return "CURRENT_POSITION_POI_" + keyClass + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public final String getLink() {
        String keyClass = getContentClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + keyClass + "_" + SessionUtils.getCurrentGuideKey();
    }
}
