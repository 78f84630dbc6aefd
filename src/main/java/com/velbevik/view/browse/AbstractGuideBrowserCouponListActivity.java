/*
 * Base activity that lists subject items from a database cursor, filtered by categories, a city, a
 * sort order and an optional date range. checkServices sets the layout and starts a background
 * task: loadSettings reads the location, the premium flag and the current subject. Progress code 2
 * then restores the saved scroll position, categories and city and attaches the adapter. Progress
 * code 3 picks the date range and calls setFilter, which restarts loader 0. The loader runs the
 * subclass's createCouponQuery with the current filter fields, and onLoadFinished swaps the cursor
 * in and restores the scroll position. Filter state is kept in appSettings under keys built from
 * the class name and session id, many also from subjectId.
 */
package com.velbevik.view.browse;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.config.AppConfig;
import com.velbevik.time.BrowserMode;
import com.velbevik.license.Synchronisation;
import com.velbevik.location.LastLocationCache;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.ItemType;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.PageInfo;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.CursorLoaderBase;
import com.velbevik.view.fragment.CategorySelectionListener;
import com.velbevik.view.fragment.DateFilterListener;
import com.velbevik.view.fragment.ListStateHost;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class AbstractGuideBrowserCouponListActivity extends
        AbstractMtripActivity implements LoaderCallbacks<Cursor>, View.OnClickListener,
        AbsListView.OnScrollListener, PageInfo, CategorySelectionListener, ListStateHost, DateFilterListener {

    /**
     * Filled from the comma-joined list stored under getImageUrl(). The loader reads it on its
     * worker thread. When it is empty and allCategories is false, the query is skipped and the
     * loader delivers a null cursor.
     */
    protected ArrayList<Integer> selectedCategoryIds = new ArrayList<Integer>();
    
    /**
     * Filter key passed to the query and persisted under getName2(). The values "trip_dates" and
     * "ac_date" turn on the date range, and "distance" makes the first location fix reload the
     * list.
     */
    protected String sortOrder;
    protected Date currentDate;
    /**
     * Set only through setFilter and applyFilter, and passed to the query. Both are null for sort
     * orders without dates.
     */
    Date startDate;
    Date endDate;
    public CursorAdapter adapter;
    protected Location location;
    /**
     * Read in loadSettings and 0 when nothing is stored. It is part of several preference keys, so
     * keys built before loadSettings use the previous value.
     */
    protected int subjectId ;
    protected ItemType subjectInfo;

    protected int lightGreyColor;
    protected int mainColor;
    /**
     * These three are copied from the trip plan fields in doInBackground.
     */
    protected int minPrice;
    protected int maxPrice;
    protected int defaultPrice;
    protected ListView listView;
    protected boolean paused = false;
    /**
     * First visible item
     */
    protected int firstVisibleItem;
    protected int visibleItemCount;
    protected int scrollState;
    protected boolean isPremium;
    private TextView cityLabel;
    protected LayoutInflater inflater;
    protected View topBanner;
    /**
     * Stays true until the first non-null cursor arrives in onLoadFinished.
     */
    protected boolean firstLoad = true;
    protected boolean hasSavedState;
    boolean allCategories = true;
    String selectedCity;
    ContentPeriod searchResult;
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    public abstract CursorQuery createCouponQuery();
    
    abstract void openDetails();
    
    /**
     * Makes sure saved state is restored from preferences only once per activity instance.
     */
    boolean dataLoaded = false;

    /**
     * Creates the adapter for list view rendering
     * 
     * @return created adapter
     */
    abstract CursorAdapter createAdapter();

    /**
     * -1 means the next load scrolls to the top. It is set from the saved selection at startup or
     * from the current position when the location changes, and cleared after each load is applied.
     */
    int scrollPosition = -1;

    /**
     * Runs on the UI thread for every load, including restarts after a filter change. The cursor
     * is swapped in only while the activity is still alive, and list position and banner handling
     * happen only for a non-null cursor.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(!isFinishing()){
            adapter.swapCursor(data);
            if (data != null && !isFinishing() && listView != null) {
                if (scrollPosition < 0) {
                    listView.setSelection(0);
                } else {
                    listView.setSelection(scrollPosition);
                }
                // Resetting here means a later filter change starts at the top instead of jumping
                // back to an old saved position.
                this.scrollPosition = -1;

                // On the first loaded result only: the top banner is shown, the search-open flag
                // is cleared and focus goes to the content root.
                if (firstLoad) {
                    firstLoad = false;
                    topBanner.setVisibility(View.VISIBLE);
                    appSettings.removePref(getSearchOpenKey());
                    findViewById(android.R.id.content).requestFocus();
                }
            }
        }
    }
    /**
     * Loads image from server
     * 
     * @param imageView
     * @param guid
     */
    protected final void loadImage(final ImageView imageView, final String guid, int dpi) {
        // With a positive dpi, the URL is built from the guid's picture id plus the URL-encoded
        // guid and shown with the current pictures directory. Otherwise the default display path
        // is used, and it is passed !scrolling, which is true only when the list is idle.
        if (!isFinishing()) {
            if(dpi > 0){
                String url = "http://cdn.guide-images.example/img/" + guideDao.getPictureMtripId(guid)
                        + "/original/" + Synchronisation.encodeUrl(guid);                
                getComponentHelper().displayWithOptions(guid, url, imageView,
                        getApplicationContext(), false,
                        StoragePaths.getInstance(getApplicationContext())
                                .getCurrentPicturesDir(getApplicationContext()), true);
            }else{
                getComponentHelper().displayDefault(guid, imageView, getApplicationContext(), false, !scrolling , false, true);
            }
        }
    }

    @Override
    protected final ImageLoader createComponentHelper() {
        // Image helper that uses the white color resource.
        return new ImageLoader(AppUtils.getColor(getApplicationContext(), R.color.white));
    }

    @Override
    protected void onDestroy() {
        // After the superclass runs, loader 0 is destroyed and views, filter data and lists are
        // dropped. The adapter is null from here on.
        super.onDestroy();

        currentDate = null;
        getSupportLoaderManager().destroyLoader(0);
        
        if (adapter != null) {
            adapter = null;
        }

        adapter = null;
        listView = null;
        location = null;
        listView = null;
        sortOrder = null;
        searchResult = null;
        
        if(selectedCategoryIds != null){
            selectedCategoryIds.clear();
        }
        
        selectedCategoryIds = null;

        startDate = null;
        endDate = null;
        inflater = null;
        topBanner = null;

        if(checkedItems != null){
            checkedItems.clear();
            checkedItems = null;
        }

        subjectInfo = null;
        selectedCity = null;
        cityLabel = null;
    }

    /**
     * Perform initialization and create UI
     */
    @Override
    protected final void checkServices(Bundle savedInstanceState) {
        // The layout must be set here, before the task's onPreExecute looks up the list view and
        // banner by id.
        super.checkServices(savedInstanceState);
        setContentView(R.layout.guide_browser_coupon_list_activity);
        lightGreyColor = AppUtils.getColor(getApplicationContext(), R.color.TGLightGreyColor);
        mainColor = AppUtils.getColor(getApplicationContext(), R.color.mainColor);
        
        //result unused; called for its side effect before the background task starts
        getGuideDao();
        
        // onPreExecute wires the list on the UI thread. doInBackground loads settings and the trip
        // plan and publishes codes 2 and 3, which onProgressUpdate handles on the UI thread in
        // that order. onPostExecute either goes back or reports progress.
        new AsyncTask<Void, Object, Object>() {

            @Override
            protected void onPreExecute() {
                // Message 95 is matched by notifyProgress(95) in onPostExecute when loading
                // succeeds.
                sendHandlerMessage(95);

                listView = (ListView) findViewById(R.id.guideBrowserLV);

                // The adapter is created only if none exists yet; it is attached later, under
                // progress code 2.
                if (adapter == null) {
                    adapter = createAdapter();
                }

                listView.setFocusableInTouchMode(false);
                listView.setItemsCanFocus(false);
                listView.setTextFilterEnabled(true);
                listView.setOnScrollListener(AbstractGuideBrowserCouponListActivity.this);
                listView.setAnimationCacheEnabled(false);
                listView.setScrollingCacheEnabled(false);

                listView.requestFocus(0);
                // A click stops the image helper and saves the subject id. Except in
                // ACCOMODATION_GENIUS mode, it then stores map-mode false, the row id narrowed to
                // int, the position and the view-pager flag under the per-class keys, and finally
                // calls openDetails.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    
                    @Override
                    public final void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        if(componentHelper != null){
                            componentHelper.stopped = true;
                        }
                        
                        saveState(true);
                        if (AppConfig.getInstance().browserMode != BrowserMode.ACCOMODATION_GENIUS) {

                            appSettings.setBoolPref(getSubtitle(), false);
                            appSettings.setIntPref(getPoiIdKey(), (int) id);
                            appSettings.setIntPref(getType(), (int) position);
                            appSettings.setBoolPref(getLink(), true);
                        }
                        openDetails();
                    }
                });

                topBanner = findViewById(R.id.TopBanner);
            }

            protected void onProgressUpdate(Object... values) {
                // values[0] is parsed as an integer through toString. Codes other than 2 and 3 are
                // ignored, and any exception is logged rather than thrown.
                if(!isFinishing() && values != null && values.length > 0 && values[0]!= null){
                    try {
                        switch (Integer.valueOf(values[0].toString())) {
                            case 2 :
                                // Restores state from preferences: scroll position (0 when
                                // absent), categories, city and the message key. An empty stored
                                // list gives an empty selection and turns allCategories on.
                                if(!dataLoaded){
                                    dataLoaded = true;
                                    scrollPosition = appSettings.getIntOrZero(getSelectionKey());
                                    selectedCategoryIds.clear();
                                    Utils.parseIntList(appSettings.getStringPrefOr(getImageUrl(), ""), selectedCategoryIds);
                                    allCategories = selectedCategoryIds.isEmpty();
                                    selectedCity = appSettings.getStringPrefOr(getCode(), "");
                                    appSettings.setStringPref(getMessageKey(), "");
                                }
                                
                                // The footer is added before setAdapter because a ListView on
                                // older Android versions accepts header and footer views only
                                // before the adapter is set.
                                if(isPremiumRequired()){
                                    listView.addFooterView(getInflater().inflate(R.layout.upgrade_to_premium_banner, listView, false));
                                }                                
                                listView.setAdapter(adapter);
                            break;
                            case 3:
                                // For the two date sorts, the trip plan's own range is used when
                                // valid. Otherwise GuideUtils derives the dates from the stored
                                // start and end millis, with -1 when nothing was stored.
                                if("trip_dates".equalsIgnoreCase(sortOrder) || "ac_date".equalsIgnoreCase(sortOrder)){
                                    final Date start;
                                    final Date end;
                                    if(searchResult.hasValidRange()){
                                        start = new Date(searchResult.getStartMillis());                                        
                                        end = new Date(searchResult.getEndMillis());
                                    }else{
                                        Date[] dates = GuideUtils.getDateRange(appSettings.getLongPref(getStartDateKey(), -1), appSettings.getLongPref(getEndDateKey(), -1), searchResult);
                                        start = dates[0];
                                        end = dates[1];
                                    }
                                    setFilter(sortOrder, start, end);
                                }else{
                                    // Any other sort order clears the date range.
                                    setFilter(sortOrder, null, null);
                                }
                                break;
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e, false);
                    }
                }
            }
            @Override
            protected final Object doInBackground(Void... args) {
                // Returns false, so onPostExecute calls handleBack, when the activity is
                // finishing, no subject info was found, or subjectId is 0 and the subject does not
                // allow all subjects.
                boolean success = false;
                if(!isFinishing()){                    
                    loadSettings();
                    if(subjectInfo != null && (subjectId > 0 || subjectInfo.allowsAllSubjects())){
                        publishProgress(2);
                        // searchResult is assigned here, before publishProgress(3), whose handler
                        // reads its range. Code 2 does not use it.
                        searchResult = guideDao.getTripPlan();
                        minPrice = searchResult.dayToShow;
                        maxPrice = searchResult.totalDays;
                        defaultPrice = searchResult.id;
                        // The sort key is derived from the subject, its event and tour flags, the
                        // trip plan and the value stored under getName2().
                        sortOrder = ViewUtils.buildSortKey(subjectId, subjectInfo.isEvent(), subjectInfo.isTour(), searchResult, getName2(), getGuideDao());
                        getGuideDao().refresh();                        
                        publishProgress(3);
                        success = true;
                    }
                }
                return success;
            }
            protected void onPostExecute(Object result) {
                if(!isFinishing()){
                    // doInBackground always returns a Boolean, so this cast cannot fail.
                    Boolean success = (Boolean) result;
                    if(!success){
                       handleBack();
                    }else{
                        notifyProgress(95);
                    }
                }
            };
        }.execute();
    }
    
    @Override
    public boolean isAnalyticsEnabled() {
        return true;
    }

    @Override
    protected void onPause() {
        // Only a first visible position above 0 is written. Scrolling back to the top therefore
        // leaves an earlier stored position in place.
        if(!paused && listView != null){
            if(listView.getFirstVisiblePosition() > 0){
            appSettings.setIntPref(getSelectionKey(), listView.getFirstVisiblePosition());
         }
        }
        super.onPause();
    }
    
    /**
     * Called from doInBackground on a worker thread. currentDate is set only when
     * isDateFilterEnabled returns true, which is the default here; subclasses may override that.
     */
    public final void loadSettings() {
        location = LastLocationCache.getInstance().getLastLocation();
        // instance is not kept; only constructed
        new Tracker2();
        
        if(isDateFilterEnabled()){
            currentDate = Calendar.getInstance().getTime();
        }
        
        
        PreferencesHelper helper = PreferencesHelper.getInstance(getApplicationContext());
        isPremium = helper.premium;
        hasSavedState = appSettings.isOfflineMode();
        subjectId = appSettings.getIntOrZero(getCurrentSubjectKey());
        subjectInfo = guideDao.getSubjectInfo(subjectId);
    }
    
    /**
     * Stores the filter fields, restarts the loader so the query sees them, and persists the sort
     * order. The dates are stored only when both are non-null, so clearing them keeps the
     * previously stored range.
     */
    public final void setFilter(String filter, Date start, Date end) {
        sortOrder = filter;
        startDate = start;
        endDate = end;
        reloadLoader();
        appSettings.setStringPref(getName2(), sortOrder);
        
        if(start != null && end != null){
            appSettings.setLongPref(getStartDateKey(), start.getTime());
            appSettings.setLongPref(getEndDateKey(), end.getTime());       
        }        
    }

    /**
     * Obtains the system inflater on first use and reuses it afterwards.
     */
    public final LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater;
    }
    
    public boolean isDateFilterEnabled(){
        return true;
    }

    @Override
    public String getCurrentSubjectKey() {
        // The session is ensured before its id is read. For example, class com.x.Foo with session
        // s1 gives "KY_CURRENT_SUBJECT_com.x.Foo_s1".
        String name = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getSessionId();
    }
    
    /**
     * true stores the current subject id. false removes the search-open, message, category,
     * current-subject and city keys.
     */
    protected final void saveState(boolean action) {
        if (action) {
            appSettings.setIntPref(getCurrentSubjectKey(), subjectId);
        }
        else {
            appSettings.removePrefs(getSearchOpenKey(), getMessageKey(), getImageUrl(), getCurrentSubjectKey(), getCode());
        }
    }

    /**
     * Restarting id 0 creates a new loader through onCreateLoader, so the next query reads the
     * current filter fields.
     */
    private void reloadLoader() {
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public final String getSubtitle() {
        String name = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_MAP_MODE_" + name + "_" + SessionUtils.getSessionId();
    }
    
    public String getSearchOpenKey(){
        String name = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return  "is_search_open_" + name + "_" + SessionUtils.getSessionId();
    }
    
    public String getMessageKey(){
        String name = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return  "mess_" + name + "_" + SessionUtils.getSessionId();
    }
    
  /**
   * The start and end date keys include subjectId, so each subject keeps its own range. subjectId
   * 7 gives "optComp_new_startdate_<class>_7_<session>".
   */
  public String getStartDateKey() {
      String name = getClass().getName();
      int id = subjectId;
      SessionUtils.ensureSession(getApplicationContext());
      return  "optComp_new_startdate_" + name + "_" + id + "_" + SessionUtils.getSessionId();
  }
  public String getEndDateKey() {
      String name = getClass().getName();
      int id = subjectId;
      SessionUtils.ensureSession(getApplicationContext());
      return  "optComp_new_enddate_" + name + "_" + id + "_" + SessionUtils.getSessionId();        
    }
  
    /**
     * Key under which the sort order is persisted, one per subject.
     */
    @Override
    public String getName2() {
        String name = getClass().getName();
        int id = subjectId;
        SessionUtils.ensureSession(getApplicationContext());
        return  "optComp_new_" + name + "_" + id + "_" + SessionUtils.getSessionId();        
    }
    /**
     * Key under which the selected category ids are stored as a comma-joined string.
     */
    @Override
    public String getImageUrl() {
        String name = getClass().getName();
        int id = subjectId;
        SessionUtils.ensureSession(getApplicationContext());
        return  "current_category_key_" + name + "_" + id + "_" + SessionUtils.getSessionId();
    }
    /**
     * Key under which the selected city is stored.
     */
    @Override
    public String getCode() {
        String name = getClass().getName();
        int id = subjectId;
        SessionUtils.ensureSession(getApplicationContext());
        return  "current_municipality_key_" + name + "_" + id + "_" + SessionUtils.getSessionId();
    }
    
    /**
     * Key for the first visible list position, written in onPause and read at startup.
     */
    public String getSelectionKey(){
        String name = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return  "current_selection_" + name + "_" + SessionUtils.getSessionId();
    }
    
    /**
     * This key and the next two are written when a row is clicked, outside ACCOMODATION_GENIUS
     * mode.
     */
    @Override
    public String getPoiIdKey() {
        String name = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "id_poi_key_of_br_" + name + "_" + SessionUtils.getSessionId();
    }
    @Override
    public String getType() {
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
    /**
     * Behaves like setFilter, except that a blank filter is ignored and nothing changes.
     */
    @Override
    public final void applyFilter(String filter, Date start, Date end) {
        if (AppUtils.isBlank(filter)) {
            return;
        }
        
        sortOrder = filter;
        startDate = start;
        endDate = end;
        reloadLoader();
        appSettings.setStringPref(getName2(), sortOrder);
        if(start != null && end != null){
            appSettings.setLongPref(getStartDateKey(), start.getTime());
            appSettings.setLongPref(getEndDateKey(), end.getTime());
        }
    }
    
    @Override
    public final Date getStartDate() {
        return startDate;
    }
    @Override
    public final Date getEndDate() {
        return endDate;
    }
    @Override
    public final String getSortOrder() {
        return sortOrder;
    }
    @Override
    public final void onWirelessSettingsRequested() {
        // After the superclass handling, offline data is synced using the session id, device id
        // and app version.
        super.onWirelessSettingsRequested();
        SessionUtils.ensureSession(getApplicationContext());
        OfflineDataManager.sync(this, SessionUtils.getSessionId(), SessionUtils.getDeviceId(getApplicationContext()), SessionUtils.getAppVersion(getApplicationContext()));
    }
    /**
     * A location equal to the current one is ignored. Otherwise the scroll position is captured
     * for the next load. Only the first fix, with sort order "distance", restarts the query; any
     * other fix just redraws the rows, so a null-to-fix change under "distance" reloads, while
     * later fixes only refresh the view.
     */
    @Override
    public final void onLocationReceived(Location loc) {
        if (!isFinishing()) {
            boolean firstLocation = location == null;
            if (!GeoUtils.isSameLocation(location, loc)) {
                location = loc;
                
                if(listView != null){
                    scrollPosition = listView.getFirstVisiblePosition();
                }
                
                if (firstLocation == true && "distance".equalsIgnoreCase(sortOrder)) {
                    reloadLoader();
                }else{
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                }
                super.onLocationReceived(loc);
            }
        }
    }
    
    @Override
    public void onClick(View view) {
    }

    /**
     * Detects scrolling
     */
    private boolean scrolling = true;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // scrolling drives the idle flag passed to default image display.
        scrolling = scrollState != SCROLL_STATE_IDLE;
        this.scrollState = scrollState;
        // This local shadows the field of the same name. The list is redrawn when it goes idle or
        // when the visible range reaches past the item count.
        boolean paused = this.scrollState == SCROLL_STATE_IDLE
                || listView != null && firstVisibleItem + visibleItemCount > listView.getCount();
        if (paused && listView != null) {
            listView.invalidate();
        }
    }

    /**
     * Records the visible range that onScrollStateChanged compares against the item count.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, Bundle args) {
        return new CursorLoaderBase(this) {

            private final int loaderId = id;
            
            @Override
            public Object loadInBackground() {
                return query();
            }

            @Override
            public Cursor query() {
                Cursor c = null;
                if (allCategories || selectedCategoryIds != null && !selectedCategoryIds.isEmpty()) {
                    c = createCouponQuery().query(selectedCategoryIds, subjectId, sortOrder,
                            startDate, endDate, guideDao, "", 1, null, -1, selectedCity);
                }
                return c;
            }

            @Override
            protected void onStartLoading() {
                // A load is forced every time loading starts, so a fresh query runs even if a
                // result was already delivered.
                forceLoad();
                super.onStartLoading();
            }
        };
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the old cursor from the adapter while the activity is alive.
        if(!isFinishing()){
            adapter.swapCursor(null);
        }
    }

    @Override
    public final ArrayList<Integer> getSelectedCategories() {
        return selectedCategoryIds;
    }
    @Override
    public final void setAllCategories(boolean b) {
        allCategories = b;
        if(selectedCategoryIds.isEmpty()){
            appSettings.removePref(getImageUrl());
        }else{
            appSettings.setStringPref(getImageUrl(), Utils.joinWithComma(selectedCategoryIds));    
        }        
        reloadLoader();
    }
    
    @Override
    public final void setMunicipality(String municipality) {
        appSettings.setStringPref(getCode(), municipality);
        selectedCity = municipality;
        reloadLoader();
        if (cityLabel != null) {
            cityLabel.setText(AppUtils.isBlank(municipality) ? getString(R.string.All_cities)
                    : (municipality.equalsIgnoreCase("_none_") ? getString(R.string.Others)
                            : municipality));
        }
    }

    @Override
    public final String getMunicipality() {
        return selectedCity;
    }

    @Override
    public final boolean isAllCategories() {
        return allCategories;
    }
}
