/*
 * Drives a searchable, filterable list of guide items shown in a staggered recycler grid, with
 * subclasses supplying the adapter, query, bindings and what happens when an item is opened. Every
 * filter, sort, date or search change is written to app preferences and then calls restartLoaders,
 * which runs loader 0 for the items, or loader 1 first when sorting by city area or municipality.
 * onCursorLoaded swaps the items cursor into the shared adapter, restores a saved scroll position
 * once, and toggles the empty and add-POI views. Preference keys are built from the concrete class
 * name and the session id, some also from subjectType, so each subclass and session keeps its own
 * state. initViews wires the views and listeners; access$3600 reads saved search text, categories
 * and municipality back in.
 */
package com.velbevik.view.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.Navigator;
import com.velbevik.config.AppConfig;
import com.velbevik.location.LastLocationCache;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.ItemType;
import com.velbevik.storage.AccountUtils;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.license.Synchronisation;
import com.velbevik.time.BrowserMode;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.DateSelectionListener;
import com.velbevik.view.PageInfo;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.adapter.SectionHeaderHolder;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.PreviousFooterFragment;
import com.velbevik.view.fragment.CategoryDialog;
import com.velbevik.view.fragment.CategorySelectionListener;
import com.velbevik.view.fragment.MunicipalityDialog;
import com.velbevik.view.fragment.ListStateHost;
import com.velbevik.view.fragment.SortDialog;
import com.velbevik.view.fragment.DateFilterListener;
import com.velbevik.view.fragment.SubjectSelectionFragment;
import com.velbevik.view.fragment.SubjectSelectionListener;
import com.velbevik.view.adapter.decoration.ItemSpacingDecoration;
import com.velbevik.view.adapter.decoration.StickyHeaderDecoration;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the loader callbacks and the dialog listener interfaces itself, so loaders and the
 * sort, category, municipality, subject and date dialogs call straight back into this activity.
 */
public abstract class AbstractGuideBrowserListActivity extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener, PageInfo, CategorySelectionListener, ListStateHost, DateFilterListener, SubjectSelectionListener, DateSelectionListener {
	/**
	 * Read only by resetSearch, which shows the overview and tour panels again after a search;
	 * showSearch hides them whatever these flags hold.
	 */
	protected boolean showOverview;
	protected boolean showTour;
	protected boolean isCompactLayout;
	protected boolean isOfflineMode;
	/**
	 * visitDay, visitMonth, visitHour and visitMinute describe a pending visit; onItemUpdate
	 * passes day, hour and minute with selectedPoiId to guideDao.appendVisit.
	 */
	protected int visitDay;
	protected int visitMonth;
	protected int visitHour;
	protected int visitMinute;
	protected int selectedPoiId;
	/**
	 * openPoi sets this to -1 for subject type 900001 when nearby is enabled.
	 */
	protected int savedPosition;
	protected int savedTourPosition;
	/**
	 * Loaded in loadPreferences from the preference under getCurrentSubjectKey; several keys embed
	 * it, so keys built before that call carry the int default 0.
	 */
	protected int subjectType;
	protected boolean nearbyEnabled;
	/**
	 * Filled by access$3600 from the preference under getImageUrl and written back there by
	 * setNoCategorySelection; onDestroy clears it and sets it to null.
	 */
	protected ArrayList<Integer> selectedCategories = new ArrayList<Integer>();
	/**
	 * The current sort subject: "cityArea.name" and "municipality" route loading through loader 1
	 * and turn on sections, and "distance" makes the first location fix reload the list.
	 */
	protected String subjectKey;
	protected ViewGroup filterLayout;
	protected View displayButtonLayout;
	protected View sortButton;
	protected View municipalityButtonLayout;
	protected View cancelSearchButton;
	protected ViewGroup noItemLayout;
	protected View topBanner;
	String municipality;
	protected Date currentDate;
	/**
	 * When true, onPause does not store the first visible item position.
	 */
	protected boolean isSaveDisabled = false;
	protected boolean isSpecialCategory;
	protected int lightGreyColor;
	protected int mainColor;
	protected boolean isSearchOpen = false;
	protected EditText searchEditText;
	protected String searchText;
	/**
	 * Makes the first successful items load decide whether the search bar is reopened or reset.
	 */
	protected boolean firstLoad = true;
	protected View addNewPoiButton;
	protected ItemType filterSettings;
	protected LayoutInflater layoutInflater;
	ContentPeriod contentPeriod;
	protected View optionDisplayBackground;
	protected AddRemoveButtonTextView addRemoveButton;
	public SectionedCursorAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    protected StickyListHeadersRecyclerGridView guideList;
	protected View mapButton;
	protected Location currentLocation;
	/**
	 * selectedStartDate and selectedEndDate are set together by applySubject, setSubjectWithDates
	 * and onDateSelected.
	 */
	Date selectedStartDate;
	boolean noCategorySelected = true;
	Date selectedEndDate;
	TextView sortLabel;
	TextView subjectIconLabel;
	InputMethodManager inputMethodManager;
	private TextView municipalityLabel;
	private View addPoiInListLayout;
	View overViewLayout;
	View tourContainer;
	private DateFormat dateFormat;
	/**
	 * Keeps the body of access$3600 to one run per instance; a second run would append the text
	 * again and add another text listener.
	 */
	boolean restored=false;
    private boolean showImages = true;

	// Restores the saved search text, search state, categories and municipality once.
	static void access$3600(AbstractGuideBrowserListActivity activity) {
		// The search-open flag, categories and municipality stay stored after this read; only the
		// search text preference is cleared below.
		if (!activity.restored) {
			activity.restored = true;
			activity.searchText = activity.appSettings.getStringPrefOr(activity.getMessageKey(), "");
			activity.isSearchOpen = activity.appSettings.getBoolPref(activity.getSearchOpenKey(), false);
			activity.selectedCategories.clear();
			// getImageUrl returns the preference key for the comma-joined category ids, not an
			// image address; parseIntList fills the just-cleared list from it.
			Utils.parseIntList(activity.appSettings.getStringPrefOr(activity.getImageUrl(), ""), activity.selectedCategories);
			activity.municipality = activity.appSettings.getStringPrefOr(activity.getCode(), "");
			activity.noCategorySelected = activity.selectedCategories.isEmpty();
			activity.appSettings.setStringPref(activity.getMessageKey(), "");
			// append adds the saved text after whatever the field already holds instead of
			// replacing it.
			activity.searchEditText.append(activity.searchText);
			View view = activity.findViewById(R.id.cleanITV);
			view.setOnClickListener(activity);
			activity.searchEditText.addTextChangedListener(new AbstractGuideBrowserListActivityClosure4(activity, view));
		}
	}

	/**
	 * The image loader is created with the white color resource.
	 */
	@Override
	protected final ImageLoader createComponentHelper() {
		return new ImageLoader(com.velbevik.util.AppUtils.getColor(getApplicationContext(),R.color.white));
	}

	@Override
	public boolean isAnalyticsEnabled(){
		return true;
	}

    /**
     * Re-enables the three filter buttons, guarding for null because initViews may not have
     * assigned them yet; followLocation pairs with removeUpdates in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume(); 
        if (sortButton != null) {
        	sortButton.setEnabled(true);
        }
        if (displayButtonLayout != null) {
        	displayButtonLayout.setEnabled(true);
        }
        if (municipalityButtonLayout != null) {
        	municipalityButtonLayout.setEnabled(true);
        }
        followLocation();
    }

	/**
	 * Sets the list layout and caches labels, the input method manager and two colors before the
	 * background task starts.
	 */
	@Override
	protected void checkServices(Bundle savedInstanceState) {

		super.checkServices(savedInstanceState);
		setContentView(R.layout.guide_browser_list_activity);
		sortLabel = (TextView) findViewById(R.id.textSortBtnTV);
		
		subjectIconLabel = (TextView) findViewById(R.id.iconSubjectITV);

		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		lightGreyColor = com.velbevik.util.AppUtils.getColor(getApplicationContext(),R.color.TGLightGreyColor);
		mainColor = com.velbevik.util.AppUtils.getColor(getApplicationContext(),R.color.mainColor);

		// Started last, once the content view and colors exist.
		new AbstractGuideBrowserListActivityClosure(this).execute(new Void[0]);
	}

	/**
	 * Location updates stop before saving; a position of 0 is not written, and onCursorLoaded
	 * restores only values above 0.
	 */
	@Override
	protected void onPause() {
		getLocationTracker().removeUpdates();
		if(!isSaveDisabled&&guideList!=null){
			if( guideList.getFirstVisibleItem()>0) {
				appSettings.setIntPref(getSelectionKey(), guideList.getFirstVisibleItem());
			}
		}
		super.onPause();
	}

	/**
	 * currentDate is set only when isSortable is true, and isOpenAt checks opening state against
	 * it.
	 */
	public void loadPreferences() {
		currentLocation = LastLocationCache.getInstance().getLastLocation();
		new Tracker2();
		if (isSortable()) {
			currentDate = Calendar.getInstance().getTime();
		}
		isCompactLayout = com.velbevik.util.PreferencesHelper.getInstance(getApplicationContext()).compactLayout;
		isOfflineMode = appSettings.isOfflineMode();
		subjectType = appSettings.getIntOrZero(getCurrentSubjectKey());
		// filterSettings may be null; applySubject, resetSearch and onDateSelected test it before
		// use.
		filterSettings = getGuideDao().getSubjectInfo(subjectType);
		isSpecialCategory = subjectType == 900001;
		// getIntOrZero gives 0 when no tour position was stored.
		savedTourPosition = appSettings.getIntOrZero(getTagKey());
	}

	public void onEmptyAction() {
	}

	/**
	 * Needs the layout set in checkServices, since every view here is looked up by id and most are
	 * used without a null check.
	 */
	protected void initViews() {
		new Tracker2();
		overViewLayout = findViewById(R.id.overViewSubjectLL);
		tourContainer =  findViewById(R.id.tour_container_id);
		tourContainer.setVisibility(View.GONE);
		overViewLayout.setVisibility(View.GONE);
		addNewPoiButton = findViewById(R.id.addNewPoiBtn);
		addNewPoiButton.setVisibility(View.GONE);
		getGuideDao();
		guideList = (StickyListHeadersRecyclerGridView) findViewById(R.id.guideBrowserLV);
		guideList.setBackgroundColor(AppUtils.getColor(getApplicationContext(), R.color.light_light_gray));
		guideList.setStickyHeadersEnabled(false);

        // One column unless a subclass overrides getColumnCount.
        layoutManager = new StaggeredGridLayoutManager(getColumnCount(), StaggeredGridLayoutManager.VERTICAL);
        layoutManager.g();
        guideList.setLayoutManager(layoutManager);
        guideList.setupRecycler();

		mapButton = findViewById(R.id.mapBtn);

		// An adapter that already exists is reused; both decorations below take it, so it must be
		// created before them.
		if (adapter == null) {
			adapter = createAdapter();
		}

		guideList.addItemDecoration(new StickyHeaderDecoration(adapter));
		guideList.addItemDecoration(new ItemSpacingDecoration((int)getResources().getDimension(R.dimen.md_icon_margin), adapter));

		noItemLayout = (ViewGroup) findViewById(R.id.noItemLL);
		optionDisplayBackground = findViewById(R.id.optionDisplayBackground);
		if (noItemLayout != null) {
			noItemLayout.setVisibility(View.GONE);
		}

		searchEditText = (EditText) findViewById(R.id.searchEditText);
		cancelSearchButton =  findViewById(R.id.cancelSearchBtn);

		municipalityButtonLayout =  findViewById(R.id.municipalityBtnLL);
		municipalityLabel = (TextView) findViewById(R.id.textDisplayMuniBtnTV);
		if (municipalityButtonLayout != null) {
			municipalityButtonLayout.setVisibility(View.GONE);
		}

		displayButtonLayout =  findViewById(R.id.displayBtnLL);
		displayButtonLayout.setOnClickListener(this);

		sortButton =  findViewById(R.id.sortBtn);
		sortButton.setOnClickListener(this);

		filterLayout = (ViewGroup)findViewById(R.id.filterLL);
		filterLayout.setVisibility(View.GONE);
		AppUtils.setSearchClickListener((ViewGroup)findViewById(R.id.searchEditBtnLL), new AbstractGuideBrowserListActivityClosure2(this));

		topBanner =  findViewById(R.id.TopBanner);
		findViewById(R.id.cancelSearchBtn).setOnClickListener(this);
		searchEditText.setOnTouchListener(new AbstractGuideBrowserListActivityClosure3(this));

		addPoiInListLayout =  findViewById(R.id.searchAddPoiInListLL);
		addPoiInListLayout.setVisibility(View.GONE);
		addPoiInListLayout.setOnClickListener(this);
		findViewById(R.id.searchAddPoiBtn).setOnClickListener(this);
	}

	/**
	 * Does nothing once the activity is finishing; a positive imageId loads a remote image cached
	 * in the current pictures directory, otherwise the default image is shown.
	 */
	protected final void loadImage(ImageView imageView, String name,int imageId) {
		if(!isFinishing()){

		if (imageId > 0) {
			getComponentHelper().displayWithOptions(
					name,
					new StringBuilder("http://cdn.images.example/img/").append(imageId).append("/original/").append(Synchronisation.encodeUrl(name)).toString(),
					imageView, getApplicationContext(), false, com.velbevik.storage.StoragePaths.getInstance(getApplicationContext()).getCurrentPicturesDir(getApplicationContext()), true);
		} else {
			// showImages is true here, so false is passed in its negated position.
			getComponentHelper().displayDefault(name, imageView, getApplicationContext(), false, !showImages, false, true);
		}
		}
	}

	/**
	 * super.onDestroy runs first, then both loaders are destroyed and view and state references
	 * are dropped.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

		overViewLayout = null;
		optionDisplayBackground = null;
		tourContainer = null;
		dateFormat = null;
		sortLabel = null;
		subjectIconLabel = null;
		currentDate = null;
		getSupportLoaderManager().destroyLoader(1);
		getSupportLoaderManager().destroyLoader(0);
		noItemLayout = null;
		if (adapter != null) {
			adapter = null;
		}
		currentLocation = null;
		if (guideList != null) {
			guideList = null;
		}
		addRemoveButton = null;
		subjectKey = null;
		searchEditText = null;
		contentPeriod = null;
		addNewPoiButton = null;
		sortButton = null;
		searchText = null;
		if (selectedCategories != null) {
        	selectedCategories.clear();
        }
		selectedCategories = null;
		municipality = null;
		selectedStartDate = null;
		selectedEndDate = null;
		layoutInflater = null;
		if (filterLayout != null) {
			filterLayout.removeAllViews();
			filterLayout = null;
		}
		topBanner = null;
		displayButtonLayout = null;
		municipalityButtonLayout = null;
		mapButton = null;
		addPoiInListLayout = null;
		if (cachedOpenStates != null) {
			cachedOpenStates.clear();
			cachedOpenStates = null;
		}
		inputMethodManager = null;
		layoutManager = null;
		filterSettings = null;
		municipality = null;
		municipalityLabel = null;
		municipalityButtonLayout = null;
	}

	/**
	 * Every key builder below follows the same shape, prefix, class name, optionally subjectType,
	 * then the session id, joined with underscores, after ensureSession makes sure a session
	 * exists.
	 */
	@Override
	public String getCurrentSubjectKey() {
		SessionUtils.ensureSession(getApplicationContext());
		return new StringBuilder("KY_CURRENT_SUBJECT").append("_").append(getClass().getName()).append("_").append(SessionUtils.getSessionId()).toString();
	}

	/**
	 * Subclasses override this to get more grid columns.
	 */
	protected int getColumnCount() {
		return 1;
    }

	/**
	 * For area or municipality sorting, loader 1 runs and its completion in onCursorLoaded
	 * restarts loader 0; otherwise sections are turned off first and loader 0 restarts directly.
	 */
	protected final void restartLoaders() {
		if ("cityArea.name".equalsIgnoreCase(subjectKey) || "municipality".equalsIgnoreCase(subjectKey)) {
			getSupportLoaderManager().restartLoader(1, null, this);
		} else {
			if(adapter!=null) {
				adapter.setSectionsEnabled(false);
			}
			getSupportLoaderManager().restartLoader(0, null, this);
		}
	}

	/**
	 * Created lazily and dropped in onDestroy, so it is rebuilt on next use.
	 */
	private DateFormat getDateFormat() {
    	if (dateFormat == null) {
    		dateFormat = Utils.getMonthYearFormat(getApplicationContext());
    	}
    	return dateFormat;
     }
    
    /**
     * Returns a preference key, not display text; openPoi stores false under it.
     */
    @Override
    public final String getSubtitle() {
		SessionUtils.ensureSession(getApplicationContext());
		return new StringBuilder("KY_MAP_MODE").append("_").append(getClass().getName()).append("_").append(SessionUtils.getSessionId()).toString();
	}

    public String getSearchOpenKey() {
		SessionUtils.ensureSession(getApplicationContext());
		return new StringBuilder("is_search_open").append("_").append(getClass().getName()).append("_").append(SessionUtils.getSessionId()).toString();
	}

	public String getMessageKey() {
		SessionUtils.ensureSession(getApplicationContext());
		return new StringBuilder("mess").append("_").append(getClass().getName()).append("_").append(SessionUtils.getSessionId()).toString();
	}

	public String getStartDateKey() {
		SessionUtils.ensureSession(getApplicationContext());
		// With subjectType 5 the key reads optComp_new_startdate, the class name, 5 and the
		// session id joined by underscores, so each subject keeps its own dates.
		return new StringBuilder("optComp_new_startdate").append("_").append(getClass().getName()).append("_").append(subjectType).append("_").append(SessionUtils.getSessionId()).toString();
	}

	public String getEndDateKey() {
		SessionUtils.ensureSession(getApplicationContext());
		return new StringBuilder("optComp_new_enddate").append("_").append(getClass().getName()).append("_").append(subjectType).append("_").append(SessionUtils.getSessionId()).toString();
	}

	@Override
	public String getName2() {
		SessionUtils.ensureSession(getApplicationContext());
		return new StringBuilder("optComp_new").append("_").append(getClass().getName()).append("_").append(subjectType).append("_").append(SessionUtils.getSessionId()).toString();
	}

	/**
	 * Returns the preference key for the selected category ids.
	 */
	@Override
	public String getImageUrl() {
		SessionUtils.ensureSession(getApplicationContext());
		return new StringBuilder("current_category_key").append("_").append(getClass().getName()).append("_").append(subjectType).append("_").append(SessionUtils.getSessionId()).toString();
	}


	@Override
	public String getCode() {
		SessionUtils.ensureSession(getApplicationContext());
		return new StringBuilder("current_municipality_key").append("_").append(getClass().getName()).append("_").append(subjectType).append("_").append(SessionUtils.getSessionId()).toString();
	}

	/**
	 * Key for the saved scroll position; it is removed when the subject, categories or date change
	 * so the new list starts at the top.
	 */
	public String getSelectionKey() {
		SessionUtils.ensureSession(getApplicationContext());
		return new StringBuilder("current_selection").append("_").append(getClass().getName()).append("_").append(SessionUtils.getSessionId()).toString();
	}

	@Override
	public String getPoiIdKey() {
		SessionUtils.ensureSession(getApplicationContext());
		return new StringBuilder("id_poi_key_of_br").append("_").append(getClass().getName()).append("_").append(SessionUtils.getSessionId()).toString();
	}

	@Override
	public String getType() {
		SessionUtils.ensureSession(getApplicationContext());
		return new StringBuilder("CURRENT_POSITION_POI").append("_").append(getClass().getName()).append("_").append(SessionUtils.getSessionId()).toString();
	}
    
    @Override
	public final String getLink(){
		SessionUtils.ensureSession(getApplicationContext());
    	return new StringBuilder("KY_HAS_VIEW_PAGER").append("_").append(getClass().getName()).append("_").append(SessionUtils.getSessionId()).toString();
	}

	public boolean isSortable() {
		return true;
	}

	public String getTagKey() {
		SessionUtils.ensureSession(getApplicationContext());
		return new StringBuilder("KY_KEY_TAG").append("_").append(getClass().getName()).append("_").append(SessionUtils.getSessionId()).toString();
	}
    
    /**
     * Hides the tour, overview, filter bar and banner and shows the cancel button; it skips
     * everything once the activity is finishing.
     */
    protected final void showSearch() {
    	if (!isFinishing()) {
    		tourContainer.setVisibility(View.GONE);
    		overViewLayout.setVisibility(View.GONE);
    		filterLayout.setVisibility(View.GONE);
    		cancelSearchButton.setVisibility(View.VISIBLE);
    		topBanner.setVisibility(View.GONE);
    		searchEditText.requestFocusFromTouch();
    		searchEditText.requestFocus();
    		isSearchOpen = true;
    	}
    }

	@Override
	public boolean onSearchRequested() {
     	showSearch();
		return false;
	}

    /**
     * Inflates the promo footer, binds it with PreviousFooterFragment.bindPromo and wraps it as a
     * section header holder.
     */
    protected final RecyclerView.ViewHolder createPreviewFooter() {
		View layout = getInflater().inflate(R.layout.preview_footer_fragment, null);
		PreviousFooterFragment.bindPromo(layout, this);
		return new SectionHeaderHolder(layout);
	}

	/**
	 * Lazily fetched so early callers work; onDestroy resets it to null.
	 */
	public final LayoutInflater getInflater() {
		if (layoutInflater == null) {
			layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		return layoutInflater;
	}

	/**
	 * Only the closed-for-this-period status adds the visit; when appendVisit returns true the
	 * add/remove button is unchecked, and the list reloads either way.
	 */
	@Override
	public void onItemUpdate(final int status, String message) {
		super.onItemUpdate(status, message);
		if (status == R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__) {
			if(getGuideDao().appendVisit(visitDay,selectedPoiId,visitHour,visitMinute, this)){
				// addRemoveButton must be assigned by the time this status arrives.
				addRemoveButton.setChecked(false);
			}
			restartLoaders();
		}
	}

	protected final void onRefresh() {
		restartLoaders();
	}

	@Override
	public final void onSelectionChanged() {
		restartLoaders();
	}
	/**
	 * Ignores a null or empty subject; otherwise it drops the saved scroll position, reloads, and
	 * stores the subject plus both dates when both are present.
	 */
	@Override
	public final void applySubject(String subject, Date startDate, Date endDate) {
		if (!com.velbevik.util.AppUtils.isNullOrEmpty(subject)) {
			appSettings.removePref(getSelectionKey());
			subjectKey = subject;
			selectedStartDate = startDate;
			selectedEndDate = endDate;
			restartLoaders();
			appSettings.setStringPref(getName2(), subjectKey);
			if (startDate != null && endDate != null) {
				appSettings.setLongPref(getStartDateKey(), startDate.getTime());
				appSettings.setLongPref(getEndDateKey(), endDate.getTime());
			}
			if (sortLabel != null) {
				// Event subjects with a start date show the month/year of that date; all others
				// show the subject's label from guideDao.
				if (filterSettings == null || !filterSettings.isEvent() || startDate == null) { 
    				sortLabel.setText(guideDao.getLabel(subjectKey));
    			} else {
    				sortLabel.setText(getDateFormat().format(startDate));
    			}
				sortLabel.requestLayout();
				sortLabel.invalidate();
			}
		}
	}

	/**
	 * Same steps as applySubject, but it accepts any subject and keeps the saved scroll position.
	 */
	public final void setSubjectWithDates(String subject, Date startDate, Date endDate) {
		subjectKey = subject;
		selectedStartDate = startDate;
		selectedEndDate = endDate;
		restartLoaders();
		appSettings.setStringPref(getName2(), subjectKey);
		if (startDate != null && endDate != null) {
			appSettings.setLongPref(getStartDateKey(), startDate.getTime());
			appSettings.setLongPref(getEndDateKey(), endDate.getTime());
		}
		if (sortLabel != null) {
			if (filterSettings == null || !filterSettings.isEvent() || startDate == null) {
				sortLabel.setText(guideDao.getLabel(subjectKey));
			} else {
				sortLabel.setText(getDateFormat().format(startDate));
			}
			sortLabel.requestLayout();
			sortLabel.invalidate();
		}
	}

	@Override
	public final Date getStartDate() {
		return selectedStartDate;
	}

	
	@Override
	public final Date getEndDate() {
		return selectedEndDate;
	}

	@Override
	public final String getSubject() {
		return subjectKey;
	}

	/**
	 * Starts the offline download service with the session id, the free-version flag and the
	 * upgrade code.
	 */
	@Override
	public final void onWirelessSettingsRequested() {
		super.onWirelessSettingsRequested();
		SessionUtils.ensureSession(getApplicationContext());
		com.velbevik.storage.OfflineDataManager.startDownloadService(this,
				SessionUtils.getSessionId(), com.velbevik.util.SessionUtils.isFreeVersion(getApplicationContext()),
				com.velbevik.util.SessionUtils.getUpgradeCode(getApplicationContext()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 89 is the one onClick passes to Navigator.open for the favorites button;
		// favorites load only if that returns OK and the user is now logged in.
		if (requestCode == 89 && resultCode == Activity.RESULT_OK && AccountUtils.isLoggedIn(getApplicationContext())) {
			new FavoritesLoadTask(this).execute(new Void[0]);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A location equal to the current one is ignored; while search is open the new location is
	 * kept but the list is not refreshed and super is not called.
	 */
	@Override
	public final void onLocationReceived(Location from) {
		if (isFinishing()) {
			return;
		}
		boolean firstTime = currentLocation == null;
		if (!GeoUtils.isSameLocation(currentLocation, from)) {
			currentLocation = from;
			if (!isSearchOpen) {
				// Only the first fix under distance sorting reloads data; later fixes just redraw
				// rows so shown distances update.
				if (firstTime && "distance".equalsIgnoreCase(subjectKey)) {
					restartLoaders();
				} else if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				super.onLocationReceived(from);
			}
		}
	}

	/**
	 * Caches opening state per POI id; entries are kept until onDestroy clears the array.
	 */
	private SparseBooleanArray cachedOpenStates = new SparseBooleanArray();

	/**
	 * The first call for an id computes the state from currentDate and stores it; later calls for
	 * that id return the stored value, even when it is false.
	 */
	protected final boolean isOpenAt(final int poiId) {
		boolean isOpen;
		if (cachedOpenStates.indexOfKey(poiId) >= 0) {
			isOpen = cachedOpenStates.get(poiId);
		} else {
			isOpen = GuideUtils.isOpenOn(currentDate, getGuideDao(), poiId);
			cachedOpenStates.put(poiId, isOpen);
		}
		return isOpen;
	}

	/**
	 * Both loader ids share one loader class; the id is passed so it can build the matching query.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int key, Bundle arg1) {

		return new AbstractGuideBrowserListActivityClosure5(this, this, key);
	}

	/**
	 * Casts the raw loader result to a Cursor and forwards it.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onCursorLoaded(loader, (Cursor)data);
	}

	public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
		if (isFinishing()) {
			return;
		}
		// Loader 1's cursor is never swapped into the adapter; its finish only starts the items
		// loader.
		if (loader.getId() == 1) {
			getSupportLoaderManager().restartLoader(0, null, this);
		} else if (loader.getId() == 0) {
			if (data != null && guideList != null) {
				// Sections are enabled only for area or municipality sorting, matching the loader
				// 1 path in restartLoaders.
				adapter.setSectionsEnabled("cityArea.name".equalsIgnoreCase(subjectKey) || "municipality".equalsIgnoreCase(subjectKey));
				adapter.swapCursor(data);
				// The saved position is used once and then removed, and only when the new cursor
				// has rows, so a later reload does not jump again.
				if(appSettings.getIntOrZero(getSelectionKey())>0 && data.getCount()> 0) {
					guideList.scrollToPositionSafely(appSettings.getIntOrZero(getSelectionKey()));
					appSettings.removePref(getSelectionKey());
				} else {
					guideList.updateEmptyView();
				}

				if (!isFinishing()) {
					sortButton.setEnabled(true);
		        	displayButtonLayout.setEnabled(true);
		        	municipalityButtonLayout.setEnabled(true);
				}
				
			        // The add-POI row shows only for an open search with non-empty text, no
			        // results and a subject type other than 900001; searchText must be non-null
			        // here.
			        if (addPoiInListLayout != null && isSearchOpen && subjectType != 900001 && searchText.length() > 0 && adapter.getItemCount() <= 0) {
			        	addPoiInListLayout.setVisibility(View.VISIBLE);
			        } else if (addPoiInListLayout != null) {
			        	addPoiInListLayout.setVisibility(View.GONE);
			        }
			 
				
				if (noItemLayout != null && subjectType == 900001) {
					// In this branch data is non-null, so canShow is true exactly when the cursor
					// has no rows.
					final boolean canShow =data == null || data.getCount() > 0 ? false : true;
					new AbstractGuideBrowserListActivityClosure6(this, canShow).execute(new Void[0]);
				} else if (noItemLayout != null) {
					noItemLayout.setVisibility(View.GONE);
				}
				// On the first load, a search restored as open is shown again; otherwise search is
				// reset without reloading, since data was just loaded.
				if (firstLoad) {
					firstLoad = false;
					if (isSearchOpen) {
						showSearch();
					} else {
						resetSearch(false);
					}
				}
			} else {
				sortButton.setEnabled(true);
		        displayButtonLayout.setEnabled(true);
		        municipalityButtonLayout.setEnabled(true);
				adapter.setSectionsEnabled(false);
				adapter.swapCursor(null);
			}
		}
	}
	/**
	 * Restores the panels the search hid, following showTour and showOverview, and shows the
	 * filter bar only for non-tour subjects.
	 */
	protected final void resetSearch(boolean reloadData) {
		tourContainer.setVisibility(showTour ? View.VISIBLE : View.GONE);
		overViewLayout.setVisibility(showOverview ? View.VISIBLE : View.GONE);
		topBanner.setVisibility(View.VISIBLE);
		if (filterSettings != null && !filterSettings.isTour()) {
			filterLayout.setVisibility(View.VISIBLE);
		}
		cancelSearchButton.setVisibility(View.GONE);
		appSettings.removePref(getSearchOpenKey());
        searchText = "";
        searchEditText.setText("");
        // The keyboard is hidden only when not in offline mode.
        if (!isOfflineMode) {
        	inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }         
        searchEditText.clearFocus();
        // Focus moves to the content root so the cleared search field does not keep it.
        this.findViewById(android.R.id.content).requestFocus();
        if (reloadData) {
        	restartLoaders();
        }  
 		// Set last, after the optional reload has been requested.
 		isSearchOpen = false;
	}


	@Override
	public void onLoaderReset(Loader loader) {
		if (!isFinishing()) {
			adapter.swapCursor(null);
		}
	}

	protected Object getEmptyState() {
		return null;
	}
	
	@Override
	public final ArrayList<Integer> getSelectedCategories() {
		return selectedCategories;
	}

	/**
	 * Stores the list through Utils.joinWithComma, which access$3600 reads back with parseIntList,
	 * or removes the key when the list is empty, then reloads.
	 */
	@Override
	public final void setNoCategorySelection(boolean noCategorySelected) {
		appSettings.removePref(getSelectionKey());
		this.noCategorySelected = noCategorySelected;
		if (selectedCategories.isEmpty()) {
			appSettings.removePref(getImageUrl());
		} else {
			appSettings.setStringPref(getImageUrl(), Utils.joinWithComma(selectedCategories));
		}
		restartLoaders();
	}


	@Override
	public final void setMunicipality(String municipality) {
		appSettings.setStringPref(getCode(), municipality);
		this.municipality = municipality;
		restartLoaders();
		if (municipalityLabel != null) {
			// An empty municipality shows All cities, "_none_" in any case shows Others, and any
			// other value is shown as is.
			municipalityLabel.setText(com.velbevik.util.AppUtils.isNullOrEmpty(municipality) ? getString(R.string.All_cities) : municipality.equalsIgnoreCase("_none_") ? getString(R.string.Others) : municipality);
		}
	}


	@Override
	public final String getMunicipality() {
		return municipality;
	}

	@Override
	public final boolean isNoCategorySelected() {
		return noCategorySelected;
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		try {
		switch (v.getId()) {
		case R.id.cancelSearchBtn:
			resetSearch(true);
			break;
		case R.id.sortBtn:
				SortDialog.showDialog(getSupportFragmentManager(), subjectType);
			
			break;
		case R.id.municipalityBtnLL:
			MunicipalityDialog.showDialog(getSupportFragmentManager(), subjectType);
			break;
		case R.id.displayBtnLL:
			// Subject type 900001 opens the subject picker instead of the category dialog.
			if (subjectType == 900001) {
				SubjectSelectionFragment.newInstance().show(getSupportFragmentManager(), SubjectSelectionFragment.class.toString());
			} else {
				CategoryDialog.showDialog(getSupportFragmentManager(), subjectType);
			}
			break;
		case R.id.cleanITV:
			searchEditText.setText("");
			break;
		case R.id.loadFavoriteBtn:
			if (AccountUtils.isLoggedIn(getApplicationContext())) {
				new FavoritesLoadTask(this).execute(new Void[0]);
			} else {
				// Not logged in: Navigator opens screen 54 with request code 89, and
				// onActivityResult loads favorites once it returns OK.
				Navigator.getInstance();
				Navigator.open(54, this, 89);
			}
	    	break;
		case R.id.upgradeBtn:
			Context ctx = getApplicationContext();
			SessionUtils.ensureSession(ctx);
			startPurchase(com.velbevik.util.SessionUtils.getProductId(ctx), true);
			break;
		// All three ids hand over to the subclass's openPoiEditor.
		case R.id.noResultFoundTV:
		case R.id.searchAddPoiInListLL:
		case R.id.searchAddPoiBtn:
			openPoiEditor();
			break;
		default:
			break;
		}
		} catch (Exception e) {
			com.velbevik.util.AppUtils.logException(e, false);
		}
	}

	abstract void bindView(View view);

	public abstract CursorQuery createFilterData();

	public abstract void openPoiEditor();

	abstract void onPoiAction(int position);

	abstract void bindExtraView(View view);

	abstract SectionedCursorAdapter createAdapter();

	@Override
	public final void onDateSelected(long date, boolean withAlarm) {
		if (!isFinishing()) {			
			// A newly picked date drops the saved scroll position so the reloaded list starts at
			// the top.
			appSettings.removePref(getSelectionKey());
			
			selectedStartDate = new Date(date);
			// End date: the last day of the month, at its last millisecond.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(date);
			// The day is set first so the maxima refer to the chosen month; a pick on the 10th of
			// a 30-day month ends on the 30th at 23:59:59.999 in the default time zone.
			calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
			calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
			calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
			calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));

			selectedEndDate = calendar.getTime();
			restartLoaders();
			if (selectedStartDate != null && selectedEndDate != null) {
				appSettings.setLongPref(getStartDateKey(), selectedStartDate.getTime());
				appSettings.setLongPref(getEndDateKey(), selectedEndDate.getTime());
			}
			if (sortLabel != null) {
				if (filterSettings == null || !filterSettings.isEvent() || selectedStartDate == null) {
					// Without a subject key the label keeps its current text.
					if(!com.velbevik.util.AppUtils.isNullOrEmpty(subjectKey)) {
						sortLabel.setText(guideDao.getLabel(subjectKey));
					}
				} else {
					sortLabel.setText(getDateFormat().format(selectedStartDate));
				}
				sortLabel.requestLayout();
				sortLabel.invalidate();
			}
		}
	}


	/**
	 * Saving writes subject type, search flag and search text; not saving removes those keys plus
	 * the category and municipality keys, so access$3600 and loadPreferences read defaults later.
	 */
	protected void saveState(boolean isSave) {
		if(isSave) {
			appSettings.setIntPref(getCurrentSubjectKey(), subjectType);
			appSettings.setBoolPref(getSearchOpenKey(), isSearchOpen);
			appSettings.setStringPref(getMessageKey(), searchText);
		} else {
			appSettings.removePrefs(getSearchOpenKey(),getMessageKey(),getImageUrl(),getCurrentSubjectKey(),getCode());
		}
	}
	protected final void openPoi(int poiId, int position) {
		// With subject type 900001 and nearby enabled the item is not opened; the saved position
		// is reset and rows redrawn.
		if (subjectType == 900001 && nearbyEnabled) {
			if (savedPosition != -1) {
				savedPosition = -1;
			}
			adapter.notifyDataSetChanged();
		} else {
			if (componentHelper != null) {
				// Stops the image loader before leaving the list.
				componentHelper.stopped = true;
			}
			saveState(true);
			// In ACCOMODATION_GENIUS browser mode the POI id, position and flag keys are not
			// written, but onPoiAction still runs.
			if(AppConfig.getInstance().browserMode!=BrowserMode.ACCOMODATION_GENIUS) {
				appSettings.setBoolPref(getSubtitle(), false);
				appSettings.setIntPref(getPoiIdKey(), poiId);
				appSettings.setIntPref(getType(), position);
                appSettings.setBoolPref(getLink() , true);
			}
            onPoiAction(poiId);
		}
	}
}
