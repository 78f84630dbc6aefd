/*
 * Shows a scrollable list of items for one subject. The rows come from a cursor that a
 * subclass-supplied CursorQuery loads off the UI thread through loader 0, and the user's filters
 * are kept in preferences. On activity creation an AsyncTask reads the subject and trip plan in
 * the background, then on the UI thread restores saved categories, municipality and scroll
 * position, attaches the adapter, and applies the sort key and dates, which starts the load. The
 * filter setters store their value and restart the same loader, and onLoadFinished swaps the
 * result into the adapter. Preference keys join the class name, often the subject id, and the
 * session key.
 */
package com.velbevik.view.fragment.browser;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.config.AppConfig;
import com.velbevik.license.Synchronisation;
import com.velbevik.location.LastLocationCache;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.ItemType;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.StoragePaths;
import com.velbevik.time.BrowserMode;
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
import com.velbevik.view.component.adapter.SectionedCursorAdapter;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.CursorLoaderBase;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.CategorySelectionListener;
import com.velbevik.view.fragment.DateFilterListener;
import com.velbevik.view.fragment.ListStateHost;
import com.velbevik.view.fragment.OnBackPressedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Base fragment for the coupon list screen. Loads the items of the current subject
 * through a cursor loader, filtered by categories, municipality, sort key and dates.
 */
public abstract class CouponListFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks, View.OnClickListener, AbsListView.OnScrollListener,
        PageInfo, CategorySelectionListener, ListStateHost, DateFilterListener,
        OnBackPressedListener {

    /**
     * Created lazily in onPreExecute by createAdapter when still null, then fed by onLoadFinished
     * and onLoaderReset.
     */
    public SectionedCursorAdapter adapter;
    protected boolean hasSettings;
    /**
     * Last known location, set by initSession and onLocationChanged; null until a fix exists,
     * which onLocationChanged uses to detect the first one.
     */
    protected Location location;

    protected boolean hasViewPager;

    // selection
    protected int filterMinValue;
    /**
     * Copied from the trip plan in doInBackground: min from dayToShow, max from totalDays,
     * category from the plan id.
     */
    protected int filterMaxValue;
    protected int filterCategory;

    /**
     * Doubles as the date-filter key: "trip_dates" or "ac_date" enable a date range, and
     * "distance" makes the first location fix reload the query. Persisted under getName2().
     */
    protected String sortKey;
    protected StickyListHeadersRecyclerGridView list;
    /**
     * Updated by onScroll and read by onScrollStateChanged to decide whether to invalidate the
     * list.
     */
    protected int firstVisibleItem;
    protected int visibleItemCount;
    protected int scrollState;

    protected LayoutInflater layoutInflater;
    protected View topBanner;
    protected Date currentDate;
    protected int lightGreyColor;
    protected int mainColor;

    /**
     * Read from session settings in initSession, 0 when unset; several preference keys embed it.
     */
    protected int subjectId;
    protected ItemType subjectData;

    ContentPeriod searchParams;

    /**
     * Holds the chosen category ids, restored from a comma-joined preference. It is mutated in
     * place and handed out by getSelectedCategories.
     */
    protected ArrayList<Integer> selectedCategories = new ArrayList<>();
    /**
     * When true, onPause leaves the stored scroll position untouched.
     */
    protected boolean skipSaveSelection = false;

    /**
     * The first non-null cursor shows the top banner and clears the search-open flag, once per
     * fragment instance.
     */
    protected boolean firstLoad = true;

    // when false, an empty category selection yields no results
    boolean allCategories = true;

    /**
     * Passed to the query as-is; null leaves the range unfiltered.
     */
    Date startDate;
    Date endDate;
    /**
     * Empty means all cities; "_none_" is labelled Others in setMunicipality.
     */
    String selectedMunicipality;
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * Set once and never reset, so saved filters are restored at most once per fragment instance.
     */
    boolean loadInProgress = false;

    /**
     * Scroll target for the next loaded cursor; -1 means none, which scrolls to the top.
     */
    int pendingScrollPosition = -1;

    /**
     * Starts true; loadImage passes its negation to displayDefault, so images load differently
     * while the list moves.
     */
    private boolean isScrolling = true;

    TextView municipalityLabel;

    /**
     * Does nothing for an inactive fragment. An index of 0 or less takes the default display path;
     * otherwise the remote address is built from the model's picture id and the encoded url, with
     * the current pictures directory as local storage.
     */
    protected final void loadImage(ImageView areaForRegion, String urlImg, int indexCouponImage) {
        if (isInactive()) {
            return;
        }
        if (indexCouponImage <= 0) {
            getImageLoader().displayDefault(urlImg, areaForRegion, getAppContext(), false, !isScrolling, false, true);
        } else {
            getImageLoader().displayWithOptions(urlImg, "http://cdn.photos.example/img/" + getModel().findPictureId(urlImg) + "/original/" + Synchronisation.encodeUrl(urlImg),
                    areaForRegion, getAppContext(), false, StoragePaths.getInstance(getAppContext()).getCurrentPicturesDir(getAppContext()), true);
        }
    }

    @Override
    public void onDestroy() {
        // Destroys loader 0 so no more load callbacks arrive, then drops view and filter
        // references. After this, getSelectedCategories returns null.
        super.onDestroy();
        currentDate = null;
        getActivity().getSupportLoaderManager().destroyLoader(0);
        if (adapter != null) {
            adapter = null;
        }
        adapter = null;
        list = null;
        location = null;
        sortKey = null;
        searchParams = null;
        if (selectedCategories != null) {
            selectedCategories.clear();
        }
        selectedCategories = null;
        startDate = null;
        endDate = null;
        layoutInflater = null;
        topBanner = null;
        if (selectedItems != null) {
            selectedItems.clear();
            selectedItems = null;
        }
        subjectData = null;
        selectedMunicipality = null;
        municipalityLabel = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The layout must contain guideBrowserLV, TopBanner and textDisplayMuniBtnTV, which
        // onPreExecute looks up.
        return inflater.inflate(R.layout.guide_browser_coupon_list_activity_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Colours are resolved once the view exists, since getAppContext needs an attached
        // fragment.
        lightGreyColor = AppUtils.getColor(getAppContext(), R.color.TGLightGreyColor);
        mainColor = AppUtils.getColor(getAppContext(), R.color.mainColor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs in order: onPreExecute on the UI thread, doInBackground on a worker, progress steps
        // 2 then 3 back on the UI thread, then onPostExecute.
        new AsyncTask() {

            @Override
            protected final void onPreExecute() {
                // Paired with hideProgress(95) in onPostExecute, reached only on success.
                showProgress(95);
                list = (StickyListHeadersRecyclerGridView) getView().findViewById(R.id.guideBrowserLV);
                if (adapter == null) {
                    adapter = createAdapter();
                }
                list.setHasFixedSize(true);
                list.setLayoutManager(new LinearLayoutManager(getAppContext()));
                final int spacing = AppUtils.dpToPx(1, getResources().getDisplayMetrics());
                list.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state) {
                        // Every row gets a bottom gap and only the first row also a top gap, so
                        // rows are separated by a single gap.
                        outRect.bottom = spacing;
                        outRect.left = 0;
                        outRect.right = 0;
                        if (parent.getChildAdapterPosition(itemView) == 0) {
                            outRect.top = spacing;
                        }
                    }
                });
                topBanner = getView().findViewById(R.id.TopBanner);
                municipalityLabel = (TextView) getView().findViewById(R.id.textDisplayMuniBtnTV);
            }

            @Override
            protected final Object doInBackground(Object... params) {
                // Returning FALSE here makes onPostExecute return early, because the fragment is
                // still inactive.
                if (isInactive()) {
                    return Boolean.FALSE;
                }
                initSession();
                // Fails when the subject is unknown, or when its id is 0 or less and the subject
                // does not allow all subjects. FALSE sends the user back in onPostExecute.
                if (subjectData == null || (subjectId <= 0 && !subjectData.allowsAllSubjects())) {
                    return Boolean.FALSE;
                }
                // Step 2 needs only settings and subjectId, so the adapter can be attached before
                // the trip plan is read.
                publishProgress(2);
                // The plan and sort key are stored in fields from the worker thread; step 3 reads
                // them on the UI thread after they are set.
                searchParams = getModel().getTripPlan();
                filterMinValue = searchParams.dayToShow;
                filterMaxValue = searchParams.totalDays;
                filterCategory = searchParams.id;
                sortKey = ViewUtils.buildSortKey(subjectId, subjectData.isEvent(), subjectData.isTour(), searchParams, getName2(),
                        getModel());
                getModel().refresh();
                publishProgress(3);
                return Boolean.TRUE;
            }

            @Override
            protected final void onProgressUpdate(Object... values) {
                if (isInactive() || (values == null || values.length <= 0 || values[0] == null)) {
                    return;
                }
                try {
                    // 2: restore saved filters and attach the adapter; 3: apply sort key and dates
                    switch (Integer.valueOf(values[0].toString())) {
                        // Restores the scroll position, category list and municipality saved for
                        // this subject and session, then blanks the message preference.
                        case 2:
                            if (!loadInProgress) {
                                loadInProgress = true;
                                pendingScrollPosition = settings.getIntOrZero(getCurrentSelectionKey());
                                selectedCategories.clear();
                                Utils.parseIntList(settings.getStringPrefOr(getImageUrl(), ""), selectedCategories);
                                // A stored "3,7" gives [3, 7] and allCategories false; an empty
                                // string gives an empty list and allCategories true.
                                allCategories = selectedCategories.isEmpty();
                                selectedMunicipality = settings.getStringPrefOr(getCode(), "");
                                settings.setStringPref(getMessageKey(), "");
                            }
                            // The footer shows only when the subject id is not 900001 and premium
                            // is required.
                            boolean showFooter = subjectId != 900001 && isPremiumRequired();
                            adapter.setFooterEnabled(showFooter);
                            // The adapter must be attached here, before step 3 restarts the loader
                            // and delivers a cursor.
                            list.setAdapter(adapter);
                            break;
                        case 3:
                            // Date sort keys take the trip plan's range when valid. Otherwise
                            // GuideUtils derives it from the stored millis, with -1 when nothing
                            // is stored.
                            if ("trip_dates".equalsIgnoreCase(sortKey) || "ac_date".equalsIgnoreCase(sortKey)) {
                                Date startDate;
                                Date endDate;
                                if (searchParams.hasValidRange()) {
                                    startDate = new Date(searchParams.getStartMillis());
                                    endDate = new Date(searchParams.getEndMillis());
                                } else {
                                    Date[] dates = GuideUtils.getDateRange(settings.getLongPref(getStartDateKey(), -1L), settings.getLongPref(getEndDateKey(), -1L),
                                            searchParams);
                                    startDate = dates[0];
                                    endDate = dates[1];
                                }
                                // Restarts the loader and persists the key and dates.
                                setDateFilter(sortKey, startDate, endDate);
                            } else {
                                // Null dates turn the date filter off for other sort keys.
                                setDateFilter(sortKey, null, null);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception exc) {
                    // Any failure, such as a non-numeric progress value, is logged and the step is
                    // skipped, not rethrown.
                    AppUtils.logException(exc, false);
                }
            }

            @Override
            protected final void onPostExecute(Object result) {
                if (isInactive()) {
                    return;
                }
                // FALSE or any non-Boolean result leaves the screen through the activity's
                // handleBack.
                if (!Boolean.TRUE.equals(result)) {
                    AbstractMtripActivity context = ((AbstractMtripActivity) getActivity());
                    context.handleBack();
                } else {
                    hideProgress(95);
                }
            }
        }.execute();
    }

    @Override
    public void onPause() {
        // Only positions above 0 are written, so scrolling back to the top keeps whatever position
        // was stored before.
        if (!skipSaveSelection && list != null && list.getFirstVisibleItem() > 0) {
            settings.setIntPref(getCurrentSelectionKey(), list.getFirstVisibleItem());
        }
        super.onPause();
    }

    public final void initSession() {
        // Runs on the worker thread from doInBackground and loads the session state that the later
        // steps depend on.
        location = LastLocationCache.getInstance().getLastLocation();
        new Tracker2();
        if (usesDates()) {
            currentDate = Calendar.getInstance().getTime();
        }
        hasViewPager = PreferencesHelper.getInstance(getAppContext()).pagerEnabled;
        hasSettings = settings.isSettingsEnabled();
        // getIntOrZero gives 0 for a missing key, which the check in doInBackground rejects unless
        // the subject allows all subjects.
        subjectId = settings.getIntOrZero(getSubjectKey());
        subjectData = getModel().getSubjectInfo(subjectId);
    }

    /**
     * Stops the activity's component helper and stores the subject. Outside ACCOMODATION_GENIUS
     * mode it also stores the chosen id and type id and sets the flag under getLink(), while
     * clearing the one under getSubtitle(). It ends with showError.
     */
    protected final void saveSelection(int id2, int selectedTypeId) {
        ((AbstractMtripActivity) getActivity()).getComponentHelper().stopped = true;
        persistSearchState(true);
        if (AppConfig.getInstance().browserMode != BrowserMode.ACCOMODATION_GENIUS) {
            settings.setBoolPref(getSubtitle(), false);
            settings.setIntPref(getPoiIdKey(), id2);
            settings.setIntPref(getType(), selectedTypeId);
            settings.setBoolPref(getLink(), true);
        }
        showError();
    }

    /**
     * Fields are set before the restart because loadCursor reads them, not the preferences. Stored
     * dates change only when both are non-null, so clearing the filter keeps the old stored range.
     */
    public final void setDateFilter(String sortKey, Date startDate, Date endDate) {
        this.sortKey = sortKey;
        this.startDate = startDate;
        this.endDate = endDate;
        restartLoader3();
        settings.setStringPref(getName2(), this.sortKey);
        if (startDate != null && endDate != null) {
            settings.setLongPref(getStartDateKey(), startDate.getTime());
            settings.setLongPref(getEndDateKey(), endDate.getTime());
        }
    }

    /**
     * Cached after first use and dropped in onDestroy.
     */
    public final LayoutInflater inflater() {
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return layoutInflater;
    }

    /**
     * Subclasses return false to skip setting currentDate in initSession.
     */
    public boolean usesDates() {
        return true;
    }

    @Override
    public String getSubjectKey() {
        String scopeName = getScopeName();
        SessionUtils.ensureSession(getAppContext());
        // For class com.a.B and session key S this yields "KY_CURRENT_SUBJECT_com.a.B_S".
        // ensureSession runs first so a session key exists.
        return "KY_CURRENT_SUBJECT_" + scopeName + "_" + SessionUtils.getSessionKey();
    }

    /**
     * True stores the subject; false deletes the search-open, message, category, subject and
     * municipality entries. The category and municipality keys use the current subjectId.
     */
    protected final void persistSearchState(boolean isInSearchMode) {
        if (isInSearchMode) {
            settings.setIntPref(getSubjectKey(), subjectId);
        } else {
            settings.removePrefs(getSearchOpenKey(), getMessageKey(), getImageUrl(), getSubjectKey(), getCode());
        }
    }

    private void restartLoader3() {
        // Always id 0 with this fragment as callbacks; a running load is replaced by a new one.
        getActivity().getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public final String getSubtitle() {
        String scopeName = getScopeName();
        SessionUtils.ensureSession(getAppContext());
        return "KY_MAP_MODE_" + scopeName + "_" + SessionUtils.getSessionKey();
    }

    public String getSearchOpenKey() {
        String scopeName = getScopeName();
        SessionUtils.ensureSession(getAppContext());
        return "is_search_open_" + scopeName + "_" + SessionUtils.getSessionKey();
    }

    public String getMessageKey() {
        String scopeName = getScopeName();
        SessionUtils.ensureSession(getAppContext());
        return "mess_" + scopeName + "_" + SessionUtils.getSessionKey();
    }

    public String getStartDateKey() {
        String scopeName = getScopeName();
        SessionUtils.ensureSession(getAppContext());
        // Embeds subjectId so each subject keeps its own range; before initSession sets the field,
        // the key uses 0.
        return "optComp_new_startdate_" + scopeName + "_" + subjectId + "_" + SessionUtils.getSessionKey();
    }

    public String getEndDateKey() {
        String scopeName = getScopeName();
        SessionUtils.ensureSession(getAppContext());
        return "optComp_new_enddate_" + scopeName + "_" + subjectId + "_" + SessionUtils.getSessionKey();
    }

    @Override
    public String getName2() {
        String scopeName = getScopeName();
        SessionUtils.ensureSession(getAppContext());
        // Key under which the sort key is stored.
        return "optComp_new_" + scopeName + "_" + subjectId + "_" + SessionUtils.getSessionKey();
    }

    @Override
    public String getImageUrl() {
        String scopeName = getScopeName();
        SessionUtils.ensureSession(getAppContext());
        // Key under which setAllCategories stores the comma-joined category ids and step 2 reads
        // them back.
        return "current_category_key_" + scopeName + "_" + subjectId + "_" + SessionUtils.getSessionKey();
    }

    @Override
    public String getCode() {
        String scopeName = getScopeName();
        SessionUtils.ensureSession(getAppContext());
        // Key for the selected municipality, written by setMunicipality and read in step 2.
        return "current_municipality_key_" + scopeName + "_" + subjectId + "_" + SessionUtils.getSessionKey();
    }

    public String getCurrentSelectionKey() {
        String scopeName = getScopeName();
        SessionUtils.ensureSession(getAppContext());
        // Scroll-position key, shared across subjects within a scope and session.
        return "current_selection_" + scopeName + "_" + SessionUtils.getSessionKey();
    }

    @Override
    public String getPoiIdKey() {
        String scopeName = getScopeName();
        SessionUtils.ensureSession(getAppContext());
        // Written by saveSelection with the chosen id.
        return "id_poi_key_of_br_" + scopeName + "_" + SessionUtils.getSessionKey();
    }

    @Override
    public String getType() {
        String scopeName = getScopeName();
        SessionUtils.ensureSession(getAppContext());
        // Written by saveSelection with the chosen type id.
        return "CURRENT_POSITION_POI_" + scopeName + "_" + SessionUtils.getSessionKey();
    }

    @Override
    public final String getLink() {
        String scopeName = getScopeName();
        SessionUtils.ensureSession(getAppContext());
        // Set to true by saveSelection outside ACCOMODATION_GENIUS mode.
        return "KY_HAS_VIEW_PAGER_" + scopeName + "_" + SessionUtils.getSessionKey();
    }

    /**
     * Called by loadCursor on the loader's worker thread, so each load gets a fresh query object.
     */
    public abstract CursorQuery createCouponModel();

    public String getScopeName() {
        // Uses the fully qualified class name, so each subclass keeps separate preferences.
        return getClass().getName();
    }

    @Override
    public final void applyDateRange(String key, Date startDate, Date endDate) {
        // The key only has to be non-empty. The current sortKey is kept and re-stored, and dates
        // are stored only when both are non-null.
        if (!AppUtils.isNullOrEmpty(key)) {
            this.startDate = startDate;
            this.endDate = endDate;
            restartLoader3();
            settings.setStringPref(getName2(), sortKey);
            if (startDate != null && endDate != null) {
                settings.setLongPref(getStartDateKey(), startDate.getTime());
                settings.setLongPref(getEndDateKey(), endDate.getTime());
            }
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
    public final String getDateFilter() {
        return sortKey;
    }

    @Override
    public final void onLocationChanged(Location cleanLocation) {
        if (isInactive()) {
            return;
        }
        boolean firstLocation = location == null;
        // Ignores a fix that GeoUtils treats as the same place. Otherwise it records the scroll
        // position so a reload can return to it.
        if (!GeoUtils.isSameLocation(location, cleanLocation)) {
            location = cleanLocation;
            if (list != null) {
                pendingScrollPosition = list.getFirstVisibleItem();
            }
            // Only the first fix under distance sorting requeries; later fixes just rebind rows so
            // displayed values follow the new location.
            if (firstLocation && "distance".equalsIgnoreCase(sortKey)) {
                // first known location with distance sorting: reload the query
                restartLoader3();
            } else if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
        // Invalidates when the list is idle, or when first plus visible items exceed the child
        // count. For example, first 10, visible 6 and 6 children gives 16 > 6, so the list is
        // invalidated.
        this.isScrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        this.scrollState = scrollState;
        boolean skipFooter = this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && !(list != null && (firstVisibleItem + visibleItemCount) > list.getChildCount());
        if (!skipFooter) {
            if (list != null) {
                list.invalidate();
            }
        }
    }

    @Override
    public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; every load uses the current filter fields.
        return new CursorLoaderBase(getActivity()) {

            @Override
            protected void onStartLoading() {
                // Forces a new query each time the loader starts instead of reusing an earlier
                // cursor.
                forceLoad();
                super.onStartLoading();
            }

            @Override
            public Cursor loadCursor() {
                // With allCategories off and no category chosen, a null cursor empties the list.
                if (!allCategories) {
                    if (selectedCategories == null || selectedCategories.isEmpty()) {
                        return null;
                    }
                }
                CursorQuery model = createCouponModel();
                int categoryIdL = subjectId;
                // The subject id, sort key, dates and municipality come from fields set by the
                // filter methods and step 3.
                return model.query(selectedCategories, categoryIdL, sortKey, startDate, endDate, getModel(), "", 1, null, -1, selectedMunicipality);
            }

            @Override
            public Cursor loadInBackground() {
                return loadCursor();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader loader, Object value) {
        Cursor newCursor = (Cursor) value;
        if (isInactive()) {
            return;
        }
        // The adapter takes the new cursor even when null; the early return below then keeps
        // pendingScrollPosition for the next load.
        adapter.swapCursor(newCursor);
        if (newCursor == null || isInactive() || list == null) {
            return;
        }
        int pos = pendingScrollPosition;
        // A pending value of 12 scrolls to row 12; -1 scrolls to the top. Either way the value is
        // reset to -1 afterwards.
        if (pos < 0) {
            list.scrollToPositionSafely(0);
        } else {
            list.scrollToPositionSafely(pos);
        }
        pendingScrollPosition = -1;
        if (firstLoad) {
            firstLoad = false;
            // show after inital load
            topBanner.setVisibility(View.VISIBLE);
            // Clears the search-open flag once the first result is shown.
            settings.removePref(getSearchOpenKey());
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (isInactive()) {
            return;
        }
        // Releases the adapter's cursor when the loader is reset.
        adapter.swapCursor(null);
    }

    @Override
    public final ArrayList<Integer> getSelectedCategories() {
        return selectedCategories;
    }

    @Override
    public final void setAllCategories(boolean allCategories) {
        // Persists the list as it is now, since callers fill it through getSelectedCategories. An
        // empty list removes the preference, and step 2 then restores allCategories as true.
        this.allCategories = allCategories;
        if (selectedCategories.isEmpty()) {
            settings.removePref(getImageUrl());
        } else {
            settings.setStringPref(getImageUrl(), Utils.joinWithComma(selectedCategories));
        }
        restartLoader3();
    }

    @Override
    public final void setMunicipality(String municipality) {
        // Stored before the restart; the label reads All cities for null or empty, Others for
        // "_none_", and otherwise the name itself.
        settings.setStringPref(getCode(), municipality);
        selectedMunicipality = municipality;
        restartLoader3();
        if (municipalityLabel != null) {
            municipalityLabel.setText(AppUtils.isNullOrEmpty(municipality) ? getString(R.string.All_cities) : municipality.equalsIgnoreCase(
                    "_none_") ? getString(R.string.Others) : municipality);
        }
    }

    @Override
    public final String getMunicipality() {
        return selectedMunicipality;
    }

    @Override
    public final boolean isAllCategories() {
        return allCategories;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Creates the adapter backing the list.
     */
    abstract SectionedCursorAdapter createAdapter();

    /**
     * Called as the last step of saveSelection.
     */
    abstract void showError();

}
