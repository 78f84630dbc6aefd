/*
 * Shows a swipeable pager of points of interest for one subject, loaded from a database cursor,
 * with share, postcard and back buttons over a banner that fades as content scrolls. During setup
 * the layout and button colours are prepared, then a background task restores the saved subject,
 * sort key and date filters, queries the cursor and hands it to the pager adapter at the last
 * saved position. Page changes update the shared selectedPage and loading fields, and persist the
 * current POI id and position under preference keys scoped by subclass, session id and sometimes
 * the subject id. Most callbacks (sharing, location, progress, dialogs, activity results) are
 * forwarded to whichever page fragment is current.
 */
package com.velbevik.view.poi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.config.AppConfig2;
import com.velbevik.app.AppState;
import com.velbevik.task.PhotoSaveTask;
import com.velbevik.task.ShareTask;
import com.velbevik.location.LastLocationCache;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.ItemType;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.time.MapMode;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractCompassActivity;
import com.velbevik.view.PageInfo;
import com.velbevik.view.component.PositionListener;

import java.util.ArrayList;
import java.util.Date;

public abstract class AbstractGuideHtmlPoiActivity extends AbstractCompassActivity implements View.OnClickListener, PageInfo, PositionListener {
    /**
     * Subject id; -1 means none has been chosen yet, which restoreSelection resolves from
     * preferences or, failing that, by leaving for the guide.
     */
    protected int                                      selectedId            = -1;
    /**
     * Page index chosen when the cursor was loaded; it is not updated as the user swipes.
     */
    int                                                currentPage;
    /**
     * Page the user is settling on during a swipe, tracked by onPageScrolled and persisted when
     * scrolling stops.
     */
    int                                                selectedPage;

    protected Location                                 currentLocation;

    ViewPager                                          pager;
    PoiTripPagerAdapter                                pagerAdapter;

    private ContentPeriod                              tripInfo;
    /**
     * True until the cursor is loaded and again while the pager is dragging or settling; while
     * true, sharing and progress forwarding are skipped and isCancelled reports true.
     */
    boolean                                            loading               = true;
    View                                               waitingView;
    TextView                                           shareBtn,
    shareFacebookBtn;
    private TextView                                   postcardBtn,
    backBtn;
    /**
     * State sets for the button ColorStateList, matched in order: pressed first, then not enabled,
     * then the empty set as a catch-all default.
     */
    int[][]                                            stateColors           = { { android.R.attr.state_pressed }, { -android.R.attr.state_enabled },
            new int[] {}                                };

    /**
     * Red, green and blue channels pulled out of colour resources so they can be recombined with a
     * varying alpha in updateBarColors.
     */
    private int                                        topBarBlue, topBarRed, topBarGreen, shadowBlue, shadowRed, shadowGreen, pressedColor, lightGreyColor;

    private int                                        bottomBarBlue, bottomBarRed, bottomBarGreen;

    private View                                       bannerView;

    /**
     * Clicks run only while the activity is not finishing; any exception is logged and the user is
     * sent back to the guide screen.
     */
    @Override
    public void onClick(final View v) {
        try {
            if (!isFinishing()) {
                switch (v.getId()) {

                case R.id.shareFacebookBtn:
                    validateSimple("poi", "share - facebook", currentFragment().getPoi().translatedName);
                    shareToFacebook(302);
                    break;
                case R.id.shareBtn2:
                    PointOfInterest2 poi = currentFragment().getPoi();
                    validateSimple("poi", "share - email", poi.translatedName);
                    // Shares the POI code, a "subject | category" title, the description (a single
                    // space when it is null) and the translated name.
                    new ShareTask(this).execute(poi.poiCode, getGuideDao().getSubjectName(poi.subjectId) + " | " + poi.categoryName, poi.description != null ? poi.description : " ",
                            poi.translatedName);
                    break;
                case R.id.postcardBtn2:
                    poi = currentFragment().getPoi();
                    // The postcard screen gets this activity's class and intent, so it can come
                    // back to the same pager.
                    if (poi != null) {
                        ActivityNavigator.getInstance().openPostCard(poi.poiId, this,
                                AppState.getInstance().poiBrowserMode, getClass(), getIntent());
                    }
                    break;
                }
            }
        } catch (final Exception e) {
            AppUtils.logException(e, false);
            ActivityNavigator.getInstance().openGuide((Context) this);
        }
    }

    /**
     * Fragment for the page the pager currently shows; may be null if the adapter has not created
     * that page.
     */
    public final synchronized PoiCallback currentFragment() {
        return loginForShare(pager.getCurrentItem());
    }

    /**
     * Looks up the page fragment at the given pager position through the adapter and casts it to
     * PoiCallback; the adapter must already be set or this throws.
     */
    public final synchronized PoiCallback loginForShare(final int path) {
        return (PoiCallback) pagerAdapter.findItemForPosition(path);
    }

    abstract protected Class<?> getSubjectClass();

    @Override
    public final boolean isFacebookEnabled() {
        return true;
    }

    @Override
    protected void checkServices(final Bundle b) {
        // Setup runs after the superclass hook, so the layout is only inflated once base services
        // are in place.
        super.checkServices(b);

        final Class<?> la = (Class<?>) getClass();
        // Records this concrete subclass as the pending activity; handleBack and restoreSelection
        // clear it again.
        AppConfig2.getInstance().pendingActivityClass = (Class<? extends AbstractGuideHtmlPoiActivity>) la;
        setContentView(R.layout.guide_html_poi_pager_activity);
        bannerView = findViewById(R.id.bannerPoiViewFL);
        // The banner swallows every touch so taps on it do not reach the pager underneath.
        bannerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent me) {
                return true;
            }
        });
        // Banner starts fully transparent; updateBarColors fades it in as content scrolls.
        int topBarBlend = 0;
        bannerView.setBackgroundColor(topBarBlend);
        final int topBarColor = AppUtils.getColor(getApplicationContext(), R.color.TGTopBarBkgColor);
        // Splits the top bar colour into channels, e.g. 0xFF336699 gives red 0x33, green 0x66,
        // blue 0x99; the alpha byte is dropped.
        topBarRed = (topBarColor >> 16) & 0xff;
        topBarGreen = (topBarColor >> 8) & 0xff;
        topBarBlue = (topBarColor) & 0xff;
        final int shadowColor = AppUtils.getColor(getApplicationContext(), R.color.darkGreyColor_shadow);
        shadowRed = (shadowColor >> 16) & 0xff;
        shadowGreen = (shadowColor >> 8) & 0xff;
        shadowBlue = (shadowColor) & 0xff;
        final int bottomBarColor = AppUtils.getColor(getApplicationContext(), R.color.bottomBarTextIconColor);
        bottomBarRed = (bottomBarColor >> 16) & 0xff;
        bottomBarGreen = (bottomBarColor >> 8) & 0xff;
        bottomBarBlue = (bottomBarColor) & 0xff;
        pressedColor = AppUtils.getColor(getApplicationContext(), R.color.bottomBarTextIconColor_pressed);
        lightGreyColor = AppUtils.getColor(getApplicationContext(), R.color.ultraLightGreyColor);
        waitingView = findViewById(R.id.waitingV);
        if (waitingView != null) {
            waitingView.setVisibility(View.VISIBLE);
        }
        pager = (ViewPager) findViewById(R.id.pager);
        shareFacebookBtn = (TextView) findViewById(R.id.shareFacebookBtn);
        shareFacebookBtn.setOnClickListener(this);
        shareBtn = (TextView) findViewById(R.id.shareBtn2);
        shareBtn.setOnClickListener(this);
        postcardBtn = (TextView) findViewById(R.id.postcardBtn2);
        // The back button lives inside a separate fragment, so it is reached through that
        // fragment's view and needs the fragment already attached.
        backBtn = (TextView) this.getSupportFragmentManager().findFragmentById(R.id.backBtnFragment).getView().findViewById(R.id.backBtn);
        // Alpha 127, so the buttons start on a half-transparent shadow background.
        final int alphaC = Math.abs(0x7F);
        final int normalBlend = (alphaC << 24) | (shadowRed << 16) | (shadowGreen << 8) | shadowBlue;
        shareFacebookBtn.setBackgroundColor(normalBlend);
        shareBtn.setBackgroundColor(normalBlend);
        postcardBtn.setBackgroundColor(normalBlend);
        backBtn.setBackgroundColor(normalBlend);

        // Pressed text uses pressedColor, disabled text uses lightGreyColor, and all other states
        // use -1, which as an ARGB int is opaque white.
        final ColorStateList textColors = new ColorStateList(stateColors, new int[] { pressedColor, lightGreyColor, -1, });
        shareFacebookBtn.setTextColor(textColors);
        shareBtn.setTextColor(textColors);
        postcardBtn.setTextColor(textColors);
        backBtn.setTextColor(textColors);

        postcardBtn.setOnClickListener(this);
        new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(final Void[] params) {
                return loadPoiCursor();
            }

            @Override
            protected void onPostExecute(final Cursor result) {
                // Checked once on the UI thread, so a cursor that arrives after the user has left
                // is not attached to the pager.
                final boolean ret = isFinishing();
                try {
                    if (!ret) {
                        // A null cursor means the load failed or was skipped; only the spinner is
                        // hidden and the pager stays empty.
                        if (result == null) {
                            if (waitingView != null)
                                waitingView.setVisibility(View.GONE);
                        } else {
                            // Restores the last saved page position for this subclass and session,
                            // which defaults to 0 through getIntOrZero.
                            final int pos = getAppSettings().getIntOrZero(getType());
                            pagerAdapter = new PoiTripPagerAdapter(getSupportFragmentManager(), result);
                            pager.setAdapter(pagerAdapter);
                            pager.setCurrentItem(pos);
                            currentPage = pos;
                            selectedPage = pos;
                            if (waitingView != null)
                                waitingView.setVisibility(View.GONE);
                            // Cleared only after the adapter is set, so callbacks that need
                            // currentFragment stay inactive until then.
                            loading = false;
                            // Pushes the cached last location to the newly shown page right away
                            // instead of waiting for the next fix.
                            onLocationReceived(LastLocationCache.getInstance().getLastLocation());
                        }
                    }
                } catch (final Exception e) {
                    AppUtils.logException(e, false);
                }
            }

            // Runs off the UI thread. Builds the query from saved state in order: subject
            // selection, trip period, subject info, sort key, then date filters, so later steps
            // can use what earlier ones stored.
            private Cursor loadPoiCursor() {
                final Tracker2 out = new Tracker2();
                Cursor result = null;
                try {
                    getGuideDao();
                    // May open the guide instead when no subject id can be restored; the query
                    // below still runs unless the activity is finishing.
                    restoreSelection();
                    final ContentPeriod tripInfo = getTripInfo();
                    final ItemType poind = getGuideDao().getSubjectInfo(selectedId);
                    String sortKey = null;
                    try {
                        // Default sort depends on whether the trip has a valid date range and
                        // whether the subject holds events; a saved sort key for this subject
                        // overrides it.
                        final String sortComparison = GuideUtils.getDefaultSortKey(tripInfo.hasValidRange(), poind.isEvent());
                        sortKey = appSettings.getStringPrefOr(getName2(), sortComparison);
                    } catch (final IllegalArgumentException e) {
                        AppUtils.logException(e, false);
                        if (poind.isEvent()) {
                            sortKey = "trip_dates";
                        } else {
                            sortKey = GuideUtils.getPopularityRankSortKey();
                        }
                    }
                    Date startFilter = null;
                    Date endFilter = null;
                    // Date filters apply only to the two date-based sort keys; any other sort
                    // passes null for both bounds.
                    if ("trip_dates".equalsIgnoreCase(sortKey) || "ac_date".equalsIgnoreCase(sortKey)) {
                        if (tripInfo.hasValidRange()) {
                            startFilter = new Date(tripInfo.getStartMillis());
                            endFilter = new Date(tripInfo.getEndMillis());
                        } else {
                            // Without a valid trip range, the last dates saved for this subject
                            // are used, with -1 when none were saved, and GuideUtils turns them
                            // into a start and end pair.
                            final long lastStart = appSettings.getLongPref(getStartDateKey(), -1L);
                            final long lastEnd = appSettings.getLongPref(getEndDateKey(), -1L);
                            final Date[] limitFilters = GuideUtils.getDateRange(lastStart, lastEnd, tripInfo);
                            startFilter = limitFilters[0];
                            endFilter = limitFilters[1];
                        }
                    }
                    if (!isFinishing()) {
                        // Arguments come from per-subject preference keys: the category id list
                        // (getImageUrl), the message text, the tag id (-1 when unset) and the
                        // municipality value (getCode), plus the trip's day to show and subclass
                        // extra data.
                        result = getPoiLoader().query(
                                Utils.parseIntList(appSettings.getStringPrefOr(getImageUrl(), ""), (ArrayList) null), selectedId, sortKey,
                                startFilter, endFilter, guideDao, appSettings.getStringPrefOr(
                                        getMessageKey(), ""), tripInfo.dayToShow, getExtraData(), appSettings.getIntPref(getTagKey(), -1), appSettings.getStringPrefOr(getCode(), ""));

                        try {
                            // Moves to the saved position so the trip of the first visible POI can
                            // be loaded before the pager appears.
                            if (result.moveToPosition(getAppSettings().getIntOrZero(getType()))) {
                                // Column 0 holds the POI id; a trip is loaded only for a positive
                                // id whose trip column is also positive.
                                final int poiId = result.getInt(0);
                                if (poiId > 0) {
                                    final int idTrip = result.getInt(result.getColumnIndex("ZA_ZIDMTRIP"));
                                    if (idTrip > 0) {
                                        guideDao.loadTripForPoi(poiId, AbstractGuideHtmlPoiActivity.this);
                                    }
                                }
                            }
                        } catch (final Exception e) {
                            AppUtils.logException(e, false);
                        }
                    }
                } catch (final Exception e) {
                    AppUtils.logException(e, false);
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                if (waitingView != null)
                    waitingView.setVisibility(View.VISIBLE);
            }
        }.execute();
        final ViewPager.OnPageChangeListener pal = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                // Both branches apply the same rule: once the next page shows more than 5% the
                // selection moves to it, e.g. position 3 with offset 0.3 selects page 4, while
                // offset 0.02 keeps page 3.
                if (position == currentPage) {
                    if (positionOffset > 0.05) {
                        if ((position + 1) != selectedPage) {
                            selectedPage = position + 1;
                        }
                    } else {
                        if (position != selectedPage) {
                            selectedPage = position;
                        }
                    }
                } else {
                    if (positionOffset > 0.05) {
                        if ((position + 1) != selectedPage) {
                            selectedPage = position + 1;
                        }
                    } else {
                        if (position != selectedPage) {
                            selectedPage = position;
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(final int position) {
                final PoiCallback fragment = loginForShare(position);
                // Share buttons are shown only for POIs with a positive code, as the email share
                // sends that code.
                if (fragment != null && shareBtn != null && shareFacebookBtn != null && fragment.getPoi() != null) {
                    final boolean sharable = fragment.getPoi().poiCode > 0;
                    shareBtn.setVisibility(sharable ? View.VISIBLE : View.GONE);
                    shareFacebookBtn.setVisibility(sharable ? View.VISIBLE : View.GONE);
                }
                // Recomputes the bar colours for the new page using a non-negative offset.
                updateBarColors(Math.max(0, pager.getVerticalScrollbarPosition()));
                pager.forceLayout();
                pager.postInvalidate();
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                // Any state other than idle (dragging or settling) counts as loading, which pauses
                // sharing and progress forwarding.
                loading = (state != ViewPager.SCROLL_STATE_IDLE);
                if (!loading) {
                    final Cursor cursor = pagerAdapter.getCursor();
                    // Once idle, the selected row's POI id and page index are saved, so a later
                    // load reopens the same page.
                    cursor.moveToPosition(selectedPage);
                    final int id = cursor.getInt(0);
                    appSettings.setIntPref(getPoiIdKey(), id);
                    appSettings.setIntPref(getType(), selectedPage);

                    // As in the initial load, a trip is loaded only when both the POI id and its
                    // trip column are positive.
                    if (id > 0) {
                        try {
                            final int idTrip = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
                            if (idTrip > 0) {
                                guideDao.loadTripForPoi(id, AbstractGuideHtmlPoiActivity.this);
                            }
                        } catch (final Exception e) {
                            AppUtils.logException(e, false);
                        }

                    }
                }
            }
        };
        // Clears any earlier listener before adding the new one, so one listener is active at a
        // time.
        pager.setOnPageChangeListener(null);
        pager.setOnPageChangeListener(pal);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the cursor held by the adapter, then the one held by whatever adapter the pager
        // still references.
        if (pagerAdapter != null) {
            pagerAdapter.releaseCursor();
            pagerAdapter = null;
        }
        if (pager != null) {
            PoiTripPagerAdapter act = (PoiTripPagerAdapter) pager.getAdapter();
            if (act != null) {
                act.releaseCursor();
            }
        }
        // References are cleared so late callbacks, such as hideProgress and updateBarColors, find
        // null and return early.
        pager = null;
        currentLocation = null;
        tripInfo = null;
        waitingView = null;
        shareBtn = null;
        backBtn = null;
        shareFacebookBtn = null;
        postcardBtn = null;
        bannerView = null;
        stateColors = null;
    }

    @Override
    public final void onLocationReceived(final Location loc) {
        super.onLocationReceived(loc);
        // Repeated fixes that GeoUtils considers the same place are ignored; only a new location
        // reaches the current page.
        if (!GeoUtils.isSameLocation(currentLocation, loc)) {
            currentLocation = loc;
            try {
                if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
                    final PoiCallback fragment = currentFragment();
                    if (fragment != null) {
                        // The current page gets the new location with a false flag; other pages
                        // are not notified.
                        fragment.onLocationChanged(loc, false);
                    }
                }
            } catch (final Exception e) {
                AppUtils.logException(e, false);
            }

        }
    }

    /**
     * Subclasses supply the query that builds the POI cursor from the filters assembled in
     * loadPoiCursor.
     */
    abstract public CursorQuery getPoiLoader();

    /**
     * Extra query argument for subclasses; null unless overridden.
     */
    protected Object getExtraData() {
        return null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the spinner when the activity stops, even if loading has not finished.
        if (waitingView != null)
            waitingView.setVisibility(View.GONE);

    }

    @Override
    final public void onWirelessSettingsRequested() {
        super.onWirelessSettingsRequested();
        // Ensures a session exists before reading its id and type for the offline data sync.
        SessionUtils.ensureSession(getApplicationContext());
        OfflineDataManager.sync(this, SessionUtils.getSessionId(), SessionUtils.getSessionId(getApplicationContext()),
                SessionUtils.getSessionType(getApplicationContext()));

    }

    /**
     * Loads the trip period from the DAO on first use and caches it; setTripInfo replaces the
     * cached value and onDestroy clears it.
     */
    public final ContentPeriod getTripInfo() {
        if (tripInfo == null) {
            tripInfo = guideDao.loadTripInfo(false);
        }
        return tripInfo;
    }

    public final void setTripInfo(final ContentPeriod tripinfo) {
        this.tripInfo = tripinfo;
    }

    /**
     * Fills in the location from the cache when none is known yet, then restores the subject id
     * from preferences when it is still -1.
     */
    protected void restoreSelection() {
        if (currentLocation == null) {
            currentLocation = LastLocationCache.getInstance().getLastLocation();
        }
        try {
            if (selectedId == -1) {
                selectedId = appSettings.getIntOrZero(getSubjectKey());
            }
            // If the value is still -1 after reading preferences, the selection state keys are
            // saved, the pending activity is cleared and the user is sent back to the guide.
            if (selectedId == -1) {
                appSettings.saveSelectionState(getSubjectKey(), getSubtitle(), getSearchOpenKey(), getMessageKey(), getSubjectKey(),
                        getLink(), getType(), getPoiIdKey(), getSelectionKey(), "KY_IS_DETAIL_VIEW_OPEN");
                appSettings.commitPrefs();
                AppConfig2.getInstance().pendingActivityClass = null;
                ActivityNavigator.getInstance().openGuide((Context) this);
            }
        } catch (final Exception e) {
            AppUtils.logException(e, false);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only successful results for the listed request codes are handled here; those cases
            // return early, and everything else is forwarded to the current page.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                case 81:
                case 83:
                case 248:
                    // Saves the returned media under the POI id stored in that preference;
                    // handleBack removes that preference.
                    int pid = appSettings.getIntOrZero("HK_CURRENT_POI_ID_FOR_SUGGESSTED");
                    new PhotoSaveTask(requestCode, this).execute(data.getData(), pid);
                    return;
                case 923:
                    if (data != null) {
                        // Start coordinates default to -500 when missing, which lies outside any
                        // valid latitude or longitude.
                        final org.mapsforge.a.a.a_2 startPoint = new org.mapsforge.a.a.a_2(data.getDoubleExtra("start_lat", -500.0), data.getDoubleExtra(
                                "start_lon", -500.0));
                        ActivityNavigator.getInstance().openMapAtLocation(
                                AppPreferences.getEndPoiId(getApplicationContext()), startPoint, MapMode.ROUTAGE, this);
                    }
                    return;
                }
            }

            // Remaining results go to the current page fragment, as it started the request.
            final Fragment postcardFragment = (Fragment) currentFragment();
            if (postcardFragment != null) {
                postcardFragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (final Exception e) {
            AppUtils.logException(e, false);
        }
    }

    @Override
    final protected void shareContent(final int what) {
        // Sharing is skipped while the pager is scrolling or loading, so it cannot act on a page
        // that is still changing.
        if (!isFinishing() && !loading) {
            final PoiCallback fragment = currentFragment();
            if (fragment != null)
                fragment.shareItem(what);
        }
    }

    @Override
    final protected void shareContentDirectly(final int position) {
        final PoiCallback pc = currentFragment();
        if (pc != null)
            pc.saveOrShare(position);
    }

    @Override
    final public void onProgress(final float total) {
        try {
            // Scale changes reach only the current page, and only after loading has finished and
            // the adapter has pages.
            if (!loading && pagerAdapter != null && pagerAdapter.getCount() > 0)
                currentFragment().onScaleChanged(total);
        } catch (final Exception e) {
            AppUtils.logException(e, false);
        }
    }

    @Override
    final public boolean isCancelled() {
        try {
            // Reports cancelled in every case except one: loading is finished, the activity is
            // active, pages exist and the current fragment is not inactive. Exceptions also count
            // as cancelled.
            if (loading || isFinishing()) {
                return true;
            }
            if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
                PoiCallback fragment = currentFragment();
                if (fragment != null) {
                    if (!fragment.isInactive())
                        return false;
                }
            }
        } catch (final Exception e) {
            AppUtils.logException(e, false);
        }
        return true;
    }

    @Override
    public void handleBack() {
        if (appSettings != null) {
            appSettings.removePref("HK_CURRENT_POI_ID_FOR_SUGGESSTED");
        }
        AppConfig2.getInstance().pendingActivityClass = null;
    }

    @Override
    final public void showProgress(final int dialogId) {
        currentFragment().onPermissionResult(dialogId);
    }

    @Override
    final public void hideProgress(final Integer error, final Integer okMessage, final String okDetail) {
        // Posted to the UI thread because it may be called from a background task; it returns
        // early once onDestroy has cleared the pager or adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pager == null || pagerAdapter == null) {
                    return;
                }
                final PoiCallback poiCallback = currentFragment();
                if (poiCallback != null)
                    poiCallback.showDialog(error, okMessage, okDetail);
            }
        });
    }

    @Override
    final public void onItemUpdate(final int title, final String param) {
        switch (title) {
        case R.string.Do_you_want_to_show_this_location_in_the_Maps_application__:
            final PoiCallback pc = currentFragment();
            if (pc != null) {
                final PointOfInterest2 poi = pc.getPoi();
                if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet) && poi != null) {
                    // Opens an external map search at the POI's coordinates, written with a dot as
                    // decimal separator; this happens only when checkNetworkAvailable returns true
                    // and the POI is not null.
                    ActivityNavigator.getInstance().openExternalUrl(
                            String.format("http://maps.google.com/maps?q=%s,%s", String.valueOf(poi.getLatitude())
                                    .replace(',', '.'), String.valueOf(poi.getLongitude()).replace(',', '.')), this);
                }
            }

            break;
        default:
            super.onItemUpdate(title, param);
            break;
        }
    }

    /**
     * Map mode is a per-subclass, per-session boolean preference stored under the getSubtitle key,
     * off by default.
     */
    final boolean isMapModeEnabled() {
        return appSettings.getBoolPref(getSubtitle(), false);
    }

    /**
     * Each key below joins a fixed prefix, the concrete subject class name and the current session
     * id, so state is kept apart for each subclass and session; ensureSession runs first so an id
     * exists.
     */
    @Override
    public String getSubjectKey() {
        final String base = getSubjectClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + base + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getSubtitle() {
        final String base = getSubjectClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_MAP_MODE_" + base + "_" + SessionUtils.getSessionId();
    }

    public String getSearchOpenKey() {
        final String base = getSubjectClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "is_search_open_" + base + "_" + SessionUtils.getSessionId();
    }

    public String getMessageKey() {
        final String base = getSubjectClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "mess_" + base + "_" + SessionUtils.getSessionId();
    }

    /**
     * Date, sort, category and municipality keys also include selectedId, so they differ per
     * subject and read a different key while it is still -1.
     */
    public String getStartDateKey() {
        final String base = getSubjectClass().getName();
        final int cid = selectedId;
        SessionUtils.ensureSession(getApplicationContext());
        return "optComp_new_startdate_" + base + "_" + cid + "_" + SessionUtils.getSessionId();
    }

    public String getEndDateKey() {
        final String base = getSubjectClass().getName();
        final int cid = selectedId;

        SessionUtils.ensureSession(getApplicationContext());
        return "optComp_new_enddate_" + base + "_" + cid + "_" + SessionUtils.getSessionId();

    }

    @Override
    public String getName2() {
        final String base = getSubjectClass().getName();
        final int cid = selectedId;
        SessionUtils.ensureSession(getApplicationContext());
        return "optComp_new_" + base + "_" + cid + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getImageUrl() {
        final String base = getSubjectClass().getName();
        final int cid = selectedId;
        SessionUtils.ensureSession(getApplicationContext());
        return "current_category_key_" + base + "_" + cid + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getCode() {
        final String base = getSubjectClass().getName();
        final int cid = selectedId;
        SessionUtils.ensureSession(getApplicationContext());
        return "current_municipality_key_" + base + "_" + cid + "_" + SessionUtils.getSessionId();
    }

    public String getSelectionKey() {
        final String base = getSubjectClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "current_selection_" + base + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getPoiIdKey() {
        final String base = getSubjectClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "id_poi_key_of_br_" + base + "_" + SessionUtils.getSessionId();
    }

    /**
     * Despite its name, this key stores the pager position that is restored when the cursor loads.
     */
    @Override
    public String getType() {
        final String base = getSubjectClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "CURRENT_POSITION_POI_" + base + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getLink() {
        final String base = getSubjectClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + base + "_" + SessionUtils.getSessionId();
    }

    public String getTagKey() {
        final String base = getSubjectClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_KEY_TAG_" + base + "_" + SessionUtils.getSessionId();
    }

    @Override
    final public void setPosition(final int position) {
        updateBarColors(position);
    }

    /**
     * Fades the banner in and the button backgrounds out as the content scrolls.
     */
    final void updateBarColors(final int top) {

        // Skipped after onDestroy, which nulls these views and stateColors.
        if (!isFinishing() && shareBtn != null && postcardBtn != null && backBtn != null && stateColors != null
                && bannerView != null && shareFacebookBtn != null) {
            // Fade distance is four button heights, e.g. 200 px for 50 px buttons; alphaT1 grows
            // from 0 to 255 over that distance and sets the banner's opacity.
            int max = postcardBtn.getHeight() * 4;
            int appr = Math.min(top, max);
            final int alphaT1 = Math.max(0, Math.min(255, (int) ((float) appr / max * 255.0F)));
            final int color2 = (alphaT1 << 24) | (topBarRed << 16) | (topBarGreen << 8) | (topBarBlue);
            // gaffa is the clamped offset over half the fade distance; with max 200 and top 0 it
            // is 60/100 = 0.6, giving button background alpha 102 and white text alpha 102.
            float gaffa = (float) Math.min(Math.max(top, 60), max / 2) / (max / 2);
            final int alphaT3 = Math.max(0, Math.min(127, 255 - (int) (gaffa * 255.0F)));
            final int alphaT4 = Math.max(0, Math.min(255, 255 - (int) (gaffa * 255.0F)));
            bannerView.setBackgroundColor(color2);
            ColorStateList textColors;
            // Below half opacity the text stays white and fades, but never under alpha 35; above
            // it, the text switches to the bottom bar colour.
            if (alphaT1 < 127) {
                textColors = new ColorStateList(stateColors, new int[] { pressedColor, lightGreyColor,
                        Color.argb(Math.max(35, alphaT4), 255, 255, 255) });
            } else {
                // Mirrors the fade from the far end: with max 200 and top 200, gaffa2 is 0.6, so
                // the bottom bar coloured text gets alpha 255 - 153 = 102, never under 30.
                float gaffa2 = (float) Math.min(Math.max(max - top, 60), max / 2) / (max / 2);
                final int alphaT2 = 255 - Math.max(0, Math.min(255, (int) (gaffa2 * 255.0F)));
                textColors = new ColorStateList(stateColors, new int[] { pressedColor, lightGreyColor,
                        Color.argb(Math.max(30, alphaT2), bottomBarRed, bottomBarGreen, bottomBarBlue) });
            }
            shareFacebookBtn.setTextColor(textColors);
            shareBtn.setTextColor(textColors);
            postcardBtn.setTextColor(textColors);
            backBtn.setTextColor(textColors);

            // At top 100 with max 200, gaffa reaches 1.0, so the shadow behind the buttons becomes
            // fully transparent.
            final int normalBlend = (alphaT3 << 24) | (shadowRed << 16) | (shadowGreen << 8) | shadowBlue;
            shareFacebookBtn.setBackgroundColor(normalBlend);
            shareBtn.setBackgroundColor(normalBlend);
            postcardBtn.setBackgroundColor(normalBlend);
            backBtn.setBackgroundColor(normalBlend);
        }
    }
}
