/*
 * Shows one guide subject's attractions as a searchable, filterable list sorted by distance, for
 * subclasses that supply the adapter and the add-POI action. checkServices restores the saved
 * state, then runs an AsyncTask: onPreExecute wires the views, doInBackground reads the location
 * and trip plan, and onProgressUpdate restores the search state once and attaches the adapter.
 * Every query goes through reloadLoader, which restarts loader 0, and onLoadFinished then updates
 * the adapter and controls. The search UI relies on the paired flags searchOpen and searchClosed,
 * and filter choices are saved in appSettings under keys built from the class name and session id.
 */
package com.velbevik.view.browse;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.location.LastLocationCache;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.ItemType;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.license.Synchronisation;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.PageInfo;
import com.velbevik.view.adapter.decoration.ItemSpacingDecoration;
import com.velbevik.view.adapter.decoration.StickyHeaderDecoration;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.CategoryDialog;
import com.velbevik.view.fragment.CategorySelectionListener;
import com.velbevik.view.fragment.ListStateHost;
import com.velbevik.view.CursorLoaderBase;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Subclasses supply the adapter through createAdapter and handle the add-POI action through
 * onAddPoiClick.
 */
abstract public class AbstractGuideBrowserCheckInModeListActivity extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener, PageInfo, CategorySelectionListener, ListStateHost {

    protected int mainColor;
    protected int lightGreyColor;

    /**
     * Trip plan read from the guide DAO in the background task; its id is passed to reorderVisits.
     */
    ContentPeriod settings;
    protected Location location;
    public SectionedCursorAdapter adapter;
    protected boolean fromCache;
    protected View topBanner;
    protected View displayBtnLL;
    protected View mapBtn;
    StaggeredGridLayoutManager layoutManager;
    InputMethodManager inputMethodManager;

    protected StickyListHeadersRecyclerGridView listView;

    protected ViewGroup noItemLL;
    protected AddRemoveButtonTextView addRemoveButton;
    protected EditText searchEditText;
    protected LayoutInflater inflater;

    protected View cancelSearchBtn;
    /**
     * First visible list item, saved in onPause and restored from preferences during
     * initialisation.
     */
    int selectedPosition;
    protected String searchText;
    protected int selectedId;
    protected int categoryId;
    protected int subCategoryId;
    protected int poiType;
    private String municipalityKey;
    protected int filterId;
    /**
     * Categories chosen in the category dialog, persisted under the getImageUrl() key; an empty
     * list with noCategories false means nothing is queried.
     */
    protected ArrayList<Integer> selectedCategories = new ArrayList<Integer>();

    protected boolean showImages;
    protected boolean skipSave = false;
    protected boolean searchOpen = false;  //keystrokes will change the search mode if false and will not if true
    protected boolean firstLoad = true;
    boolean searchClosed = false;
    boolean noCategories = true;

    protected ItemType subject;

    /**
     * Day used by isPoiOpen, fixed when restoreState runs.
     */
    protected Date date;
    /**
     * Opening-hours answers memoised per POI id so each POI is checked once per activity instance.
     */
    private SparseBooleanArray openingHoursCache = new SparseBooleanArray();
    TextView municipalityTV;
    protected View municipalityBtnLL;
    View searchAddPoiInListLL;

    /**
     * Set on the first progress update so the search state and text watcher are set up only once.
     */
    boolean initialized = false;
    private boolean loadImages = true;

    abstract void onAddPoiClick(View view);

    /**
     * Called on the main thread when loader 0 finishes. It hands the cursor to the adapter and
     * re-enables the category button, which onStartLoading disabled, on every path that is not
     * finishing.
     */
    @Override
    public void onLoadFinished(Loader loader, Object o) {
        Cursor cursor = (Cursor) o;
        new Tracker2();

        if (isFinishing()) return;
        // Swapped even when null, so the adapter never keeps showing rows from an earlier query.
        adapter.swapCursor(cursor);
        if (cursor != null) {
            if (isFinishing() || listView == null) {
                if (!isFinishing()) this.displayBtnLL.setEnabled(true);
            } else {
                if (!isFinishing())
                    this.displayBtnLL.setEnabled(true);
                if (searchAddPoiInListLL != null) {
                    // The in-list add-POI row appears only when a search with text returns no
                    // rows, e.g. searching "xyz" with 0 results.
                    if (searchOpen && searchText.length() > 0 && adapter.getItemCount() <= 0) {
                        searchAddPoiInListLL.setVisibility(View.VISIBLE);
                    } else {
                        searchAddPoiInListLL.setVisibility(View.GONE);
                    }
                }
                // Only the first result decides the search bar's state. Later reloads leave it as
                // the user set it.
                if (firstLoad) {
                    firstLoad = false;
                    if (searchOpen) {
                        showSearchBar();
                        return;
                    } else {
                        // Passing false avoids a second query, since results were just delivered.
                        closeSearch(false);
                    }
                }

            }
        } else {
            if (!isFinishing())
                this.displayBtnLL.setEnabled(true);

        }

    }

    /**
     * Items with a positive fileId load from a remote address built from that id and the encoded
     * path, cached in the current pictures directory. Any other id uses the default display path,
     * which is told whether to skip loading via !loadImages.
     */
    protected final void loadImage(ImageView imageView, String path, int fileId) {
        if (isFinishing()) {
            return;
        }

        if (fileId > 0) {
            getComponentHelper().displayWithOptions(path, "http://cdn.example/img/" + fileId + "/original/" + Synchronisation.encodeUrl(path), imageView, getApplicationContext(), false, StoragePaths.getInstance(getApplicationContext()).getCurrentPicturesDir(getApplicationContext()), true);
        } else {
            getComponentHelper().displayDefault(path, imageView, getApplicationContext(), false, !loadImages, false, true);
        }
    }

    @Override
    protected final ImageLoader createComponentHelper() {
        return new ImageLoader(AppUtils.getColor(getApplicationContext(), R.color.white));
    }

    /**
     * Routes the system search key to the in-activity search bar. Returning false reports that no
     * system search was started.
     */
    @Override
    public boolean onSearchRequested() {
        showSearchBar();
        return false;
    }

    /**
     * Reacts when factId equals the resource id of the "seems to be closed" prompt string. If
     * reorderVisits reports true, the add/remove button is unchecked. The scroll position is
     * recorded and the list requeried so it reflects the change.
     */
    @Override
    public final void onItemUpdate(int factId, String s) {
        super.onItemUpdate(factId, s);

        switch (factId) {
            case R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__:
                if (getGuideDao().reorderVisits(filterId, categoryId, subCategoryId, settings.id, this)) {
                    addRemoveButton.setChecked(false);
                }
                if (listView != null)
                    this.selectedPosition = listView.getFirstVisibleItem();
                reloadLoader();
                break;
        }

    }


    /**
     * Stops loader 0 and drops view and data references. Callbacks that may still arrive check
     * isFinishing() before touching these fields.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        date = null;
        getSupportLoaderManager().destroyLoader(0);
        noItemLL = null;
        adapter = null;
        location = null;
        if (listView != null)
            listView = null;
        addRemoveButton = null;
        searchEditText = null;
        settings = null;
        searchText = null;

        inflater = null;
        cancelSearchBtn = null;
        topBanner = null;
        displayBtnLL = null;
        mapBtn = null;
        searchAddPoiInListLL = null;
        if (openingHoursCache != null) {
            openingHoursCache.clear();
            openingHoursCache = null;
        }
        inputMethodManager = null;
        layoutManager = null;
        subject = null;
        municipalityKey = null;
        municipalityTV = null;
        municipalityBtnLL = null;

    }

    /**
     * Entry point for setup. The layout must be set before the views are looked up, and
     * restoreState must run before selectedId is tested. A subject id of 0 or less means nothing
     * is chosen, so the activity goes back instead of loading.
     */
    @Override
    protected final void checkServices(Bundle savedInstanceState) {
        super.checkServices(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        setContentView(R.layout.guide_browser_list_activity_check_in_mode);
        mainColor = AppUtils.getColor(getApplicationContext(), R.color.mainColor);
        lightGreyColor = AppUtils.getColor(getApplicationContext(), R.color.TGLightGreyColor);

        getGuideDao();
        Tracker2 tracker = new Tracker2();
        this.restoreState();
        if (selectedId <= 0) {
            AbstractGuideBrowserCheckInModeListActivity.this.handleBack();
        } else {
            new AsyncTask<Void, Object, Boolean>() {
                // Runs on the main thread for each publishProgress. Only value 2 is handled, and
                // any parse or view error is logged rather than thrown.
                @Override
                protected void onProgressUpdate(Object... objects) {
                    if (isFinishing()) return;
                    if (objects == null || objects.length <= 0 || objects[0] == null)
                        return;

                    try {
                        Integer progress = Integer.valueOf(objects[0].toString());
                        switch (progress) {
                            case 2:
                                if (!initialized) {
                                    initialized = true;
                                    // The saved search text is read and then cleared in
                                    // preferences, so it is restored only once.
                                    searchText = appSettings.getStringPrefOr(searchTextKey(), "");
                                    selectedPosition = appSettings.getIntOrZero(selectionKey());
                                    searchOpen = appSettings.getBoolPref(searchOpenKey(), false);
                                    searchClosed = !searchOpen;
                                    appSettings.setStringPref(searchTextKey(), "");
                                    // Appended before the watcher below is attached, so restoring
                                    // the text does not trigger a reload.
                                    searchEditText.append(searchText);
                                    final View view = findViewById(R.id.cleanITV);
                                    view.setOnClickListener(AbstractGuideBrowserCheckInModeListActivity.this);

                                    searchEditText.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            try {
                                                if (searchOpen) {
                                                    searchText = s.toString();
                                                    if (searchText != null && searchText.length() > 2) {
                                                        view.setVisibility(View.VISIBLE);
                                                    } else {
                                                        view.setVisibility(View.INVISIBLE);
                                                    }
                                                    reloadLoader();
                                                }
                                            } catch (Exception e) {
                                                AppUtils.logException(e, false);
                                            }
                                        }

                                        @Override
                                        public void afterTextChanged(Editable editable) {
                                        }
                                    });
                                }
                                // Reapplies the adapter's current cursor before attaching the
                                // adapter to the list.
                                adapter.swapCursor(adapter.getCursor());
                                listView.setAdapter(adapter);
                                onAddPoiClick(mapBtn);
                                break;
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e, false);
                    }
                }

                // Runs off the main thread and fills fields that the main-thread callbacks read
                // later. Returning false, only when already finishing, stops onPostExecute from
                // starting a query.
                @Override
                protected Boolean doInBackground(Void[] params) {
                    if (isFinishing()) return false;

                    location = LastLocationCache.getInstance().getLastLocation();
                    // Sent before the trip plan loads, so the list is attached and search restored
                    // without waiting for the download check.
                    publishProgress(2);

                    settings = guideDao.getTripPlan();
                    // The trip plan's dayToShow, totalDays and id are copied into categoryId,
                    // subCategoryId and poiType respectively.
                    categoryId = settings.dayToShow;
                    subCategoryId = settings.totalDays;
                    poiType = settings.id;
                    getGuideDao().downloadGuideIfNeeded();


                    return true;
                }

                // Runs on the main thread before the background work and looks up and wires every
                // view the later steps use. The adapter must exist before the decorations, which
                // take it as an argument.
                @Override
                protected void onPreExecute() {
                    sendHandlerMessage(95);
                    findViewById(R.id.addNewPoiBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AbstractGuideBrowserCheckInModeListActivity.this.handleBack();
                        }
                    });
                    listView = (StickyListHeadersRecyclerGridView) findViewById(R.id.guideBrowserLV);
                    listView.setBackgroundColor(AppUtils.getColor(getApplicationContext(), R.color.light_light_gray));
                    // A single vertical column from the staggered grid manager, with sticky
                    // headers turned off.
                    listView.setStickyHeadersEnabled(false);
                    layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                    layoutManager.g();
                    listView.setLayoutManager(layoutManager);
                    listView.setupRecycler();
                    if (adapter == null) adapter = createAdapter();
                    listView.addItemDecoration(new StickyHeaderDecoration(adapter));
                    listView.addItemDecoration(new ItemSpacingDecoration((int) getResources().getDimension(R.dimen.md_icon_margin), adapter));

                    mapBtn = findViewById(R.id.mapBtn);

                    noItemLL = (ViewGroup) findViewById(R.id.noItemLL);
                    if (noItemLL != null) noItemLL.setVisibility(View.GONE);

                    searchEditText = (EditText) findViewById(R.id.searchEditText);
                    displayBtnLL = findViewById(R.id.displayBtnLL);
                    displayBtnLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CategoryDialog.showDialog(getSupportFragmentManager(), selectedId);
                        }
                    });

                    findViewById(R.id.searchITV).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!searchOpen)
                                showSearchBar();
                        }
                    });

                    topBanner = findViewById(R.id.TopBanner);
                    cancelSearchBtn = findViewById(R.id.cancelSearchBtn);
                    cancelSearchBtn.setOnClickListener(AbstractGuideBrowserCheckInModeListActivity.this);
                    searchEditText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                showSearchBar();
                            }
                            return false;
                        }
                    });


                    searchAddPoiInListLL = findViewById(R.id.searchAddPoiInListLL);
                    // Hidden until a search returns no rows (see onLoadFinished).
                    searchAddPoiInListLL.setVisibility(View.GONE);
                    searchAddPoiInListLL.setOnClickListener(AbstractGuideBrowserCheckInModeListActivity.this);

                    findViewById(R.id.searchAddPoiBtn).setOnClickListener(AbstractGuideBrowserCheckInModeListActivity.this);

                    searchEditText.setOnKeyListener(new View.OnKeyListener() {
                        // The back key passes through untouched. When search is closed, releasing
                        // any key that yields a character opens the search bar and consumes the
                        // event.
                        @Override
                        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                            if (KeyEvent.KEYCODE_BACK == keyCode) return false;
                            if (keyEvent.getAction() == KeyEvent.ACTION_UP && !searchOpen) {
                                if (keyEvent.getUnicodeChar() != 0 && !TextUtils.isEmpty(Character.valueOf((char) keyEvent.getUnicodeChar()).toString())) {

                                    showSearchBar();
                                    return true;
                                }
                            }
                            return false;
                        }
                    });

                    //municipality
                    municipalityBtnLL = findViewById(R.id.municipalityBtnLL);
                    municipalityTV = (TextView) findViewById(R.id.textDisplayMuniBtnTV);
                    if (municipalityBtnLL != null) municipalityBtnLL.setVisibility(View.GONE);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (isFinishing()) return;
                    if (aBoolean) {
                        reloadLoader();
                        notifyProgress(95);
                    }

                }


            }.execute();

        }
    }

    /**
     * Always reports true.
     */
    @Override
    public boolean b_() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (displayBtnLL != null) {
            displayBtnLL.setEnabled(true);
        }
    }


    /**
     * Saves the scroll position unless skipSave is set. A first visible item of 0 is not written,
     * so the stored value stays as it was.
     */
    @Override
    protected void onPause() {
        if (!skipSave && listView != null && listView.getFirstVisibleItem() > 0)
            appSettings.setIntPref(selectionKey(), listView.getFirstVisibleItem());
        super.onPause();
    }


    /**
     * Reads the saved filter state. selectedId must be set before getImageUrl() and getCode() are
     * called, because both keys embed it.
     */
    public void restoreState() {
        date = Calendar.getInstance().getTime();
        showImages = PreferencesHelper.getInstance(getApplicationContext()).showPictures;
        fromCache = appSettings.isOfflineMode();
        selectedId = this.appSettings.getIntOrZero(getSubjectKey());
        Utils.parseIntList(this.appSettings.getStringPrefOr(getImageUrl(), ""), selectedCategories);
        municipalityKey = appSettings.getStringPrefOr(getCode(), "");
        noCategories = selectedCategories.isEmpty();

        subject = guideDao.getSubjectInfo(selectedId);
    }


    /**
     * Restarting loader 0 discards any running query and builds a new one from the current search
     * text, location and categories.
     */
    protected final void reloadLoader() {
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Each key below joins a prefix, the concrete class name and the session id. Some also embed
     * selectedId. For class com.x.Foo, session s1 and subject 7, getImageUrl() gives
     * "current_category_key_com.x.Foo_7_s1".
     */
    @Override
    public final String getSubjectKey() {
        String className = this.getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        String sessionId = SessionUtils.getSessionId();
        return "KY_CURRENT_SUBJECT_" + className + "_" + sessionId;
    }

    @Override
    public String getSubtitle() {
        String className = this.getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        String sessionId = SessionUtils.getSessionId();
        return "KY_MAP_MODE_" + className + "_" + sessionId;
    }

    final String searchOpenKey() {
        String className = this.getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        String sessionId = SessionUtils.getSessionId();
        return "is_search_open_" + className + "_" + sessionId;
    }

    final String searchTextKey() {
        String className = this.getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        String sessionId = SessionUtils.getSessionId();
        return "mess_" + className + "_" + sessionId;
    }

    @Override
    public final String getName2() {
        String className = this.getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        String sessionId = SessionUtils.getSessionId();
        return "optComp_new_" + className + "_" + selectedId + "_" + sessionId;
    }

    @Override
    public final String getImageUrl() {
        String className = this.getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        String sessionId = SessionUtils.getSessionId();
        return "current_category_key_" + className + "_" + selectedId + "_" + sessionId;
    }

    @Override
    public final String getCode() {
        String className = this.getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        String sessionId = SessionUtils.getSessionId();
        return "current_municipality_key_" + className + "_" + selectedId + "_" + sessionId;
    }

    public final String selectionKey() {
        String className = this.getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        String sessionId = SessionUtils.getSessionId();
        return "current_selection_" + className + "_" + sessionId;
    }

    @Override
    public final String getPoiIdKey() {
        String className = this.getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        String sessionId = SessionUtils.getSessionId();
        return "id_poi_key_of_br_" + className + "_" + sessionId;
    }

    @Override
    public final String getType() {
        String className = this.getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        String sessionId = SessionUtils.getSessionId();
        return "CURRENT_POSITION_POI_" + className + "_" + sessionId;
    }

    @Override
    public final String getLink() {
        String className = this.getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        String sessionId = SessionUtils.getSessionId();
        return "KY_HAS_VIEW_PAGER_" + className + "_" + sessionId;
    }

    abstract SectionedCursorAdapter createAdapter();

    /**
     * Acts only when searchClosed is true. It swaps the banner and category button for the cancel
     * button, focuses the field and flips both flags. Repeated calls while open do nothing.
     */
    protected final void showSearchBar() {
        if (searchClosed) {
            this.displayBtnLL.setVisibility(View.GONE);
            this.cancelSearchBtn.setVisibility(View.VISIBLE);
            this.topBanner.setVisibility(View.GONE);
            searchEditText.requestFocusFromTouch();
            searchEditText.requestFocus();
            searchOpen = true;
            searchClosed = false;
        }
    }

    /**
     * Fetches the inflater service lazily and caches it.
     */
    public final LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater;
    }


    /**
     * Removes the saved search, category, subject and municipality entries for this class and
     * session.
     */
    protected final void saveState() {
        appSettings.removePrefs(searchOpenKey(), searchTextKey(), getImageUrl(), getSubjectKey(), getCode());
    }

    /**
     * Starts an offline-data sync with the session id, device id and app version.
     */
    @Override
    public final void onWirelessSettingsRequested() {
        super.onWirelessSettingsRequested();
        SessionUtils.ensureSession(getApplicationContext());
        OfflineDataManager.sync(this, SessionUtils.getSessionId(), SessionUtils.getDeviceId(getApplicationContext()), SessionUtils.getAppVersion(getApplicationContext()));
    }

    /**
     * Ignores null fixes and ones GeoUtils treats as the same place. A new fix is always stored
     * for the next query. The list is requeried and the base class notified only while search is
     * closed, so search results do not reorder under the user.
     */
    @Override
    public final void onLocationReceived(Location location) {
        if (isFinishing() || location == null)
            return;
        if (!GeoUtils.isSameLocation(this.location, location)) {
            this.location = location;
            if (!searchOpen) {
                if (listView != null)
                    selectedPosition = listView.getFirstVisibleItem();
                reloadLoader();
                super.onLocationReceived(location);
            }
        }

    }

    /**
     * Answers from the memo when the id is present. Otherwise it asks GuideUtils for the
     * restoreState date and stores the answer, so later changes to date do not affect ids already
     * cached.
     */
    protected final boolean isPoiOpen(int poiId) {
        boolean answer;
        Date d = this.date;
        getApplicationContext();
        AttractionDao dao = getGuideDao();
        if (openingHoursCache.indexOfKey(poiId) >= 0) {
            answer = openingHoursCache.get(poiId);
        } else {
            answer = GuideUtils.isOpenOn(d, dao, poiId);
            openingHoursCache.put(poiId, answer);
        }
        return answer;
    }

    /**
     * Each loader runs queryCursor in the background. onStartLoading disables the category button
     * until onLoadFinished re-enables it.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoaderBase(AbstractGuideBrowserCheckInModeListActivity.this) {
            @Override
            public Object loadInBackground() {
                return queryCursor();
            }

            @Override
            protected void onStartLoading() {
                displayBtnLL.setEnabled(false);
                super.onStartLoading();
            }

            @Override
            public Cursor queryCursor() {
                Cursor cursor;

                // Queries when no category filter is active, when categories are selected, or
                // while searching. With noCategories false, no categories selected and search
                // closed, the cursor is null, so the adapter shows nothing.
                if (noCategories || (selectedCategories != null && !selectedCategories.isEmpty()) || searchOpen) {
                    cursor = (getGuideDao().queryAttractionsByDistance(selectedId, location != null ? new a_2(location) : null, searchText, selectedCategories));
                } else {
                    cursor = null;
                }

                return cursor;
            }
        };
    }

    /**
     * Clears the adapter's cursor so it holds no cursor the loader has released.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        if (isFinishing()) return;
        this.displayBtnLL.setEnabled(false);
        adapter.swapCursor(null);
    }

    /**
     * Acts only when search is open. It restores the banner and category button, forgets the saved
     * open state and clears the text. Passing true requeries.
     */
    protected final void closeSearch(boolean reload) {
        if (!searchClosed) {
            topBanner.setVisibility(View.VISIBLE);
            this.displayBtnLL.setVisibility(View.VISIBLE);
            cancelSearchBtn.setVisibility(View.GONE);
            appSettings.removePref(searchOpenKey());
            searchText = "";
            searchEditText.setText("");
            if (!fromCache)
                inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            searchEditText.clearFocus();
            topBanner.requestFocus();

            if (reload)
                reloadLoader();
            // The flags are flipped last, so the setText("") above runs while searchOpen is still
            // true and goes through the text watcher.
            searchOpen = false;
            searchClosed = true;
        }
    }


    @Override
    public final ArrayList<Integer> getSelectedCategories() {
        return selectedCategories;
    }

    /**
     * Persists the selection (removed when empty, else joined with commas) in the form
     * restoreState parses back, then requeries.
     */
    @Override
    public final void setNoCategories(boolean noCategories) {
        this.noCategories = noCategories;
        if (selectedCategories.isEmpty()) {
            appSettings.removePref(getImageUrl());
        } else appSettings.setStringPref(getImageUrl(), Utils.joinWithComma(selectedCategories));
        reloadLoader();
    }

    /**
     * Saves the key under the getCode() key. A blank key shows "All cities", "_none_" in any case
     * shows "Others", and any other key is shown as is.
     */
    @Override
    public final void onMunicipalitySelected(String key) {
        appSettings.setStringPref(getCode(), key);
        this.municipalityKey = key;
        reloadLoader();
        if (municipalityTV != null) {
            municipalityTV.setText(AppUtils.isBlank(key) ? getString(R.string.All_cities) :
                    key.equalsIgnoreCase("_none_") ? getString(R.string.Others) : key);
        }
    }

    @Override
    public final String getMunicipalityKey() {
        return municipalityKey;
    }

    @Override
    public final boolean isNoCategories() {
        return noCategories;
    }

    /**
     * Handles only the upgrade, clear and cancel-search ids. Exceptions are logged, not thrown.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;
        try {
            switch (view.getId()) {
                case R.id.upgradeBtn:
                    Context context2 = getApplicationContext();
                    SessionUtils.ensureSession(context2);
                    startPurchase(SessionUtils.getProductId(context2), true);
                    break;
                case R.id.cleanITV:
                    // While search is open, clearing through the text watcher also requeries.
                    searchEditText.setText("");
                    break;
                case R.id.cancelSearchBtn:
                    closeSearch(true);
                    break;
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }
}
