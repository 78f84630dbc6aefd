/*
 * Shows a trip as a pager of day pages under a date bar that is added as a child fragment, and
 * turns clicks, menu choices and item actions into session updates and screen launches.
 * onCreateView wires the views, adds the date bar and starts TripActivityFragmentClosure2, so the
 * other methods assume it has run. buildCursor builds each day's rows by merging the session's
 * periods with that day's visits into one MatrixCursor. The three selectPage methods move the
 * pager and then write the date bar's chosen day into tripState and the session. Item actions
 * change the session and then call refreshPages so the pages show the change.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.time.BrowserMode;
import com.velbevik.time.MapMode;
import com.velbevik.types.TravelMode;
import com.velbevik.storage.GuideLauncher;
import com.velbevik.storage.TripQuery;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.ActionCallback;
import com.velbevik.view.ItemSelectListener;
import com.velbevik.view.PageInfo;
import com.velbevik.view.component.calendar.TripDateFragment;
import com.velbevik.view.fragment.DateSelectionListener;
import com.velbevik.view.poi.GuideHtmlPoiTripActivity;
import com.velbevik.view.trip.TripActionListener;
import com.velbevik.view.trip.PoiVisitedDialog;

import java.util.ArrayList;

/**
 * Middle layer responsible for
 * 1. button handling in the layout
 * 2. date banner
 */

public class TripActivityFragment extends BaseFragment implements View.OnClickListener, ItemSelectListener,
        DateSelectionListener, ItemActionListener, TripActionListener {
	
	/**
	 * Position handed to the travel dialog in onDirections; at -1 the flag selectedPosition > 0
	 * passed there is false.
	 */
	int selectedPosition = -1;

	/**
	 * These four names sit inside columns below, so the cursor schema and these fields hold the
	 * same strings; onDestroy nulls all of them.
	 */
	String visitOrderColumn = "ZVISIT_ORDER_IN_VIEW";
	String startingPointColumn = "ZATTRACTION_IS_STARTING_POINT";
	String separatorViewColumn = "ZATTRACTION_IS_SEPARATOR_VIEW";
	String hasPoiItemColumn = "HAS_POI_ITEM"; 
	
	/**
	 * Schema of the cursor built by buildCursor, 23 columns. Every addRow there passes 23 values
	 * in this exact order, and MatrixCursor rejects a row whose length differs, so a column added
	 * here needs a value in each of those rows.
	 */
	private String [] columns = new String [] {"_id", "ZA_ZRATING", 
		"ZA_ZNAME", "ZA_ZPICTURE", "ZCATEGORY_ZNAME", "ZVISIT_ZDAYNUMBER", 
        "ZVISIT_ZPERIODTYPE", visitOrderColumn, "ZA_ZLATITUDE", 
        "ZA_ZLONGITUDE", "ZVISIT_ZORDERINPERIOD", "ZA_ZIDMTRIP", 
        startingPointColumn, separatorViewColumn, hasPoiItemColumn , "ZCITYAREA_ZNAME", 
        "ZIDMTRIP", "ZSYMBOL", "ZPOIVISIT_ZVISITED",
        "ZA_ZMUNICIPALITY", "ZVISIT_ZSTART_TIME", "ZA_ZPICTURE_IDMTRIP", "ZA_HAS_YELP" };
	
	View orderReorderView, setPeriodView, geniusView;
	
	ViewPager viewPager;
	/**
	 * Current trip: its id, maxDay, totalDays, isTemplate and the day on show. saveTripState and
	 * onItemSelected check it for null; onDestroy clears it.
	 */
	ContentPeriod tripState;
	LayoutInflater layoutInflater;
	TripPagerAdapter adapter;
	
	private ViewGroup dateBannerLayout, topBannerLayout;
	private TripDateFragment tripDateFragment;	
	
	boolean viewCreated;
	/**
	 * Passed unchanged to the travel dialog in onDirections.
	 */
	boolean routingEnabled = false;

    // builds the "Day n" labels, one per day of the trip
    static ArrayList access$4200(TripActivityFragment fragment) {
        ArrayList list = new ArrayList<>();
        // The count is a double and the loop runs while i < dayCount, so 3 gives labels for 1, 2
        // and 3, 2.5 also gives three labels, and 0 gives an empty list.
        double dayCount = fragment.getSession().getTripDayCount();
        for (int i = 0; i < dayCount; i++) {
            list.add(fragment.getString(R.string.Day_decimalValue_, Integer.valueOf(i + 1)));
        }
        return list;
    }
	
    @Override
    public final void selectPage(int index) {
        // Does nothing once the fragment is inactive. The pager move is skipped while there is no
        // view, but the state is still saved.
        if (this.isInactive()) return;
        if (this.viewPager != null) {
            this.viewPager.setCurrentItem(index);
        }
        // saveTripState reads the day from the date bar, not from index, so the stored day is
        // whatever the date bar has selected.
        saveTripState();
    }

    @Override
    public final void selectPageFromDate(int index) {
        // Same steps as selectPage, for a page chosen on the date bar.
        if (this.isInactive()) return;
        if (this.viewPager != null) {
            this.viewPager.setCurrentItem(index);
        }
        saveTripState();
    }

	@Override
	public final void selectPageFromMap(int index) {
        // Same steps as selectPage, for a page chosen on the map.
        if (this.isInactive()) return;
		if (this.viewPager != null){
		    this.viewPager.setCurrentItem(index);
		}
		saveTripState();
	}
	
	private void saveTripState(){
	    if (!isInactive() && this.tripState != null) {
            // Copies the date bar's selected day into tripState first, so the session update below
            // and later queries such as onMoreInfo use the same day.
            this.tripState.dayToShow = this.getDateFragment().getSelectedDayNumber();
            getSession().updateCurrentDay(tripState.dayToShow,
                    tripState.id, tripState.maxDay);
        }
	}
	
	final TripDateFragment getDateFragment(){
	    // Looked up lazily in the child fragment manager and cached; onActivityResult and
	    // onDestroy clear the cache so the next call finds the current child.
	    if (this.tripDateFragment == null) {
            this.tripDateFragment = (TripDateFragment) getChildFragmentManager()
                    .findFragmentById(R.id.tripDateFragment);
        }
        
        return this.tripDateFragment;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data){
	    super.onActivityResult(requestCode, resultCode, data);
        // Request 30 is handled whatever the result code; every other request is handled only on
        // RESULT_OK.
        if (requestCode == 30) {
            // Trip Genius may have given the trip other dates: the date bar and the pages follow them
            this.tripDateFragment = null;
            // commitAllowingStateLoss is used because onActivityResult can run after the activity
            // saved its state, where commit() would throw.
            getChildFragmentManager().beginTransaction().replace(R.id.tripDateFragment, new TripDateFragment()).commitAllowingStateLoss();
            new TripActivityFragmentClosure2(this).execute(new Void[0]);
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 645:
                if (data != null) {
                    // -500 is the fallback when an extra is missing, a value outside the range of
                    // any real latitude or longitude.
                    final double startLat = data.getDoubleExtra("start_lat", -500);
                    final double startLon = data.getDoubleExtra("start_lon", -500);
                    final org.mapsforge.a.a.a_2 startPoint = new org.mapsforge.a.a.a_2(startLat, startLon);
                    // Opens the map in routing mode from the returned start point to the end point
                    // id kept in preferences.
                    ActivityNavigator.getInstance().openMapAtLocation(
                            AppPreferences.getEndPoiId(getActivity().getApplicationContext()),
                            startPoint, MapMode.ROUTAGE, getActivity());
                }
                break;
            }
        }
	}
	
	final void refreshPages() {
        // notifyDataSetChanged can move the pager, so the current page is read first and selected
        // again afterwards.
        if(isInactive()) return;
	    final int page = this.viewPager.getCurrentItem();
	    if(this.adapter != null){
    	    this.adapter.notifyDataSetChanged();
    		this.viewPager.setCurrentItem(page);
	    }
    }
	
	/**
	 * Builds one day's rows in period order. A featured period adds a period row and a user-point
	 * row; any other period adds a header row, only if it has visits and its column 2 is not -1,
	 * then one row per visit. Errors are logged and the rows added so far are returned, so a
	 * failure gives a short cursor, never an exception. The loops also stop early when the
	 * fragment turns inactive.
	 */
	final MatrixCursor buildCursor(int dayNumber) {

        MatrixCursor matrixCursor = new MatrixCursor(columns);
        // Fetched once per day and reused for every featured period; its fields are overwritten
        // for each one before its row is added.
        PointOfInterest2 userPoi = getSession().getVisitAttraction(dayNumber, tripState.id, false);

        // Running order inside the day, shared across periods and increased only by visit rows.
        // Example: two visits in the first period get 1 and 2, a featured period next gives its
        // user row lastIndex 3, and the next visit also gets 3.
        int i = 1;
        Cursor periodCursor = null;
        try {
            periodCursor = getSession().getPeriodsCursor();

            while (periodCursor != null && periodCursor.moveToNext() && !isInactive()) {
                int periodId = periodCursor.getInt(0);

                // periods are stored with a negative id so they never clash with a poi id
                PointOfInterest2 poiTmp = new PointOfInterest2(-periodId);
                poiTmp.bookable = true;
                poiTmp.name = periodCursor.getString(7);
                // The period id goes into the ZVISIT_ZPERIODTYPE column of the period's row, and
                // firstIndex below into the day column.
                poiTmp.sortIndex = periodId;

                poiTmp.firstIndex = dayNumber;

                // Column 1 equal to 1 marks a featured period; its rows come from the user point,
                // not from the visits cursor.
                if (periodCursor.getInt(1) == 1) {
                    poiTmp.featured = true;
                    if (userPoi == null && !tripState.isTemplate) {
                        // With no user point in the session, a placeholder with id -8 is used
                        // unless the trip is a template; for a template userPoi stays null and the
                        // featured period adds no rows at all.
                        userPoi = new PointOfInterest2(-8);
                    }
                    if(userPoi != null){
                        // row 1: the period itself
                        matrixCursor
                                .addRow(new Object[] { poiTmp.poiId, poiTmp.scale,
                                        poiTmp.name, poiTmp.mapLink, poiTmp.iconName,
                                        poiTmp.firstIndex, poiTmp.sortIndex,
                                        poiTmp.lastIndex, poiTmp.getLatitude(),
                                        poiTmp.getLongitude(), poiTmp.orderInPeriod, poiTmp.poiCode,
                                        poiTmp.disabled ? 1 : 0, poiTmp.bookable ? 1 : 0,
                                        poiTmp.featured ? 1 : 0, poiTmp.extraInfo, poiTmp.subjectId,
                                        poiTmp.subjectLabel, 0, "", poiTmp.note, poiTmp.regionId, poiTmp.remark });

                        // row 2: the user point of this period
                        userPoi.bookable = false;
                        // disabled lands in the starting-point column as 1 and bookable in the
                        // separator column as 0, which marks this row apart from the period row
                        // above. The last three values of this row come from the period object,
                        // not from userPoi.
                        userPoi.disabled = true;
                        userPoi.sortIndex = periodId;
                        userPoi.firstIndex = dayNumber;
                        userPoi.lastIndex = i;

                        matrixCursor.addRow(new Object[] { userPoi.poiId, userPoi.scale,
                                userPoi.name, userPoi.mapLink, userPoi.iconName,
                                userPoi.firstIndex, userPoi.sortIndex, userPoi.lastIndex,
                                userPoi.getLatitude(), userPoi.getLongitude(),
                                userPoi.orderInPeriod, userPoi.poiCode, userPoi.disabled ? 1 : 0,
                                userPoi.bookable ? 1 : 0, userPoi.featured ? 1 : 0,
                                userPoi.extraInfo, userPoi.subjectId, userPoi.subjectLabel, 
                                0, userPoi.district, poiTmp.note, poiTmp.regionId, poiTmp.remark});
                    }
                } else {
                    Cursor poiTimeCursor = null;
                    try {
                        poiTimeCursor = getSession().getVisitsCursor(dayNumber, periodId);
                        // featured is set here to whether the period has any visit on this day,
                        // and goes into the HAS_POI_ITEM column of the header row.
                        poiTmp.featured = poiTimeCursor != null && poiTimeCursor.getCount() > 0;

                        // A period with no visits adds no rows at all, and one whose column 2 is
                        // -1 lists its visits without a header row.
                        if (poiTmp.featured && periodCursor.getInt(2) != -1) {
                            // period header row
                            matrixCursor.addRow(new Object[] { poiTmp.poiId, poiTmp.scale,
                                    poiTmp.name, poiTmp.mapLink, poiTmp.iconName,
                                    poiTmp.firstIndex, poiTmp.sortIndex, poiTmp.lastIndex,
                                    poiTmp.getLatitude(), poiTmp.getLongitude(), poiTmp.orderInPeriod,
                                    poiTmp.poiCode, poiTmp.disabled ? 1 : 0, poiTmp.bookable ? 1 : 0,
                                    poiTmp.featured ? 1 : 0, poiTmp.extraInfo, -1, "", 0, "", poiTmp.note, poiTmp.regionId, poiTmp.remark});
                        }

                        // create poi
                        while (!isInactive() && poiTimeCursor != null && poiTimeCursor.moveToNext()) {
                            int id = poiTimeCursor.getInt(poiTimeCursor.getColumnIndex("_id"));
                            float rating = poiTimeCursor.getFloat(poiTimeCursor
                                    .getColumnIndex("ZA_ZRATING"));

                            String name = poiTimeCursor.getString(poiTimeCursor
                                    .getColumnIndex("ZA_ZNAME"));

                            String link = null;
                            // The picture column is the only one looked up as optional: if the
                            // visits cursor lacks it, link stays null.
                            int idxPicture = poiTimeCursor.getColumnIndex("ZA_ZPICTURE");
                            if(idxPicture >= 0){
                                link = poiTimeCursor.getString(idxPicture);
                            }

                            String iconName = poiTimeCursor.getString(poiTimeCursor
                                    .getColumnIndex("ZCATEGORY_ZNAME"));

                            double poiLatitude = poiTimeCursor.getDouble(poiTimeCursor
                                    .getColumnIndex("ZA_ZLATITUDE"));
                            double poiLongitude = poiTimeCursor.getDouble(poiTimeCursor
                                    .getColumnIndex("ZA_ZLONGITUDE"));

                            int orderInPeriod = poiTimeCursor.getInt(poiTimeCursor
                                    .getColumnIndex("ZVISIT_ZORDERINPERIOD"));
                            int mtripItemId = poiTimeCursor.getInt(poiTimeCursor
                                    .getColumnIndex("ZA_ZIDMTRIP"));

                            String district = poiTimeCursor.getString(poiTimeCursor
                                    .getColumnIndex("ZCITYAREA_ZNAME"));

                            int regionId = poiTimeCursor.getInt(poiTimeCursor
                                    .getColumnIndex("ZIDMTRIP"));

                            String symbol = poiTimeCursor.getString(poiTimeCursor
                                    .getColumnIndex("ZSYMBOL"));

                            int visited = poiTimeCursor.getInt(poiTimeCursor
                                    .getColumnIndex("ZPOIVISIT_ZVISITED"));

                            String municipality = poiTimeCursor.getString(poiTimeCursor
                                    .getColumnIndex("ZA_ZMUNICIPALITY"));

                            String startTime = poiTimeCursor.getString(poiTimeCursor
                                    .getColumnIndex("ZVISIT_ZSTART_TIME"));

                            int imageIdmTrip = poiTimeCursor.getInt(poiTimeCursor
                                    .getColumnIndex("ZA_ZPICTURE_IDMTRIP"));

                            String hasYelp = poiTimeCursor.getString(poiTimeCursor
                                    .getColumnIndex("ZA_HAS_YELP"));
                            
                            // i++ stores the order within the day and then advances it. The three
                            // flag columns are 0, so a visit row is never read as a starting
                            // point, separator or header.
                            matrixCursor.addRow(new Object[] { id, rating, name, link,
                                    iconName, dayNumber, periodId, i++, poiLatitude,
                                    poiLongitude, orderInPeriod, mtripItemId, 0, 0, 0,
                                    district, regionId, symbol, visited, municipality,
                                    startTime, imageIdmTrip, hasYelp});

                        }
                    } catch (Exception e) {
                        // A failure in one period is logged and the outer loop goes on with the
                        // next period; the finally block closes that period's cursor either way.
                        AppUtils.logException(e, false);
                    } finally {
                        if (poiTimeCursor != null) {
                            poiTimeCursor.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure here stops the whole build, but the rows already added are kept and
            // returned.
            AppUtils.logException(e, false);
        } finally {
            if (periodCursor != null) {
                periodCursor.close();
            }
        }
        return matrixCursor;
    }
	
	@Override
	public final void onItemSelected(int title, int actionId)
	{
		if (this.isInactive())
		{
			return;
		}
		// title selects the menu group: 1042 sets the current day, 1041 opens a browser for adding
		// items, 1040 handles accommodation; any other title is ignored.
		if(title == 1042){
		    if(tripState != null) {
		        getSession().updateCurrentDay(actionId,
                        tripState.id, tripState.maxDay);
		        ActivityNavigator.getInstance().refreshDialogs(getChildFragmentManager());
		    }
		}else if(title == 1041){
		    FragmentActivity activity = getActivity();
		    boolean fullScreen = true;
		    BrowserMode browserMode;
		    switch(actionId){
		    case 12111111:
		        int fidStart = getSession().getFavoriteListId();
		        // Favorites open only for a positive list id; otherwise nothing happens and the
		        // method returns without opening a browser.
		        if(fidStart > 0){
                    ActivityNavigator.getInstance().openStartFavorites(fidStart, getActivity());
		        }        		
        		return;
		    case 12111112:
		        int fidWaypoint = getSession().getFavoriteListId();
		        if(fidWaypoint > 0){
		            ActivityNavigator.getInstance().openWaypointFavorites(fidWaypoint, getActivity());
        		}        		
        		return;
		    case 12111113:
		        // 12111113 is rewritten to 900001, so it opens the same screen as 900001 in
		        // favorites mode.
		        actionId = 900001;
		        browserMode = BrowserMode.ADD_TO_MY_TRIP_FROM_FAVORITE;
		        break;
		    default:
		        // Example: actionId 900001 gives ADD_TO_MY_TRIP_FROM_FAVORITE, any other value
		        // gives ADD_TO_MY_TRIP.
		        browserMode = actionId == 900001 ? 
		            BrowserMode.ADD_TO_MY_TRIP_FROM_FAVORITE : BrowserMode.ADD_TO_MY_TRIP;
		    }
            GuideLauncher.openActivity(actionId, activity, fullScreen, browserMode);
		}else{
		    if(title == 1040){
    			switch(actionId){
    			case 900000:
    			    // Without a start point the picker opens first; the accommodation browser
    			    // opens only once one exists.
    			    if (!getSession().hasStartPoint()){
    			        ActivityNavigator.getInstance().openStartPointPicker(this);
    			    }else {
    			        GuideLauncher.openActivity(900000, 
    			                getActivity(), true, BrowserMode.ACCOMODATION);
    			    }
        		    break;
    			case 12111113:
    				GuideLauncher.openActivity(900001,
    						getActivity(), false, BrowserMode.ACCOMODATION);
        		    break;
    			case 12111112:
    				EditNameDialog.newInstance(900000)
                            .show(getActivity().getSupportFragmentManager(), "fragment_edit_name3");
    			}
		    }
		}
	}
	
	@Override
    public final void onMoreInfo(int poiId, int periodId) {
        // Saves the pager tab before leaving so the list can come back to the same day.
        saveSelectedTab();
        Cursor c = null;
        int openedPoiIndex = 0;
        try {
            TripQuery query = new TripQuery();
            // Queries the day on show and finds the row whose first column equals poiId; if none
            // matches, the index stays 0.
            c = query.query(null, -1, null, null, null, getSession(), null, tripState.dayToShow, null, -1, null);
            while(c != null && c.moveToNext()){
                if(c.getInt(0) == poiId){
                    openedPoiIndex = c.getPosition();
                    break;
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }finally{
            if(c != null){
                c.close();
            }
        }
        
        // The host activity must implement PageInfo; it supplies the preference keys under which
        // the selection is stored.
        PageInfo pageInfo = (PageInfo) getActivity();
        
        settings.setBoolPref(pageInfo.getLink(), true);
        settings.setBoolPref(pageInfo.getSubtitle(), false);
        settings.setIntPref(pageInfo.getPoiIdKey(), poiId);
        settings.setIntPref(pageInfo.getType(), openedPoiIndex);
        settings.setIntPref(pageInfo.getSubjectKey(), periodId);
        // These values are written before the detail screen is opened.
        settings.setBoolPref("KY_IS_DETAIL_VIEW_OPEN", true);
        
        ActivityNavigator.getInstance().openHtmlPoiActivity(getActivity(),
                GuideHtmlPoiTripActivity.class);
    }
	
    protected final void saveSelectedTab() {
        if (isInactive() || this.viewPager == null) {
            return;
        }
        // Stores the pager's current page; skipped when inactive or when there is no view.
        settings.setIntPref("SELECTED_TAB_INDEX", this.viewPager.getCurrentItem());
    }
	
	@Override
    public final void onVisited(final int id) {
        AsyncTask<Void, Void, Boolean> visitUpdate = new AsyncTask<Void, Void, Boolean>() {
            private Boolean toggleVisitState() {
                try {
                    // Toggles the visited flag in the background; returns true only when the poi
                    // has just been marked visited, and false when unmarked or when the session
                    // call fails.
                    if(!getSession().isVisitedOnActiveTrip(id)) {
                        getSession().setAttractionVisited(true, 
                                id, tripState.id);
                        return true;
                    } else {
                        getSession().setAttractionVisited(false, 
                                id, tripState.id);
                        return false;
                    }
                } catch(Exception e) {
                    AppUtils.logException(e, false);
                }
                return false;
            }
            
            @Override
            protected Boolean doInBackground(final Void[] params) {
                return toggleVisitState();
            }
            
            @Override
            protected void onPostExecute(final Boolean isVisited) {
                super.onPostExecute(isVisited);
                // Runs on the main thread: the visited dialog appears only for a newly visited
                // poi, and the pages are refreshed in every case.
                if(isVisited) {
                    ActivityNavigator.getInstance();
                    PoiVisitedDialog.newInstance(
                            getChildFragmentManager(), id);
                }
                refreshPages();
            }
        };
        visitUpdate.execute();
    }
	
	@Override
	public final void onRate(int poiId)
	{
		ActivityNavigator.openRateReviewForResult(this, poiId);
	}
	
	@Override
    public final void onDirections(int placeType) {
        AbstractMtripActivity activity = (AbstractMtripActivity) getActivity();
        // When the activity shows its upgrade dialog, no travel dialog opens.
        if (activity.showUpgradeDialog()) {
            return;
        }
        // The poi is looked up by selectedPosition, and a position above 0 is passed as the flag
        // that follows routingEnabled.
        ActivityNavigator.showTravelDialog(placeType, selectedPosition,
                getSession().getPoiAt(selectedPosition), getActivity(),
                routingEnabled, selectedPosition > 0, TravelMode.TRIP,
                this.getChildFragmentManager());
    }
	
	@Override
    public final void onItemAction(int title, String value) {
        // Acts only on the delete confirmation with a non-empty value; the value is parsed as the
        // visit id, and a non-numeric value makes Integer.valueOf throw.
        if (title == R.string.Do_you_want_to_delete_this_visit_from_your_trip__
                && !AppUtils.isNullOrEmpty(value)) {
            int toDelete = Integer.valueOf(value);

            // tripState.totalDays is the value passed as the period id here.
            int periodId = tripState.totalDays;
            int day = tripState.dayToShow;

            boolean posUpdated;

            // For an accommodation period nothing is removed in this method; the result is only
            // whether the trip has accommodation. Other periods go through removeFromItinerary
            // with the activity as callback.
            posUpdated = getSession()
                    .isAccommodationPeriodType(periodId) ? getSession().hasAccommodation(
                    tripState.id)
                    : getSession().removeFromItinerary(toDelete, day,
                            periodId, true,
                            true, tripState.id,
                            true, (ActionCallback) getActivity());

            // Pages refresh every time; on success the toast is shown and the pages refresh once
            // more.
            refreshPages();

            if (posUpdated) {
                GuideUtils.showShortToast(getActivity(),
                        R.string.Removed_from_your_itinerary);
                refreshPages();
            }
        }
    }

    @Override
    public final void onItemRemoved(int position) {
    }

    @Override
    public final void onItemUpdate(int type, String data) {
        // Type 38 with non-empty data opens rate and review for the poi id parsed from data.
        if (type == 38
                && !AppUtils.isNullOrEmpty(data)) {
            ActivityNavigator.openRateReviewForResult(this, Integer.valueOf(data));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases loader 0 and drops the views and state this fragment holds.
        getLoaderManager().destroyLoader(0);
        layoutInflater = null;
        if (this.topBannerLayout != null) {
            this.topBannerLayout.removeAllViews();
            this.topBannerLayout = null;
        }
        this.tripDateFragment = null;
        this.tripState = null;
        // The schema is cleared and nulled, so buildCursor must not run after this point.
        com.velbevik.util.Utils.clearArray(this.columns);
        this.columns = null;
        this.visitOrderColumn = null;
        this.startingPointColumn = null;
        this.separatorViewColumn = null;
        this.hasPoiItemColumn = null;
        if (this.dateBannerLayout != null) {
            this.dateBannerLayout.removeAllViews();
            this.dateBannerLayout = null;
        }
        if(this.viewPager != null){
            // Detaching the adapter lets the pager drop its pages before the reference is cleared.
            this.viewPager.setAdapter(null);
        }
        this.viewPager = null;
        this.orderReorderView = null;
        this.adapter = null;
        this.setPeriodView = null;
        this.geniusView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View v = inflater.inflate(R.layout.trip_activity_fragment, container, false);
        
        viewCreated = true;
        // Each new view starts in list mode with the detail view marked closed.
        settings.setBoolPref("IS_MAP_MODE", false);
        settings.setBoolPref("KY_IS_DETAIL_VIEW_OPEN", false);
        
        this.viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        
        this.orderReorderView = v.findViewById(R.id.orderReorderTV);
        this.setPeriodView = v.findViewById(R.id.setPeriodITV);
        this.setPeriodView.setOnClickListener(new TripActivityFragmentClosure3(this));
        this.geniusView = v.findViewById(R.id.genius);
        // The genius button is wired only when enabled in preferences; otherwise it is hidden.
        if(PreferencesHelper.getInstance(getAppContext()).geniusEnabled){
            this.geniusView.setOnClickListener(new TripActivityFragmentClosure4(this));
	    }else{
	        this.geniusView.setVisibility(View.GONE);
	    }
        
        this.viewPager.setPageMargin(10);
        this.viewPager.setPageMarginDrawable(R.drawable.bkg_row_items);
        this.dateBannerLayout = (ViewGroup) v.findViewById(R.id.dateBannerLL2);
        this.topBannerLayout = (ViewGroup) v.findViewById(R.id.topBannerLL);
        this.layoutInflater = (LayoutInflater) this.getActivity().getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        
        // Clears the poi id stored by an earlier onMoreInfo.
        settings.removePref(((PageInfo) getActivity()).getPoiIdKey());
        
        orderReorderView.setOnClickListener(this);
        // the date bar is this fragment's child: it tells this fragment of the days chosen
        if (getChildFragmentManager().findFragmentById(R.id.tripDateFragment) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.tripDateFragment, new TripDateFragment()).commit();
        }
        // Runs each time the view is created, after the child add is queued.
        new TripActivityFragmentClosure2(this).execute(new Void[0]);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Looks up the date bar in the activity's fragment manager, not the child manager, and
            // ignores any failure of the removal.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment fragment1 = fragmentManager.findFragmentById(R.id.tripDateFragment);
            FragmentTransaction trans = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            trans.remove(fragment1);
            trans.commit();
        } catch (Exception e) {
        }
    }
    
    @Override
    public void onClick(View view) {
        // Only the reorder view is handled; its click opens the trip switch screen, and errors are
        // logged.
        if (view == null) return;
        try {
            switch (view.getId()) {
                case R.id.orderReorderTV:
                    ActivityNavigator.getInstance().openTripSwitch(getActivity());
                    break;
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }
}
