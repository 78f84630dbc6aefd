/*
 * A base list screen that loads items through the support LoaderManager into a staggered grid,
 * with search, category, municipality, sort and date filters above the list. Filter, search and
 * scroll state go into the shared settings preferences under keys built from the class name, often
 * the subject id, and the session id. These values are read back on the next load or restore, so
 * the screen comes back as it was left. Loader 1 serves the grouping categories and its completion
 * restarts loader 0, whose cursor feeds the adapter. Subclasses supply the adapter, data provider,
 * detail navigation and add-place action; most view handling expects bindViews to have run first.
 */
package com.velbevik.view.fragment.browser;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.config.AppConfig;
import com.velbevik.location.LastLocationCache;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.ItemType;
import com.velbevik.storage.AccountUtils;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.StoragePaths;
import com.velbevik.license.Synchronisation;
import com.velbevik.time.BrowserMode;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.DateSelectionListener;
import com.velbevik.view.PageInfo;
import com.velbevik.view.adapter.decoration.ItemSpacingDecoration;
import com.velbevik.view.adapter.decoration.StickyHeaderDecoration;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.adapter.SectionHeaderHolder;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.CategoryDialog;
import com.velbevik.view.fragment.CategorySelectionListener;
import com.velbevik.view.fragment.DateFilterListener;
import com.velbevik.view.fragment.ListStateHost;
import com.velbevik.view.fragment.MunicipalityDialog;
import com.velbevik.view.fragment.OnBackPressedListener;
import com.velbevik.view.fragment.PreviousFooterFragment;
import com.velbevik.view.fragment.SortDialog;
import com.velbevik.view.fragment.SubjectSelectionFragment;
import com.velbevik.view.fragment.SubjectSelectionListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Abstract because subclasses must supply the adapter, the query, the detail screen and the
 * add-place action; as the LoaderManager callback it owns loaders 0 and 1 on the activity's
 * support LoaderManager.
 */
public abstract class GuideBrowserFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks, View.OnClickListener, PageInfo,
        CategorySelectionListener, ListStateHost, DateFilterListener,
        SubjectSelectionListener, OnBackPressedListener, DateSelectionListener {
    /**
     * Created lazily in bindViews; it receives each cursor from loader 0 and is dropped in
     * onDestroy.
     */
    public SectionedCursorAdapter adapter;
    protected ViewGroup noItemLayout;
    protected View optionDisplayBackground;
    protected View mapButton;
    protected View displayButton;
    protected StickyListHeadersRecyclerGridView recyclerView;
    protected View topBanner;
    protected AddRemoveButtonTextView addRemoveButton;
    protected View cancelSearchButton;
    protected EditText searchEditText;
    protected int headerHeight;
    protected int footerHeight;
    protected int dividerMargin;
    protected boolean isPremium;
    protected View municipalityButton;
    protected ViewGroup filterLayout;
    /**
     * Start and end of the date filter; onDateSelected sets the end to the last millisecond of the
     * start's month.
     */
    Date startDate;
    Date endDate;
    TextView sortText;
    TextView subjectIcon;
    /**
     * Municipality filter; empty means all cities and "_none_" means the "Others" group, as
     * setMunicipality's label shows.
     */
    String municipality;
    /**
     * Read in initSubject from the subject key; 900001 is the value that sets isFavoriteSubject
     * and changes button, empty-list and item-click handling.
     */
    protected int subjectId;
    protected int keyTagValue;
    protected String category;
    ContentPeriod appSettings;
    protected int sortIndex;
    protected String searchText;
    protected boolean isLocalized;
    protected int mainColor;
    protected int greyColor;
    protected boolean showOverview;
    protected boolean showTour;
    protected Date currentDate;
    protected Location currentLocation;
    protected View addPoiButton;
    protected boolean hasCustomPosition;
    protected ItemType subjectInfo;
    protected LayoutInflater layoutInflater;
    protected View sortButton;
    /**
     * Selected category ids, persisted as a comma-joined string under getImageUrl() and parsed
     * back in access$3500.
     */
    protected ArrayList<Integer> selectedIds = new ArrayList<>();
    /**
     * When true, onPause does not store the first visible position.
     */
    protected boolean isSaveDisabled = false;
    /**
     * Mirrors whether the search bar is open; showSearch sets it, persistSearchState clears it,
     * and saveState stores it for the next restore.
     */
    protected boolean isSearchOpen = false;
    protected boolean isFavoriteSubject;
    /**
     * Lets onLoadFinished apply the restored search state only once, on the first loader 0 result.
     */
    protected boolean isFirstLoad = true;
    /**
     * Becomes true on restore when no category ids were stored.
     */
    boolean isAllCategories = true;
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();
    /**
     * Guards access$3500 so preferences are read and the text watcher is attached only once per
     * instance.
     */
    boolean searchStateRestored = false;
    InputMethodManager inputMethodManager;
    View overviewView;
    View tourContainer;

    /**
     * Reset to -1 when an item is tapped in the custom-position favourites mode.
     */
    protected int positionIndex;
    private StaggeredGridLayoutManager layoutManager;
    private DateFormat dateFormat;
    private TextView municipalityText;
    /**
     * Never changed in this class; loadImage passes its negation to displayDefault.
     */
    private boolean isDefaultImage = true;
    private View searchAddPoiLayout;

    // Restores the saved search text and filters, only the first time it is called.
    static void access$3500(GuideBrowserFragment fragment) {
        // A second call would append the text again and attach a second watcher, so the flag is
        // set before anything else.
        if (!fragment.searchStateRestored) {
            fragment.searchStateRestored = true;
            fragment.searchText = fragment.settings.getStringPrefOr(fragment.getMessageKey(), "");
            fragment.isSearchOpen = fragment.settings.getBoolPref(fragment.getSearchOpenKey(), false);
            fragment.selectedIds.clear();
            // Reads the comma-joined id list that setAllCategories writes; an empty list makes
            // isAllCategories true two lines below.
            Utils.parseIntList(fragment.settings.getStringPrefOr(fragment.getImageUrl(), ""), fragment.selectedIds);
            fragment.municipality = fragment.settings.getStringPrefOr(fragment.getCode(), "");
            fragment.isAllCategories = fragment.selectedIds.isEmpty();
            // Clearing the stored text means a later instance starts with an empty search unless
            // saveState(true) writes it again.
            fragment.settings.setStringPref(fragment.getMessageKey(), "");
            fragment.searchEditText.append(fragment.searchText);
            View cleanView = fragment.getView().findViewById(R.id.cleanITV);
            cleanView.setOnClickListener(fragment);
            // The watcher is added after the append, so restoring the text does not fire it.
            fragment.searchEditText.addTextChangedListener(new SearchTextWatcher(fragment, cleanView));
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Both loaders share this callback, so the loader id decides how the data is used.
        Cursor cursor = (Cursor) data;
        if (!this.isDetachedState()) {
            // Loader 1's cursor is never shown here; it only triggers loader 0, which builds the
            // list for grouping categories.
            if (loader.getId() == 1) {
                getActivity().getSupportLoaderManager().restartLoader(0, null, this);
            } else if (loader.getId() == 0) {
                // With no cursor or no bound list, the buttons are re-enabled and the adapter is
                // emptied, so the screen still reacts.
                if (cursor == null || this.recyclerView == null) {
                    this.sortButton.setEnabled(true);
                    this.displayButton.setEnabled(true);
                    this.municipalityButton.setEnabled(true);
                    adapter.setSectionsEnabled(false);
                    adapter.swapCursor(null);
                    return;
                }
                // Section headers appear only for the two grouping categories, matching the branch
                // in reloadData.
                this.adapter.setSectionsEnabled("cityArea.name".equalsIgnoreCase(this.category) || "municipality".equalsIgnoreCase(this.category));
                this.adapter.swapCursor(cursor);
                // Scroll position saved by onPause. It is applied only if positive and the cursor
                // has rows, then removed so it applies once. Example: 12 saved, 30 rows, scroll to
                // 12 and drop the key; with 0 rows only the empty view is updated.
                final int scroll = settings.getIntOrZero(getSelectionKey());
                if (scroll > 0 && cursor.getCount() > 0) {
                    this.recyclerView.scrollToPositionSafely(scroll);
                    settings.removePref(getSelectionKey());
                } else {
                    this.recyclerView.updateEmptyView();
                }
                // Checked again because the scroll and empty-view updates above may run after the
                // fragment has detached.
                if (!this.isDetachedState()) {
                    this.sortButton.setEnabled(true);
                    this.displayButton.setEnabled(true);
                    this.municipalityButton.setEnabled(true);
                }
                // The add-place prompt appears only when an open search with text gives no rows,
                // and never for subject 900001.
                if (this.searchAddPoiLayout != null && this.isSearchOpen && this.subjectId != 900001 && this.searchText.length() > 0 && this.adapter.getItemCount() <= 0) {
                    this.searchAddPoiLayout.setVisibility(View.VISIBLE);
                } else if (this.searchAddPoiLayout != null) {
                    this.searchAddPoiLayout.setVisibility(View.GONE);
                }
                // For subject 900001 the empty-state layout is decided by ItemCountTask, which is
                // told whether this cursor has no rows.
                if (this.noItemLayout != null && this.subjectId == 900001) {
                    new ItemCountTask(this, cursor != null && cursor.getCount() <= 0).execute();
                } else if (this.noItemLayout != null) {
                    this.noItemLayout.setVisibility(View.GONE);
                }
                // On the first result only: reopen the search if the restore left it open,
                // otherwise reset the search views without reloading.
                if (this.isFirstLoad) {
                    this.isFirstLoad = false;
                    if (this.isSearchOpen) {
                        showSearch();
                    } else {
                        persistSearchState(false);
                    }
                }
            }
        }
    }

    @Override
    public final boolean onBackPressed() {
        if (this.isSearchOpen) {
            persistSearchState(true);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.overviewView = null;
        this.optionDisplayBackground = null;
        this.tourContainer = null;
        this.dateFormat = null;
        this.sortText = null;
        this.subjectIcon = null;
        this.currentDate = null;
        // Destroying both loaders means no further onLoadFinished or onLoaderReset calls reach
        // this instance.
        getActivity().getSupportLoaderManager().destroyLoader(1);
        getActivity().getSupportLoaderManager().destroyLoader(0);
        this.noItemLayout = null;
        if (this.adapter != null) {
            this.adapter = null;
        }
        this.currentLocation = null;
        if (this.recyclerView != null) {
            this.recyclerView = null;
        }
        this.addRemoveButton = null;
        this.category = null;
        this.searchEditText = null;
        this.appSettings = null;
        this.addPoiButton = null;
        this.sortButton = null;
        this.searchText = null;
        if (this.selectedIds != null) {
            this.selectedIds.clear();
        }
        this.selectedIds = null;
        this.municipality = null;
        this.startDate = null;
        this.endDate = null;
        this.layoutInflater = null;
        if (this.filterLayout != null) {
            this.filterLayout.removeAllViews();
            this.filterLayout = null;
        }
        this.topBanner = null;
        this.displayButton = null;
        this.municipalityButton = null;
        this.mapButton = null;
        this.searchAddPoiLayout = null;
        if (this.selectedPositions != null) {
            this.selectedPositions.clear();
            this.selectedPositions = null;
        }
        this.inputMethodManager = null;
        this.layoutManager = null;
        this.subjectInfo = null;
        this.municipality = null;
        this.municipalityText = null;
        this.municipalityButton = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_browser_list_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.sortText = (TextView) view.findViewById(R.id.textSortBtnTV);
        this.subjectIcon = (TextView) view.findViewById(R.id.iconSubjectITV);
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE; the manager hides the
        // keyboard in persistSearchState.
        this.inputMethodManager = (InputMethodManager) getActivity().getSystemService("input_method");
        this.greyColor = AppUtils.getColor(getContext(), R.color.TGLightGreyColor);
        this.mainColor = AppUtils.getColor(getContext(), R.color.mainColor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // GuideLoadTask is given this fragment when the activity is ready.
        new GuideLoadTask(this).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views may not be bound yet when resuming, hence the null checks before re-enabling the
        // buttons.
        if (this.sortButton != null) {
            this.sortButton.setEnabled(true);
        }
        if (this.displayButton != null) {
            this.displayButton.setEnabled(true);
        }
        if (this.municipalityButton != null) {
            this.municipalityButton.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        // Only positions above 0 are saved, and onLoadFinished ignores 0 too, so a list at the top
        // keeps no key.
        if (!this.isSaveDisabled && this.recyclerView != null && this.recyclerView.getFirstVisibleItem() > 0) {
            settings.setIntPref(getSelectionKey(), this.recyclerView.getFirstVisibleItem());
        }
        super.onPause();
    }

    /**
     * Reads the subject for this screen from the key that saveState(true) writes; a missing key
     * gives subject 0. currentDate is set only when supportsDates returns true.
     */
    public void initSubject() {
        this.currentLocation = LastLocationCache.getInstance().getLastLocation();
        new Tracker2();
        if (this.supportsDates()) {
            this.currentDate = Calendar.getInstance().getTime();
        }
        this.isLocalized = PreferencesHelper.getInstance(this.getContext()).isLocalized;
        this.isPremium = settings.isPremium();
        this.subjectId = settings.getIntOrZero(this.getSubjectKey());
        this.subjectInfo = this.getModel().getSubjectInfo(this.subjectId);
        this.isFavoriteSubject = this.subjectId == 900001;
        this.keyTagValue = settings.getIntOrZero(this.getKeyTag());
    }

    public void onSubjectChanged() {
    }

    /**
     * Finds and wires the list screen's views; the overview, tour, add-place, filter, municipality
     * and search-add views start hidden until load or search logic shows them.
     */
    protected final void bindViews() {
        new Tracker2();
        this.overviewView = this.getView().findViewById(R.id.overViewSubjectLL);
        this.tourContainer = this.getView().findViewById(R.id.tour_container_id);
        this.tourContainer.setVisibility(View.GONE);
        this.overviewView.setVisibility(View.GONE);
        this.addPoiButton = this.getView().findViewById(R.id.addNewPoiBtn);
        this.addPoiButton.setVisibility(View.GONE);
        this.getModel();
        this.recyclerView = (StickyListHeadersRecyclerGridView) this.getView().findViewById(R.id.guideBrowserLV);
        this.recyclerView.setBackgroundColor(AppUtils.getColor(this.getContext(), R.color.light_light_gray));
        this.recyclerView.setHasFixedSize(false);
        // One column by default; subclasses change it through getColumnCount.
        this.layoutManager = new StaggeredGridLayoutManager(this.getColumnCount(), StaggeredGridLayoutManager.VERTICAL);
        this.layoutManager.g();
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setupRecycler();
        this.mapButton = this.getView().findViewById(R.id.mapBtn);
        // An existing adapter is kept, so a rebind adds decorations to the same adapter instead of
        // replacing it.
        if (this.adapter == null) {
            this.adapter = this.createAdapter();
        }
        this.recyclerView.addItemDecoration(new StickyHeaderDecoration(this.adapter));
        this.recyclerView.addItemDecoration(new ItemSpacingDecoration((int) this.getResources().getDimension(R.dimen.md_icon_margin), this.adapter));
        this.noItemLayout = (ViewGroup) this.getView().findViewById(R.id.noItemLL);
        this.optionDisplayBackground = this.getView().findViewById(R.id.optionDisplayBackground);
        if (this.noItemLayout != null) {
            this.noItemLayout.setVisibility(View.GONE);
        }
        this.searchEditText = (EditText) this.getView().findViewById(R.id.searchEditText);
        this.cancelSearchButton = this.getView().findViewById(R.id.cancelSearchBtn);
        this.municipalityButton = this.getView().findViewById(R.id.municipalityBtnLL);
        this.municipalityText = (TextView) this.getView().findViewById(R.id.textDisplayMuniBtnTV);
        if (this.municipalityButton != null) {
            this.municipalityButton.setVisibility(View.GONE);
        }
        this.displayButton = this.getView().findViewById(R.id.displayBtnLL);
        this.displayButton.setOnClickListener(this);
        this.sortButton = this.getView().findViewById(R.id.sortBtn);
        this.sortButton.setOnClickListener(this);
        this.filterLayout = (ViewGroup) this.getView().findViewById(R.id.filterLL);
        this.filterLayout.setVisibility(View.GONE);
        AppUtils.setSearchClickListener((ViewGroup) this.getView().findViewById(R.id.searchEditBtnLL), new SearchClickListener(this));
        this.topBanner = this.getView().findViewById(R.id.TopBanner);
        (this.getView().findViewById(R.id.cancelSearchBtn)).setOnClickListener(this);
        this.searchEditText.setOnTouchListener(new SearchTouchListener(this));
        this.searchAddPoiLayout = this.getView().findViewById(R.id.searchAddPoiInListLL);
        this.searchAddPoiLayout.setVisibility(View.GONE);
        this.searchAddPoiLayout.setOnClickListener(this);
        this.getView().findViewById(R.id.searchAddPoiBtn).setOnClickListener(this);
    }

    /**
     * Items with a positive id load from a remote address built from the id and the encoded url
     * and store under the current pictures directory; id 0 or less uses the default display path.
     * Nothing loads once the fragment is detached.
     */
    protected final void loadImage(ImageView imageView, String url, int id) {
        if (!this.isDetachedState()) {
            if (id > 0) {
                this.getImageLoader().displayWithOptions(url, "http://cdn.guideapp.example/img/" + id + "/original/" + Synchronisation.encodeUrl(url), imageView, this.getContext(), false, StoragePaths.getInstance(this.getContext()).getCurrentPicturesDir(this.getContext()), true);
            } else {
                this.getImageLoader().displayDefault(url, imageView, this.getContext(), false, !this.isDefaultImage, false, true);
            }
        }
    }

    /**
     * Sets the sort or category and date range, reloads, and persists the category under
     * getName2(). The dates are stored only when both are non-null. Event subjects show the
     * start's month and year on the sort button; other subjects show the category label.
     */
    public final void setCategory(String name, Date from, Date to) {
        this.category = name;
        this.startDate = from;
        this.endDate = to;
        this.reloadData();
        settings.setStringPref(this.getName2(), name);
        if (from != null && to != null) {
            settings.setLongPref(this.getStartDateKey(), from.getTime());
            settings.setLongPref(this.getEndDateKey(), to.getTime());
        }
        if (this.sortText != null) {
            if (this.subjectInfo != null && this.subjectInfo.isEvent()) {
                this.sortText.setText(this.getDateFormat().format(from));
            } else {
                this.sortText.setText(this.getModel().getLabel(name));
            }
            this.sortText.requestLayout();
            this.sortText.invalidate();
        }
    }

    /**
     * Default true; when false, initSubject leaves currentDate unset.
     */
    public boolean supportsDates() {
        return true;
    }

    /**
     * The class name goes into every preference key below, so each subclass keeps its own state.
     */
    public String getScreenName() {
        return this.getClass().getName();
    }

    @Override
    public String getSubjectKey() {
        String screenName = this.getScreenName();
        SessionUtils.ensureSession(this.getContext());
        return "KY_CURRENT_SUBJECT_" + screenName + "_" + SessionUtils.getSessionId();
    }

    /**
     * Default single column for the staggered grid.
     */
    protected int getColumnCount() {
        return 1;
    }

    /**
     * Grouping categories go through loader 1, which restarts loader 0 when done. Other categories
     * turn sections off at once and restart loader 0 directly.
     */
    protected final void reloadData() {
        if ("cityArea.name".equalsIgnoreCase(this.category) || "municipality".equalsIgnoreCase(this.category)) {
            getActivity().getSupportLoaderManager().restartLoader(1, null, this);
        } else {
            if (this.adapter != null) {
                this.adapter.setSectionsEnabled(false);
            }
            getActivity().getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * Built once on first use and reused; onDestroy drops it.
     */
    private DateFormat getDateFormat() {
        if (this.dateFormat == null) {
            this.dateFormat = Utils.getMonthYearFormat(this.getContext());
        }
        return this.dateFormat;
    }

    @Override
    public final String getSubtitle() {
        String screenName = this.getScreenName();
        SessionUtils.ensureSession(this.getContext());
        return "KY_MAP_MODE_" + screenName + "_" + SessionUtils.getSessionId();
    }

    public String getSearchOpenKey() {
        String screenName = this.getScreenName();
        SessionUtils.ensureSession(this.getContext());
        return "is_search_open_" + screenName + "_" + SessionUtils.getSessionId();
    }

    public String getMessageKey() {
        String screenName = this.getScreenName();
        SessionUtils.ensureSession(this.getContext());
        return "mess_" + screenName + "_" + SessionUtils.getSessionId();
    }

    /**
     * Keys that include the subject id keep separate date, category and municipality filters per
     * subject. Example: subject 7 gives "optComp_new_startdate_" + class name + "_7_" + session
     * id.
     */
    public String getStartDateKey() {
        String screenName = this.getScreenName();
        int id = this.subjectId;
        SessionUtils.ensureSession(this.getContext());
        return "optComp_new_startdate_" + screenName + "_" + id + "_" + SessionUtils.getSessionId();
    }

    public String getEndDateKey() {
        String screenName = this.getScreenName();
        int id = this.subjectId;
        SessionUtils.ensureSession(this.getContext());
        return "optComp_new_enddate_" + screenName + "_" + id + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getName2() {
        String screenName = this.getScreenName();
        int id = this.subjectId;
        SessionUtils.ensureSession(this.getContext());
        return "optComp_new_" + screenName + "_" + id + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getImageUrl() {
        String screenName = this.getScreenName();
        int id = this.subjectId;
        SessionUtils.ensureSession(this.getContext());
        return "current_category_key_" + screenName + "_" + id + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getCode() {
        String screenName = this.getScreenName();
        int id = this.subjectId;
        SessionUtils.ensureSession(this.getContext());
        return "current_municipality_key_" + screenName + "_" + id + "_" + SessionUtils.getSessionId();
    }

    /**
     * Key for the first visible list position saved in onPause and consumed in onLoadFinished.
     */
    public String getSelectionKey() {
        String screenName = this.getScreenName();
        SessionUtils.ensureSession(this.getContext());
        return "current_selection_" + screenName + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getPoiIdKey() {
        String screenName = this.getScreenName();
        SessionUtils.ensureSession(this.getContext());
        return "id_poi_key_of_br_" + screenName + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getType() {
        String screenName = this.getScreenName();
        SessionUtils.ensureSession(this.getContext());
        return "CURRENT_POSITION_POI_" + screenName + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final String getLink() {
        String screenName = this.getScreenName();
        SessionUtils.ensureSession(this.getContext());
        return "KY_HAS_VIEW_PAGER_" + screenName + "_" + SessionUtils.getSessionId();
    }

    public String getKeyTag() {
        String screenName = this.getScreenName();
        SessionUtils.ensureSession(this.getContext());
        return "KY_KEY_TAG_" + screenName + "_" + SessionUtils.getSessionId();
    }

    /**
     * Hides the panels that compete with search, shows the cancel button and focuses the field.
     * Expects bindViews to have run, since these views are dereferenced directly.
     */
    protected final void showSearch() {
        if (!isDetachedState()) {
            this.tourContainer.setVisibility(View.GONE);
            this.overviewView.setVisibility(View.GONE);
            this.filterLayout.setVisibility(View.GONE);
            this.cancelSearchButton.setVisibility(View.VISIBLE);
            this.topBanner.setVisibility(View.GONE);
            this.searchEditText.requestFocusFromTouch();
            this.searchEditText.requestFocus();
            this.isSearchOpen = true;
        }
    }

    /**
     * Inflated with no parent, then filled by PreviousFooterFragment.bindPromo; the host activity
     * must be an AbstractMtripActivity for the cast.
     */
    protected final RecyclerView.ViewHolder createFooter() {
        View footerLayout = getInflater().inflate(R.layout.preview_footer_fragment, null);
        PreviousFooterFragment.bindPromo(footerLayout, (AbstractMtripActivity) getActivity());
        return new SectionHeaderHolder(footerLayout);
    }

    /**
     * Fetched from the activity once and cached; onDestroy drops it.
     */
    public final LayoutInflater getInflater() {
        if (this.layoutInflater == null) {
            this.layoutInflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return this.layoutInflater;
    }

    protected final void reload() {
        this.reloadData();
    }

    @Override
    public final void onSelectionChanged() {
        this.reloadData();
    }

    @Override
    public final void applySubject(String name, Date from, Date to) {
        if (!AppUtils.isNullOrEmpty(name)) {
            settings.removePref(this.getSelectionKey());
            this.category = name;
            this.startDate = from;
            this.endDate = to;
            this.reloadData();
            settings.setStringPref(this.getName2(), this.category);
            if (from != null && to != null) {
                settings.setLongPref(this.getStartDateKey(), from.getTime());
                settings.setLongPref(this.getEndDateKey(), to.getTime());
            }
            if (this.sortText != null) {
                if (this.subjectInfo != null && this.subjectInfo.isEvent() && from != null) {
                    this.sortText.setText(this.getDateFormat().format(from));
                } else {
                    this.sortText.setText(this.getModel().getLabel(this.category));
                }
                this.sortText.requestLayout();
                this.sortText.invalidate();
            }
        }
    }

    @Override
    public final Date getStartDate() {
        return this.startDate;
    }

    @Override
    public final Date getEndDate() {
        return this.endDate;
    }

    @Override
    public final String getSubject() {
        return this.category;
    }

    @Override
    public void onActivityResult(int resultCode, int code, Intent data) {
        // The first argument is compared with request code 89, the code passed to the login
        // chooser in onClick; -1 equals Activity.RESULT_OK. Favourites load only if the user is
        // now logged in.
        if (resultCode == 89 && code == -1 && AccountUtils.isLoggedIn(getContext())) {
            new FavoritesLoadTask(this).execute();
        }
        super.onActivityResult(resultCode, code, data);
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (!this.isDetachedState()) {
            final boolean isNull = this.currentLocation == null;
            if (!GeoUtils.isSameLocation(this.currentLocation, location)) {
                this.currentLocation = location;
                if (!this.isSearchOpen) {
                    if (isNull && "distance".equalsIgnoreCase(this.category)) {
                        this.reloadData();
                    } else if (this.adapter != null) {
                        this.adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public abstract void onSearchAddPoi();

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new ItemCursorLoader(this, (Context) this.getActivity(), id);
    }

    /**
     * Leaves search mode: restores the tour, overview and banner, and shows filters only for
     * non-tour subjects. It removes the stored open flag, empties the field, and hides the
     * keyboard only for non-premium users. The list reloads only when isClear is true, and
     * isSearchOpen is cleared last.
     */
    protected final void persistSearchState(boolean isClear) {
        this.tourContainer.setVisibility((this.showTour ? View.VISIBLE : View.GONE));
        this.overviewView.setVisibility((this.showOverview ? View.VISIBLE : View.GONE));
        this.topBanner.setVisibility(View.VISIBLE);
        if (this.subjectInfo != null && !this.subjectInfo.isTour()) {
            this.filterLayout.setVisibility(View.VISIBLE);
        }
        this.cancelSearchButton.setVisibility(View.GONE);
        settings.removePref(this.getSearchOpenKey());
        final String searchText = "";
        this.searchText = searchText;
        this.searchEditText.setText((CharSequence) searchText);
        if (!this.isPremium) {
            this.inputMethodManager.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
        }
        this.searchEditText.clearFocus();
        if (isClear) {
            this.reloadData();
        }
        this.isSearchOpen = false;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the old cursor so the adapter stops using it once the loader resets it.
        if (!this.isDetachedState()) {
            this.adapter.swapCursor(null);
        }
    }

    /**
     * Default is no empty view; subclasses may supply one.
     */
    protected Object getEmptyView() {
        return null;
    }

    @Override
    public final ArrayList<Integer> getSelectedCategories() {
        return this.selectedIds;
    }

    @Override
    public final void setAllCategories(boolean b) {
        settings.removePref(this.getSelectionKey());
        this.isAllCategories = b;
        if (this.selectedIds.isEmpty()) {
            settings.removePref(this.getImageUrl());
        } else {
            settings.setStringPref(this.getImageUrl(), Utils.joinWithComma(this.selectedIds));
        }
        this.reloadData();
    }

    @Override
    public final void setMunicipality(String name) {
        settings.setStringPref(this.getCode(), name);
        this.municipality = name;
        this.reloadData();
        if (this.municipalityText != null) {
            TextView tv = this.municipalityText;
            String string;
            if (AppUtils.isNullOrEmpty(name)) {
                string = this.getString(R.string.All_cities);
            } else if (name.equalsIgnoreCase("_none_")) {
                string = this.getString(R.string.Others);
            } else {
                string = name;
            }
            tv.setText(string);
        }
    }

    @Override
    public final String getMunicipality() {
        return this.municipality;
    }

    @Override
    public final boolean isAllCategories() {
        return this.isAllCategories;
    }

    abstract void openDetail(int id);

    /**
     * In favourites with a custom position, a tap only resets positionIndex and redraws. Otherwise
     * the search state is saved and the detail opens; outside ACCOMODATION_GENIUS mode the
     * map-mode flag, item id, position and view-pager flag are stored first.
     */
    protected final void onItemSelected(final int id, final int position) {
        if (this.subjectId == 900001 && this.hasCustomPosition) {
            if (this.positionIndex != -1) {
                this.positionIndex = -1;
            }
            this.adapter.notifyDataSetChanged();
        } else {
            this.saveState(true);
            if (AppConfig.getInstance().browserMode != BrowserMode.ACCOMODATION_GENIUS) {
                settings.setBoolPref(this.getSubtitle(), false);
                settings.setIntPref(this.getPoiIdKey(), id);
                settings.setIntPref(this.getType(), position);
                settings.setBoolPref(this.getLink(), true);
            }
            this.openDetail(id);
        }
    }

    /**
     * true stores subject, search-open flag and text for the next restore. false removes those
     * keys plus the category and municipality keys, so the next restore starts with defaults.
     */
    protected void saveState(boolean save) {
        if (save) {
            settings.setIntPref(this.getSubjectKey(), this.subjectId);
            settings.setBoolPref(this.getSearchOpenKey(), this.isSearchOpen);
            settings.setStringPref(this.getMessageKey(), this.searchText);
        } else {
            settings.removePrefs(this.getSearchOpenKey(), this.getMessageKey(), this.getImageUrl(), this.getSubjectKey(), this.getCode());
        }
    }

    @Override
    public final void onDateSelected(long timemillis, boolean isFromButton) {
        if (!this.isDetachedState()) {
            settings.removePref(this.getSelectionKey());
            this.startDate = new Date(timemillis);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timemillis);
            calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
            calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
            calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
            this.endDate = calendar.getTime();
            this.reloadData();
            if (this.startDate != null && this.endDate != null) {
                settings.setLongPref(this.getStartDateKey(), this.startDate.getTime());
                settings.setLongPref(this.getEndDateKey(), this.endDate.getTime());
            }
            if (this.sortText != null) {
                if (this.subjectInfo != null && this.subjectInfo.isEvent() && this.startDate != null) {
                    this.sortText.setText(this.getDateFormat().format(this.startDate));
                } else if (!AppUtils.isNullOrEmpty(this.category)) {
                    this.sortText.setText(this.getModel().getLabel(this.category));
                }
                this.sortText.requestLayout();
                this.sortText.invalidate();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            try {
                switch (view.getId()) {
                    case R.id.displayBtnLL:
                        // Subject 900001 opens the subject chooser instead of the category dialog.
                        if (this.subjectId == 900001) {
                            SubjectSelectionFragment.newInstance().show(getChildFragmentManager(), SubjectSelectionFragment.class.toString());
                            break;
                        }
                        CategoryDialog.showDialog(getChildFragmentManager(), this.subjectId);
                        break;
                    case R.id.loadFavoriteBtn:
                        // Logged-in users load favourites at once; others get the login chooser
                        // with request code 89, which onActivityResult handles.
                        if (AccountUtils.isLoggedIn(getContext())) {
                            new FavoritesLoadTask(this).execute();
                            break;
                        }
                        ActivityNavigator.getInstance();
                        ActivityNavigator.openLoginChooser(54, (AbstractMtripActivity) getActivity(), 89);
                        break;
                    case R.id.searchAddPoiInListLL:
                    case R.id.noResultFoundTV:
                    case R.id.searchAddPoiBtn:
                        this.onSearchAddPoi();
                        break;
                    case R.id.upgradeBtn: {
                        Context context = getContext();
                        SessionUtils.ensureSession(context);
                        this.openDetail(SessionUtils.getUpgradeItemId(context));
                        break;
                    }
                    case R.id.municipalityBtnLL:
                        MunicipalityDialog.showDialog(getChildFragmentManager(), this.subjectId);
                        break;
                    case R.id.cleanITV:
                        // Clears only the text; the search stays open until cancel or back.
                        this.searchEditText.setText("");
                        break;
                    case R.id.cancelSearchBtn:
                        this.persistSearchState(true);
                        break;
                    case R.id.sortBtn:
                        SortDialog.showDialog(getChildFragmentManager(), this.subjectId);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
    }

    /**
     * Subclass handler for its own buttons; not called from this class.
     */
    abstract void onButtonClicked(View v);

    /**
     * Called once from bindViews when no adapter exists yet.
     */
    abstract SectionedCursorAdapter createAdapter();

    /**
     * Subclasses build the query their list is loaded from.
     */
    public abstract CursorQuery createDataProvider();

    abstract void onBindItem(View v);
}
