/*
 * Shows one trip as a ViewPager of pages, keeps a day picker and the pager on the same day, and
 * turns one day's visits into a MatrixCursor of rows for those pages. onCreate loads the
 * preferences and a color, then onCreateView inflates the layout, wires the click handlers and
 * starts two background tasks. Tab, picker and date callbacks move the pager, then copy the
 * picker's day into tripState and the database. The list, dialog and trip callbacks send the user
 * on through ActivityNavigator or GuideLauncher. Shared state lives in tripState, the settings
 * preferences and the pager.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.time.BrowserMode;
import com.velbevik.time.BrowserMode2;
import com.velbevik.time.MapMode;
import com.velbevik.types.TravelMode;
import com.velbevik.app.AppState;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.TripPointOfInterest;
import com.velbevik.storage.GuideLauncher;
import com.velbevik.storage.TripQuery;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.ItemSelectListener;
import com.velbevik.view.ActionCallback;
import com.velbevik.view.PageInfo;
import com.velbevik.view.component.calendar.TripDateFragment;
import com.velbevik.view.fragment.DateSelectionListener;
import com.velbevik.view.poi.GuideHtmlPoiTripActivity;
import com.velbevik.view.trip.TripActionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Several handlers below return early once isNotAttached() is true, so they don't reach into an
 * activity the fragment has left.
 */
public class TripActivityFragmentTravel extends BaseFragment
		implements View.OnClickListener,
		ItemSelectListener,
		DateSelectionListener, ItemActionListener, TripActionListener {
	
	ViewPager viewPager;
	/**
	 * Holds the trip id, the day shown, maxDay, totalDays and the template flag; buildCursor,
	 * onItemSelected and onItemAction read it without a null check, so it must be set before they
	 * run.
	 */
	ContentPeriod tripState;
	/**
	 * Stays -1 until assigned; onDirections passes selectedIndex > 0 as a flag, so both -1 and 0
	 * give false.
	 */
	int selectedIndex = -1;
	
	private ViewGroup dateBannerLayout;
	View orderReorderView;
	View setPeriodView;
	View geniusView;
	boolean isMapMode;
	String visitOrderColumn = "ZVISIT_ORDER_IN_VIEW";
	String startingPointColumn = "ZATTRACTION_IS_STARTING_POINT";
	String separatorViewColumn = "ZATTRACTION_IS_SEPARATOR_VIEW";
	String hasPoiItemColumn = "HAS_POI_ITEM";
	/**
	 * Built once at construction, so changing the four column-name fields later doesn't change
	 * these columns. Every addRow in buildCursor must give exactly these 30 values in this order;
	 * a shorter or longer array makes MatrixCursor throw.
	 */
	private String[] cursorColumns = new String[] { "_id", "ZA_ZRATING", "ZA_ZNAME", "ZA_ZPICTURE",
            "ZCATEGORY_ZNAME", "ZVISIT_ZDAYNUMBER", "ZVISIT_ZPERIODTYPE", visitOrderColumn,
            "ZA_ZLATITUDE", "ZA_ZLONGITUDE", "ZVISIT_ZORDERINPERIOD", "ZA_ZIDMTRIP", startingPointColumn, separatorViewColumn, hasPoiItemColumn,
            "ZCITYAREA_ZNAME", "ZIDMTRIP", "ZSYMBOL", "ZPOIVISIT_ZVISITED", "ZA_ZMUNICIPALITY",
            "ZVISIT_ZSTART_TIME", "ZTYPE", "ZDESCRIPTION_ZTEXTHTML", "ZVISIT_ZVISIT_DURATION",
            "ZCATEGORY_ZSYMBOL", "ZA_ZIDSHARE", "ZVISIT_ZCOMMENTS", "ZVISIT_ZRESERVATION_CODE",
            "ZVISIT_ZTYPE_OF_ROOM", "ZVISIT_ZTAGS"};
	
	LayoutInflater inflater;
	/**
	 * Passed unchanged to the travel dialog in onDirections.
	 */
	boolean routeFlag = false;
	
	String lightGrayColor;

	/** Builds one "Day n" label for every day of the trip. */
	static ArrayList access$4000(TripActivityFragmentTravel travel) {
		ArrayList list = new ArrayList<>();
		double dayCount = travel.getDb().getTripDayCount();
		for (int i = 0; i < dayCount; i++) {
			list.add(travel.getString(R.string.Day_decimalValue_, Integer.valueOf(i + 1)));
		}
		return list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.trip_activity_fragment, container, false);
		
		// isMapMode is set true while the IS_MAP_MODE preference is written false; the field and
		// the preference are kept separately.
		new PreloadMapTask(this).execute();
		isMapMode = true;
		settings.setBoolPref("IS_MAP_MODE", false);
		// Cleared here and set to true by onMoreInfo just before the detail screen opens.
		settings.setBoolPref("KY_IS_DETAIL_VIEW_OPEN", false);
		
		orderReorderView = view.findViewById(R.id.orderReorderTV);
		
		setPeriodView = view.findViewById(R.id.setPeriodITV);
		
		setPeriodView.setOnClickListener(new TripActivityFragmentTravelClosure4(this));
		
		View genius = view.findViewById(R.id.genius);
		
		// When the flag is off the view is hidden and gets no click handler at all.
		if (!PreferencesHelper.getInstance(getAppContext()).geniusEnabled) {
			genius.setVisibility(View.GONE);
		}
		else {
			genius.setOnClickListener(new TripActivityFragmentTravelClosure5(this));
		}
		
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		
		// Pages are spaced 10 pixels apart, and the gap is filled with the row background
		// drawable.
		viewPager.setPageMargin(10);
		
		viewPager.setPageMarginDrawable(R.drawable.bkg_row_items);
		
		dateBannerLayout = (ViewGroup) view.findViewById(R.id.dateBannerLL2);
		
		topBannerLayout = (ViewGroup) view.findViewById(R.id.topBannerLL);
		
		this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The hosting activity must implement PageInfo, or this cast throws ClassCastException.
		settings.setCurrentId(((PageInfo) getActivity()).getPoiIdKey());
		
		orderReorderView.setOnClickListener(this);
		
		// Started last, after every view field above has been found.
		new TripActivityFragmentTravelClosure3(this).execute();
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Finds the date fragment through the activity's fragment manager, while getDateFragment
		// uses the child manager. Any failure here, such as no fragment found or state already
		// saved, is swallowed so teardown goes on.
		try {
			Fragment tripDateFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.tripDateFragment);
			FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			fragTransaction.remove(tripDateFragment);
			fragTransaction.commit();
		}
		catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Only the reorder view is handled; navigation errors are logged rather than thrown back
		// into the click dispatch.
		if(v == null){
			return;
		}

		try{

			switch (v.getId()) {
			case R.id.orderReorderTV:
				ActivityNavigator.getInstance().openTripSwitch(getActivity());
				break;
			default:
				break;
			}

		}catch(Exception pE){
			AppUtils.logException(pE, false);
		}

		
	}
	
	/**
	 * Cached by getDateFragment and dropped in onDestroy so a new view looks it up again.
	 */
	private TripDateFragment tripDateFragment;

    @Override
    public final void selectTab(int index) {
    	
    	if (isNotAttached()) return;
    	
    	if(viewPager != null){
    		
    		viewPager.setCurrentItem(index);
    	}

        syncTripDate();
    }

    /**
     * Reads the picker's selected day into tripState.dayToShow, then stores it with the trip id
     * and maxDay. Nothing happens while tripState is still null. The date fragment must be present
     * in the child manager, because its result is used without a null check.
     */
    private void syncTripDate() {
        if (isNotAttached()) {
            return;
        }

        if (this.tripState != null) {
            tripState.dayToShow = getDateFragment().getSelectedDayNumber();
            getDb().updateCurrentDay(tripState.dayToShow, tripState.id, tripState.maxDay);
        }
    }
	final TripDateFragment getDateFragment() {
        // A null lookup is not cached, so the next call searches again.
        if (tripDateFragment == null) {
            tripDateFragment = (TripDateFragment) getChildFragmentManager().findFragmentById(R.id.tripDateFragment);
        }
        return tripDateFragment;
    }

	/**
	 * Same steps as selectTab, so a tab change, a picker choice and a date choice all end in one
	 * syncTripDate.
	 */
	@Override
	public final void selectTabFromPicker(int index) {
		if(isNotAttached()){
			return;
		}
		if(viewPager != null){
    		
    		viewPager.setCurrentItem(index);
    	}

        syncTripDate();
	}

	@Override
	public final void selectTabFromDate(int index) {
		if(isNotAttached()){
			return;
		}
		if(viewPager != null){
    		
    		viewPager.setCurrentItem(index);
    	}

        syncTripDate();
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 30 reloads the pages whatever the result code is; request 645 acts only on
		// RESULT_OK with a non-null intent.
		if (requestCode == 30) {
			reloadAdapter();
		}
		else if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				
				case 645 :
					
					if (data != null) {
						// Each coordinate falls back to -500 when its extra is missing.
						org.mapsforge.a.a.a_2 start = new org.mapsforge.a.a.a_2(data.getDoubleExtra("start_lat",
								-500),
								data.getDoubleExtra("start_lon", -500));
						
						// Opens the map in ROUTAGE mode toward the end POI id saved in the
						// preferences, starting from the point built above.
						ActivityNavigator.getInstance().openMapAtLocation(
								AppPreferences.getEndPoiId(getActivity().getApplicationContext()),
								start,
								MapMode.ROUTAGE, getActivity());
					}
					
					break;
				default :
					break;
			}
		}
	}

	/**
	 * Setting a new adapter sends the pager back to page 0, so the current page is saved first and
	 * then restored. For example, on page 3 the new adapter starts on 0 and setCurrentItem(3)
	 * returns to the same day.
	 */
	final void reloadAdapter() {
		if(isNotAttached()){
			return;
		}
		int currentItem = viewPager.getCurrentItem();
		viewPager.setAdapter(new TravelPagerAdapter(this, getChildFragmentManager()));
		viewPager.setCurrentItem(currentItem);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// settings must be assigned here, before onCreateView writes preferences through it.
		settings = AppPreferences.getInstance(getAppContext());

		lightGrayColor = AppUtils.toColorString(AppUtils.getColor(getAppContext(), R.color.light_gray));
	}
	
	/**
	 * Walks every row of queryVisits and adds rows for the given day. Column 0 of the visit row is
	 * the visit id, column 1 the featured flag and column 7 the name. A header row for a visit
	 * gets id -visitId, so visit 5 gives -5 and stays apart from the positive POI ids. Errors
	 * inside a visit are swallowed, and detaching stops the loop, so the cursor returned can hold
	 * only part of the day.
	 */
	final MatrixCursor buildCursor(int dayNumber) {
		MatrixCursor cursor = new MatrixCursor(cursorColumns);
		TripPointOfInterest dayPoi = getDb().getVisit(dayNumber, tripState.id, false);

		// Parses and formats start times with the app locale, as in "09:30 AM".
		SimpleDateFormat timeFormatter = new SimpleDateFormat(
				"hh:mm a", AppPreferences.getLocale(getAppContext()));
		
		Cursor visitCursor = null;
		try {
			visitCursor = getDb().queryVisits();

			// Shared across all visits and never reset, so detail rows are numbered through the
			// whole day. A visit with three POIs gets 1, 2 and 3, and the next visit goes on from
			// 4.
			int visitOrderIndex = 1;
			boolean featured = false;
			int visitId = 0;
			while (visitCursor != null && visitCursor.moveToNext()) {
				if (isNotAttached()) break;
				visitId = visitCursor.getInt(0);
				featured = visitCursor.getInt(1) == 1;
				TripPointOfInterest poiItem = new TripPointOfInterest(-visitId);
				poiItem.bookable = true;

				poiItem.name = visitCursor.getString(7);

				poiItem.sortIndex = visitId;
				poiItem.dayNumber = dayNumber;
				
				if (featured) {
					poiItem.featured = true;
					// A day with no accommodation record gets a placeholder with id -8 unless the
					// trip is a template. Template trips get no accommodation rows at all.
					if (dayPoi == null && !tripState.isTemplate) {
						// placeholder accommodation row
						dayPoi = new TripPointOfInterest(-8);
					}
					
					if (dayPoi != null) {
						// In these rows the period-type column holds the visit id, the separator
						// column holds bookable and the has-item column holds featured.
						cursor.addRow(new Object[] {
								poiItem.id,
								poiItem.rating,
								poiItem.name,
								poiItem.picture,
								poiItem.categoryName,
								poiItem.dayNumber,
								poiItem.sortIndex,
								poiItem.orderInView,
								poiItem.getLatitude(),
								poiItem.getLongitude(),
								poiItem.orderInPeriod,
								poiItem.attractionMtripId,
								poiItem.startingPoint ? 1	: 0,
								poiItem.bookable ? 1 : 0,
								poiItem.featured ? 1 : 0,
								poiItem.cityAreaName,
								poiItem.mtripId,
								poiItem.symbol,
								0,
								"",
								poiItem.startTime,
								"",
								"",
								"",
								"",
								-1,
								"",
								"",
								"",
								"" });
						
						// Reused for every featured visit of the day: the same object gets new
						// sort and order values, then is added again as a starting-point row that
						// can't be booked.
						dayPoi.bookable = false;
						dayPoi.startingPoint = true;
						dayPoi.sortIndex = visitId;
						dayPoi.dayNumber = dayNumber;
						dayPoi.orderInView = visitOrderIndex;
						cursor.addRow(new Object[] {
								dayPoi.id,
								dayPoi.rating,
								dayPoi.name,
								dayPoi.picture,
								dayPoi.categoryName,
								dayPoi.dayNumber,
								dayPoi.sortIndex,
								dayPoi.orderInView,
								dayPoi.getLatitude(),
								dayPoi.getLongitude(),
								dayPoi.orderInPeriod,
								dayPoi.attractionMtripId,
								dayPoi.startingPoint ? 1 : 0,
								dayPoi.bookable ? 1 : 0,
								dayPoi.featured ? 1 : 0,
								dayPoi.cityAreaName,
								dayPoi.mtripId,
								dayPoi.symbol,
								0,
								dayPoi.municipality,
								poiItem.startTime,
								dayPoi.type,
								dayPoi.descriptionHtml,
								"",
								"",
								-1,
								dayPoi.comments,
								dayPoi.reservationCode,
								dayPoi.roomType,
								dayPoi.tags });
					}
				}
				else {
					Cursor cursor2 = null;
					try {
						cursor2 = getDb().queryPoiDetails(dayNumber, visitId);

						// A non-featured visit counts as featured only when the detail query
						// returns rows.
						poiItem.featured = cursor2 != null && cursor2.getCount() > 0;

						// The header row also needs column 2 of the visit row to differ from -1;
						// the detail rows are added either way.
						if (poiItem.featured && visitCursor.getInt(2) != -1) {
							cursor.addRow(new Object[] {
									poiItem.id,
									poiItem.rating,
									poiItem.name,
									poiItem.picture,
									poiItem.categoryName,
									poiItem.dayNumber,
									poiItem.sortIndex,
									poiItem.orderInView,
									poiItem.getLatitude(),
									poiItem.getLongitude(),
									poiItem.orderInPeriod,
									poiItem.attractionMtripId,
									poiItem.startingPoint ? 1	: 0,
									poiItem.bookable ? 1 : 0,
									poiItem.featured ? 1 : 0,
									poiItem.cityAreaName,
									-1,
									"",
									0,
									"",
									poiItem.startTime,
									"",
									poiItem.descriptionHtml,
									"",
									"",
									-1,
									"",
									"",
									"",
									"" });
						}

						while (!isNotAttached() && cursor2 != null && cursor2.moveToNext()) {
							
							int _id = cursor2.getInt(cursor2.getColumnIndex("_id"));
							float rating = cursor2.getFloat(cursor2.getColumnIndex("ZA_ZRATING"));
							
							String name = cursor2.getString(cursor2.getColumnIndex("ZA_ZNAME"));
							String duration = "";
							
							String symbol = "";
							
							String category = null;
							
							
							int imageIndex = cursor2.getColumnIndex("ZA_ZPICTURE");
							String imageURL = imageIndex >= 0 ? cursor2.getString(imageIndex) : null;
							
							category = cursor2.getString(cursor2.getColumnIndex("ZCATEGORY_ZNAME"));
							
							int finalDuration = cursor2.getInt(cursor2.getColumnIndex("ZVISIT_ZVISIT_DURATION"));
							String startTime = cursor2.getString(cursor2.getColumnIndex("ZVISIT_ZSTART_TIME"));
							
							// Adds the visit length to the start time to get an end time. For
							// example, "09:30 AM" plus 90 minutes gives "11:00 AM". The result
							// goes into the duration column, and a parse failure leaves it empty.
							if (finalDuration > 0 && !AppUtils.isNullOrEmpty(startTime)) {
								try {
									Calendar calender = Calendar.getInstance();
									calender.setTime(timeFormatter.parse(startTime));
									calender.add(Calendar.MINUTE, finalDuration);
									duration = timeFormatter.format(calender.getTime());
								}
								catch (Exception e) {}
							}
							
							String comments = null;
							
							comments = cursor2.getString(cursor2.getColumnIndex("ZVISIT_ZCOMMENTS"));
							// Turns line breaks into <br> tags for display as HTML.
							if (!AppUtils.isNullOrEmpty(comments))
								comments = comments.replaceAll("\n", "<br>");
							
							// A null category also passes this test, so its symbol is read as
							// well; only "Not classified", in any letter case, leaves the symbol
							// empty.
							if (!"Not classified".equalsIgnoreCase(category)) {
								symbol = cursor2.getString(cursor2.getColumnIndex("ZCATEGORY_ZSYMBOL"));
							}
							
							// The last column, under ZVISIT_ZTAGS, is filled from getVisitExtra
							// keyed by the visit's ZVISIT_Z_PK value.
							cursor.addRow(new Object[] {
									_id,
									rating,
									name,
									imageURL,
									category,
									dayNumber,
									visitId,
									visitOrderIndex,
									cursor2.getDouble(cursor2
											.getColumnIndex("ZA_ZLATITUDE")),
									cursor2.getDouble(cursor2
											.getColumnIndex("ZA_ZLONGITUDE")),
									cursor2.getInt(cursor2
											.getColumnIndex("ZVISIT_ZORDERINPERIOD")),
									cursor2.getInt(cursor2
											.getColumnIndex("ZA_ZIDMTRIP")),
									0,
									0,
									0,
									cursor2.getString(cursor2
											.getColumnIndex("ZCITYAREA_ZNAME")),
									cursor2.getInt(cursor2
											.getColumnIndex("ZIDMTRIP")),
									cursor2.getString(cursor2
											.getColumnIndex("ZSYMBOL")),
									cursor2.getInt(cursor2
											.getColumnIndex("ZPOIVISIT_ZVISITED")),
									cursor2.getString(cursor2
											.getColumnIndex("ZA_ZMUNICIPALITY")),
									startTime,
									cursor2.getString(cursor2
											.getColumnIndex("ZTYPE")),
									cursor2.getString(cursor2
											.getColumnIndex("ZDESCRIPTION_ZTEXTHTML")),
									duration,
									symbol,
									cursor2.getInt(cursor2
											.getColumnIndex("ZA_ZIDSHARE")),
									comments,
									cursor2.getString(cursor2.getColumnIndex("ZVISIT_ZRESERVATION_CODE")),
									
									cursor2.getString(cursor2.getColumnIndex("ZVISIT_ZTYPE_OF_ROOM")),
									getDb().getVisitExtra(cursor2.getInt(cursor2.getColumnIndex("ZVISIT_Z_PK"))) });

							visitOrderIndex++;
						}
					}
					catch (Exception e) {}
					finally {
						// The detail cursor is closed even when building a row throws.
						if (cursor2 != null) {
							cursor2.close();
						}
					}
				}
			}
		}
		catch (Exception e) {}
		finally {
			if (visitCursor != null) {
				visitCursor.close();
			}
		}
		
		return cursor;
	}
	
	@Override
	public final void onItemSelected(int dialogActionId, int position) {
		
		// Action 1042 takes position as the day to store, then shows the trip dialog.
		if (dialogActionId == 1042) {
			getDb().updateCurrentDay(position, tripState.id, tripState.maxDay);
			
			ActivityNavigator.getInstance().showTripFragmentDialog(getChildFragmentManager());
		}
		
		else if (dialogActionId == 1041) {
			// For action 1041, fixed position values choose a shortcut; any other position is
			// passed on as the guide id, with 900001 selecting the favorites mode.
			switch (position) {
				case 12111113 :
					GuideLauncher.openActivity(
							900001,
							getActivity(),
							true,
							BrowserMode.ADD_TO_MY_TRIP_FROM_FAVORITE);
					break;
				case 12111111 :
					// The value from getSelectedCount is used as the end point id, and the list
					// opens only when it is above 0.
					int endPointId = getDb().getSelectedCount();
					
					if (endPointId > 0) {
						ActivityNavigator.getInstance().openNearAccommodationList(endPointId, getActivity());
					}
					break;
					
				case 12111112 :
					
					endPointId = getDb().getSelectedCount();
					
					if (endPointId > 0) {
						ActivityNavigator.getInstance().openOnMyWayList(endPointId, getActivity());
					}
					break;
					
				default :
					GuideLauncher.openActivity(
							position,
							getActivity(),
							true,
							position == 900001 ? BrowserMode.ADD_TO_MY_TRIP_FROM_FAVORITE : BrowserMode.ADD_TO_MY_TRIP);
					break;
			}
		}
		
		else if (dialogActionId == 1040) {
			switch (position) {
				case 900000 :
					// The private POI form opens when none exists yet; otherwise the accommodation
					// browser opens on 900000.
					if (!getDb().hasPrivatePoi()) {
						ActivityNavigator.getInstance().openAddPrivatePoi(this);
					}
					else {
						GuideLauncher.openActivity(900000, getActivity(), true, BrowserMode.ACCOMODATION);
					}
					break;
				case 12111112 :
					EditNameDialog.newInstance(900000).show(getActivity().getSupportFragmentManager(), "fragment_edit_name3");
					break;
					
				case 12111113 :
					GuideLauncher.openActivity(
							900001,
							getActivity(),
							false,
							BrowserMode.ACCOMODATION);
					break;
				default :
					break;
			}
		}
	}

	@Override
	public final void onMoreInfo(int poiId, int poiTitle) {
		// Saves the current page so it can be restored when the detail screen closes.
		saveSelectedTab();
		Cursor cursor = null;
		int position = 0;
		try {
			TripQuery adapter = new TripQuery();
			// Finds the row index of poiId in the shown day's query. Position stays 0 when the id
			// is absent or the query fails; an id in the third row gives 2.
			cursor = adapter.query(null, -1, null, null, null, getDb(), null, tripState.dayToShow, null, -1, null);
			while (cursor != null && cursor.moveToNext()) {
				int itemId = cursor.getInt(cursor.getColumnIndex("_id"));
				if (itemId == poiId) {
					position = cursor.getPosition();
					break;
				}
			}
		}
		catch (Exception e) {
			AppUtils.logException(e, false);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		PageInfo intentExtra = (PageInfo) getActivity();
		
		// The preference keys come from the activity, so the detail screen reads them under the
		// same names.
		settings.setBoolPref(intentExtra.getLink(), true);
		settings.setBoolPref(intentExtra.getSubtitle(), false);
		settings.setIntPref(intentExtra.getPoiIdKey(), poiId);
		settings.setIntPref(intentExtra.getType(), position);
		settings.setIntPref(intentExtra.getSubjectKey(), poiTitle);
		settings.setBoolPref("KY_IS_DETAIL_VIEW_OPEN", true);
		ActivityNavigator.getInstance();
		// The browser mode must be set before the detail activity starts.
		AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER;
		
		ActivityNavigator.getInstance().openHtmlPoiActivity(getActivity(), GuideHtmlPoiTripActivity.class);
		
	}
	
	protected final void saveSelectedTab() {
		
		if (isNotAttached() || viewPager == null) {
			return;
		}
		
		// Skipped when detached or when the pager is gone, so the stored index keeps its last
		// value.
		settings.setIntPref("SELECTED_TAB_INDEX", viewPager.getCurrentItem());
		
	}

	@Override
	public final void onVisited(int poiId) {
		// The visited flag is toggled through ToggleVisitTask instead of directly here.
		new ToggleVisitTask(this, poiId).execute();
	}
	
	@Override
	public final void onRate(int poiId) {
		ActivityNavigator.getInstance().openRateReviewForResult(this, poiId);
	}
	
	@Override
	public final void onDirections(int position) {
		// The travel dialog opens only when the activity, which must be an AbstractMtripActivity,
		// says premium is not required.
		if (!((AbstractMtripActivity) getActivity()).isPremiumRequired()) {
			ActivityNavigator.getInstance().showTravelDialog(position,
					selectedIndex,
					getDb().getPoiAt(selectedIndex),
					getActivity(),
					routeFlag,
					selectedIndex > 0,
					TravelMode.TRIP,
					getChildFragmentManager());
		}
	}
	
	@Override
	public final void onItemAction(int actionId, String poiId) {
		
		// Only the delete confirmation is handled. poiId must be numeric, or Integer.valueOf
		// throws NumberFormatException.
		if (actionId == R.string.Do_you_want_to_delete_this_visit_from_your_trip__) {
			if (!AppUtils.isNullOrEmpty(poiId)) {
				int poiNumber = Integer.valueOf(poiId);
				int dayNumber = tripState.totalDays;
				int index = tripState.dayToShow;
				
				boolean removed = false;
				
				// In an accommodation period, removed takes the result of hasAccommodation and no
				// removal call is made.
				if (getDb().isAccommodationPeriodType(dayNumber)) {
					removed = getDb().hasAccommodation(tripState.id);
				}
				else {
					removed = getDb().removeFromItinerary(poiNumber, index, dayNumber, true, true, tripState.id,
							true, (ActionCallback) getActivity());
				}
				// The pages reload after any attempt, and reload again with a toast only when
				// removed is true.
				reloadAdapter();
				
				if (removed) {
					GuideUtils.showShortToast(getActivity(), R.string.Removed_from_your_itinerary);
					reloadAdapter();
				}
				
			}
		}
		
	}
	
	@Override
	public final void onItemUpdate(int dialogActionId, String poiId) {
		// Only action 38 is handled, opening the rate and review screen for the parsed id.
		if (dialogActionId == 38) {
			if (AppUtils.isNullOrEmpty(poiId) == false) {
				int poiType = Integer.valueOf(poiId);
				ActivityNavigator.getInstance().openRateReviewForResult(this, poiType);
			}
		}
		
	}

	@Override
	public final void onItemRemoved(int position) {}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Loader 0 is destroyed before the fields are released.
		getLoaderManager().destroyLoader(0);

		inflater = null;

		if(topBannerLayout != null){
			topBannerLayout.removeAllViews();
			topBannerLayout = null;
		}
		tripDateFragment = null;

		tripState = null;

		// After this, cursorColumns is null, so buildCursor can't run on this instance again.
		Utils.clearArray(cursorColumns);
		cursorColumns = null;

		visitOrderColumn = null;
		startingPointColumn = null;
		separatorViewColumn = null;
		hasPoiItemColumn = null;
		if(dateBannerLayout != null){
			dateBannerLayout.removeAllViews();
			dateBannerLayout = null;
		}
		tripState = null;
		viewPager = null;

		orderReorderView = null;
		setPeriodView = null;
		geniusView = null;
		lightGrayColor = null;
	}

	/**
	 * Assigned in onCreateView and emptied in onDestroy, like dateBannerLayout.
	 */
	private ViewGroup topBannerLayout;

}
