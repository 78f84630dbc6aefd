/*
 * Drives a trip map screen: a map fragment plus a paged gallery of the itinerary's stops for the
 * selected day. checkServices reads and then deletes the stored selection preferences, and
 * setupViews wires the gallery so that paging puts a marker on the map for that stop. Two loader
 * ids run the same background query. Every result replaces the gallery adapter, and REF results
 * also go to the map fragment. Day changes, edits and removals call reloadItinerary, which saves
 * the chosen day and restarts REF. The shared loading flag makes the page listener skip a
 * selection that arrives while a reload is pending.
 */
package com.velbevik.view.map;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.time.MapMode;
import com.velbevik.types.TravelMode;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.storage.TripQuery;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.component.BannerGallery;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.calendar.TripDateFragment;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.velbevik.view.fragment.map.MapCallback;
import com.velbevik.view.fragment.DateSelectionListener;
import com.velbevik.view.CursorLoaderBase;
import com.velbevik.view.poi.GuideHtmlPoiTripActivity;
import com.velbevik.view.trip.PoiVisitedDialog;
import com.velbevik.view.trip.TripActionListener;
import com.velbevik.view.trip.TripActivity;

public abstract class AbstractTripMapActivity<T extends BaseMapFragment> extends AbstractMapViewActivity<T> implements LoaderManager.LoaderCallbacks, DateSelectionListener, MapCallback, TripActionListener {

	/**
	 * Loader id restarted by onMapUpdated; its results only replace the gallery adapter.
	 */
	private static final int CURSOR_LOADER_ID = 0;

	/**
	 * Second loader id, which is 3; reloads use it, and its results go to both the gallery and the
	 * map fragment.
	 */
	private static final int REF = CURSOR_LOADER_ID + 3;

	/**
	 * Adapter behind the gallery; each load result releases the old one and installs a new one.
	 */
	private PoiCursorAdapter adapter;

	/**
	 * getIdAtPosition stores the cursor position here before moving the cursor, so it can put the
	 * cursor back afterwards.
	 */
	private int savedCursorPosition;

	private String[] projection = new String[] { 
			"_id", 
			"ZA_ZRATING", 
			"ZA_ZNAME", 
			"ZA_ZPICTURE", 
			"ZCATEGORY_ZNAME", 
			"ZVISIT_ZDAYNUMBER", 
			"ZVISIT_ZPERIODTYPE", 
			"ZA_ZLATITUDE", 
			"ZA_ZLONGITUDE", 
			"ZVISIT_ZORDERINPERIOD", 
			"ZA_ZIDMTRIP", 
			"ZCITYAREA_ZNAME", 
			"ZA_ZSUBJECT" 
			};

	protected String cityCenterTitle;

	LayoutInflater inflater;

	protected BannerGallery gallery;

	private TripDateFragment dateFragment;

	/**
	 * Active trip, loaded on the loader's background thread the first time it is found null;
	 * reloads and removals read dayToShow, totalDays and id from it.
	 */
	protected ContentPeriod state;

    /**
     * Starts true; reloadItinerary sets it, and load results and the page listener clear it, so
     * one page selection during a reload is ignored.
     */
    boolean loading = true;

	protected boolean mapEnabled;
	
	/**
	 * When true, the next page selection adds the marker without moving the map; the listener
	 * resets it after that one use.
	 */
	protected boolean suppressSelect = false;
	
	boolean tripMode;

	protected PointOfInterest2 selectedVisit;

	/**
	 * Index handed to the travel dialog in onDirections; it starts at -1.
	 */
	int currentPoiIndex = -1;

	/**
	 * The loader passes !firstRun to loadActiveTrip, so the value set in checkServices affects the
	 * first trip load.
	 */
	boolean firstRun;

    protected boolean initialized;
    
    protected int savedId;
    
    /**
     * Poi id restored from preferences in checkServices; reset to -1 whenever a new cursor goes
     * into the gallery.
     */
    protected int position;
    
    /**
     * Seven eighths of the screen width, computed in checkServices.
     */
    int pageWidth;

	// Shows a POI picture, stretched to fill the view.
	final void loadPicture(ImageView view, String picture) {
		// OutOfMemoryError is caught so that a picture too large to load is logged instead of
		// ending the activity.
		try {
			view.setVisibility(View.VISIBLE);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			// isInAppDisabled picks between displaying by type from the "pictures" group and the
			// default display path.
			if(isInAppDisabled()) {
				getComponentHelper().displayWithType(picture, "pictures", view, getApplicationContext());
			} else {
				getComponentHelper().displayDefault(picture, view, getApplicationContext(), false, false, false, true);
			}
		} catch(OutOfMemoryError e) {
			AppUtils.logException(e, false);
		}
	}

    @Override  
	protected void checkServices(Bundle savedInstanceState) {
        // Flags map mode and a closed detail view, then reads the restored selection into fields.
        super.checkServices(savedInstanceState);
        
		if(!isFinishing()) {
			sendScreenView("Itinerary/Map", true);
		}
		
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        appSettings.setBoolPref("IS_MAP_MODE", true);
        appSettings.setBoolPref("KY_IS_DETAIL_VIEW_OPEN", false);

        screenMode = appSettings.rotation;

        // The poi id key defaults to 0 and the zoom key to -1 when absent.
        position = appSettings.getIntOrZero(getPoiIdKey());
        savedId = appSettings.getIntPref(zoomKey(), -1);

    	// Both keys are deleted right after reading, so they are used once; the page listener
    	// writes the poi id key again as the user pages.
    	appSettings.removePrefs(new String[]{
    			getPoiIdKey(), 
    			zoomKey()
        });
    	
    	PreferencesHelper pr = PreferencesHelper.getInstance(getApplicationContext());
		
		int w = appSettings.screenWidth;
		
		mapEnabled = pr.mapEnabled;

		// Integer math, for example w = 800 gives 800 - 100 = 700.
		pageWidth = w - w / 8;

        cityCenterTitle = getString(R.string.City_Center);
        
        firstRun = true;
        
        initialized = true;
	}

	public final String zoomKey() {
		// With getActivityClass returning TripActivity, this key differs from getPoiIdKey only by
		// its zoom prefix.
		return "id_poi_zoom_key_of_br_" + getActivityClass().getName();
	}
	
	@Override
	protected void setupViews() {

        // These lookups rely on the layout having these ids; the date fragment supplies the day
        // number in reloadItinerary.
        dateFragment = (TripDateFragment)getSupportFragmentManager().findFragmentById(R.id.tripDateFragment);

        gallery = (BannerGallery) findViewById(R.id.horzListView1);
        
        BannerGallery.initialize();
        
        gallery.setPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public final void onPageSelected(int selectedPage) {
				
	    	    if(!isFinishing()) {
	    	    	
	    	    	// A selection that arrives while a load is pending only clears the flag and
	    	    	// does not touch the map.
	    	    	if(loading) {
	    	    		
	    	    		loading = false;
	    	    		
	    	    	} else {
	    	    		
	    	    		// The current page view is found by a tag equal to its page index, and its
	    	    		// PoiItem is stored under tag key -111; a missing view or item skips the
	    	    		// update.
	    	    		View v = gallery.findViewWithTag(gallery.getCurrentItem());			
	    	    		
	    	    		if(v != null) {
	    	    			
	    	    			PoiItem item = (PoiItem)v.getTag(-111);

	    	    			if(item != null) {
	    	    				
	    	    		    	double lat = item.latitude;
	    	    		    	double lon = item.longitude;
	    	    		    	
	    	    		    	// Stops without valid coordinates get no marker and do not update
	    	    		    	// the stored poi id.
	    	    		    	if(GeoUtils.isValidCoordinate(lat, lon)) {

	    	    		   		    Location l = new Location("");
	    	    		    	    l.setLatitude(lat);
	    	    		    	    l.setLongitude(lon);

	    	    		    	    // The marker label is the item's position as text, drawn with
	    	    		    	    // the item's color and symbol.
	    	    		    	    mapFragment.showLocation(
	    	    		    	    	l, 
	    	    		    	    	String.valueOf(item.position), 
	    	    		    	    	item.tripId, 
	    	    		    	    	item.color, 
	    	    		    	    	item.symbol, 
	    	    		    	    	true, 
	    	    		    	    	item.annotationId, 
	    	    		    	    	false
	    	    		    	    );

	    	    						 // The map only pans when no load is pending and the
	    	    						 // selection is not suppressed.
	    	    						 if(!loading && !suppressSelect) {
	    	    	    	    		    	 mapFragment.moveToLocation(l);			    	    	    	    	    		 
	    	    	    	    	     }

	    	    	    	    	 suppressSelect = false;
	    	    	    	    	     
	    	    	    	    	     // Saves the annotation id under the poi id key, so
	    	    	    	    	     // checkServices restores it into position on the next
	    	    	    	    	     // start.
	    	    	    	    	     appSettings.setIntPref(getPoiIdKey(), item.annotationId);
	    	    	    	    	    	    
	    	    			    		 loading = false;
	    	    			    		 
	    	    	    		}
	    	    			}
	    	    		}
	    	    	}
	    	    }
			}

			@Override
			public final void onPageScrolled(int page, float offset, int offsetPixels) {}

			@Override
			public final void onPageScrollStateChanged(int scrollState) {}
		});
        
        android.widget.TableLayout.LayoutParams bp = new android.widget.TableLayout.LayoutParams();
        
        bp.width = TableLayout.LayoutParams.MATCH_PARENT;
        bp.height = TableLayout.LayoutParams.MATCH_PARENT;

        // The list button leaves the map through exitEditMode.
        findViewById(R.id.listBtn).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public final void onClick(View v) {
        		exitEditMode();
        	}
        });

        highlightMyTrip();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        
		// Both loaders are destroyed so that no result callback runs against the gallery and
		// adapter that are set to null below.
		getSupportLoaderManager().destroyLoader(CURSOR_LOADER_ID);
		getSupportLoaderManager().destroyLoader(REF);
        
        inflater = null;
        
        if (gallery != null) {
            gallery.setAdapter(null);
            gallery = null;
        }
        
        if (adapter != null) {
            adapter = null;
        }
        
        selectedVisit = null;
        
        Utils.clearArray(projection);
        
        projection = null;

        cityCenterTitle = null;
        state = null;
	}

	@Override
	public Class getActivityClass() {
		// Each session-scoped key below embeds this class name.
		return TripActivity.class;
	}

	@Override
	public String getSubjectKey() {
		String name = getActivityClass().getName();
		// ensureSession runs before getCurrentId, so keys take the form prefix + class name + "_"
		// + session id and stay separate per session.
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_CURRENT_SUBJECT_"+name+"_"+SessionUtils.getCurrentId();
	}

	@Override
	public String getSubtitle() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_MAP_MODE_"+name+"_"+SessionUtils.getCurrentId();
	}

	@Override
	public String getMessKey() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "mess_" + name + "_" + SessionUtils.getCurrentId();
	}
	
	@Override
	public String getExtraKey() {
		return null;
	}

	@Override
	public String getAdditionalKey() {
		return null;
	}
	
	@Override
	public String getName2() {
		return null;
	}

	@Override
	public String getImageUrl() {
		return null;
	}

	@Override
	public String getCode() {
		return null;
	}

	@Override
	public String getSelectionKey() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "current_selection_" + name + "_" + SessionUtils.getCurrentId();
	}

	@Override
	public String getPoiIdKey() {
		// Uses TripActivity's name directly and no session id, so the key is the same across
		// sessions and subclasses.
		return "id_poi_key_of_br_"+TripActivity.class.getName();
	}

	@Override
	public String getType() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "CURRENT_POSITION_POI_" + name + "_" + SessionUtils.getCurrentId();
	}

	@Override
	public String getLink() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_HAS_VIEW_PAGER_"+name+"_"+SessionUtils.getCurrentId();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only RESULT_OK results are handled here; codes 30 and 43 reload and return early without
    	// calling super, and all other paths reach super.
    	if(resultCode == RESULT_OK) {
			switch (requestCode) {
				case 30:
				case 43:
					reloadItinerary();
					return;
				case 645:
		    	case 923:
					// Start coordinates come from the extras, defaulting to -500.0 when an extra
					// is absent, and open the map in routing mode.
					ActivityNavigator.getInstance().openMapAtLocation(
						AppPreferences.getEndPoiId(getApplicationContext()),
		    			new org.mapsforge.a.a.a_2(
		    				data.getDoubleExtra("start_lat", -500.0),
				    		data.getDoubleExtra("start_lon", -500.0)
		    			),
		    			MapMode.ROUTAGE, 
		    			this);
		    		break;
		    	case 249:
		    		// The journal toast shows only when the result carries IS_NEW_ENTRY set to
		    		// true.
		    		if(data != null && data.getBooleanExtra("IS_NEW_ENTRY", false)) {
		    			GuideUtils.showShortToast(this, R.string.Added_to_your_Journal);
		    		}
		    		break;
	    	}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected ImageLoader createComponentHelper() {
		return new ImageLoader(AppUtils.getColor(getApplicationContext(), R.color.white));
	}
	
	protected void exitEditMode() {
		// The edit flag is cleared before the trip screen opens, so that screen starts outside
		// edit mode.
		appSettings.setBoolPref("trip_is_edit_mode", false);
		ActivityNavigator.getInstance().openTrip(this, true);
	}

	protected void highlightMyTrip() {
		((ToolBarFragment)getSupportFragmentManager().findFragmentById(R.id.toolbarFragment)).selectTab(R.id.myTripRL);
	}
	
	@Override
	public void handleBack() {
		try {

		// Deletes every per-screen key so the screen starts fresh when it is opened again.
		appSettings.removePrefs(
    		"KY_IS_DETAIL_VIEW_OPEN", 
    		getPoiIdKey(), 
    		zoomKey(), 
    		getSubjectKey(), 
    		getSelectionKey(), 
    		getType(), 
    		getLink(), 
    		getSubtitle()
		);

		// A null state throws here; the catch below then opens the guide instead.
		if(state.isExpired()) {
			ActivityNavigator.getInstance().openSuggestedItinerary(this);
		} else {
			ActivityNavigator.getInstance().openSuggestedItinerary(this);
		}

		} catch(Exception e) {

			ActivityNavigator.getInstance().openGuide(this);

		}
	}

    @Override
    public final void onItemChanged(int pos) {
    	
		if(mapFragment != null) {
			// Reload only once the map fragment exists, because load results are passed to it.
			reloadItinerary();
			}
    }
    
    @Override
    public final void onDataChanged(int pos){

		if(mapFragment != null) {
			reloadItinerary();
			}
    }
    
    @Override
	public final void onItemAction(int id, String itemId) {
		super.onItemAction(id, itemId);

		// Only the delete-visit confirmation with a non-empty id is handled; Integer.valueOf
		// throws on non-numeric text.
		if(id == R.string.Do_you_want_to_delete_this_visit_from_your_trip__ && !AppUtils.isNullOrEmpty(itemId)) {
			int visitId = Integer.valueOf(itemId);
			int t = state.totalDays;
			int d = state.dayToShow;
			boolean ok = false;
			// For an accommodation period type, the stay is only checked and the selected visit is
			// replaced; if no attraction comes back, the old selection gets poiId -8 first.
			if(getGuideDao().isAccommodationPeriodType(t)) {
				ok = getGuideDao().hasAccommodation(state.id);
				if(ok) {
					PointOfInterest2 poi = getGuideDao().getVisitAttraction(-1, -1, true);
					
					if(poi == null && selectedVisit != null) {
						selectedVisit.poiId = -8;
					}
					selectedVisit = poi;
				}
			} else {
				ok = guideDao.removeFromItinerary(visitId, d, t, true, true, state.id, true, this);

			}
			// On success a toast shows and REF restarts so the gallery and map drop the removed
			// visit.
			if(ok) {
				GuideUtils.showShortToast(this, R.string.Removed_from_your_itinerary);

				Bundle bundle = new Bundle();
	        	bundle.putBoolean("facebook-session", true);

	    		getSupportLoaderManager().restartLoader(REF, bundle, this);
				
			}
		}
    }
    
	protected final int getSelectedDay() {
		// Falls back to day 1 before any trip has loaded.
		return state == null ? 1 : state.dayToShow;
	}

	@Override
	public final void onSelectionChanged(int pos) {
		

		if(mapFragment != null) {
			reloadItinerary();
			}
	}
	
	/**
	 * Gallery position 0 maps to no row and returns -1; position p reads cursor row p - 1, for
	 * example pos 3 gives row 2. The adapter must already exist.
	 */
	public final int getIdAtPosition(int pos) {
		
		int id = -1;
		if(pos != 0) {
		    int poiPos = pos-1;
		    
		    Cursor cursor = adapter.getCursor();

			savedCursorPosition = adapter.getCursor().getPosition();
				
			// The cursor is reset before the absolute move; when poiPos is past the end,
			// moveToPosition fails and id stays -1.
			cursor.moveToPosition(-1);
		    	
		    if(cursor.moveToPosition(poiPos)) {
		        id = cursor.getInt(cursor.getColumnIndex("_id"));
		    }
		    
		    // put the cursor back where it was before the lookup
		    if(savedCursorPosition >= 0 && savedCursorPosition < adapter.getCursor().getCount()) {
		    	adapter.getCursor().moveToPosition(savedCursorPosition);
		    	}
		    
		}
		
		return id;
	}
	
	private void reloadItinerary() {
		
		// Marks a reload as pending, copies the date fragment's day into state, saves it, and
		// restarts REF so any older result is replaced.
		loading = true;
		
		if(state != null) {
			
			state.dayToShow = dateFragment.getSelectedDayNumber();
			
			guideDao.saveSelectedDay(
				state.dayToShow, 
				state.id, 
				state.maxDay);

			}
		
		Bundle bundle = new Bundle();
        bundle.putBoolean("facebook-session", true);
        
		getSupportLoaderManager().restartLoader(REF, bundle, this);
	}
	
	@Override
	public final boolean isAnalyticsEnabled() {
		return false;
	}

	@Override
	public final void onMoreInfo(int visitId, int pos) {
		ActivityNavigator.getInstance().
		 openHtmlPoiActivity(this, GuideHtmlPoiTripActivity.class);
	}

	@Override
	public final void onVisited(final int visitId) {

	    	// Toggles the visited mark on a background thread: it marks an unvisited stop as
	    	// visited and clears the mark on a visited one. Only the first case returns true, and
	    	// only then does the dialog show; any exception yields false.
	    	AsyncTask<Void,Void,Boolean> task = new AsyncTask<Void,Void,Boolean>() {
	    		@Override protected final Boolean doInBackground(Void... params) {
	    			return updateVisit();
	    			}
	    		
	    		private Boolean updateVisit() {
	    			boolean updated = false;
	    			try {
	    				
	    				if(!guideDao.isVisitedOnActiveTrip(visitId)) {
	    					getGuideDao().setAttractionVisited(true, visitId, state.id);
	    					updated = true;
	    					} else {
	    						getGuideDao().setAttractionVisited(false, visitId, state.id);
	    					}

	    			} catch (Exception e) {}
	    			
	    			return updated;
	    		}
	    		
	       		@Override
	    		protected final void onPostExecute(Boolean updated) {
	       		    super.onPostExecute(updated);
	       		    
	           		if(updated) {

	           			ActivityNavigator.getInstance();
	           			PoiVisitedDialog.newInstance(getSupportFragmentManager(), visitId);
	           			}
	    			}
	    		};
	    		task.execute();
	}

	@Override
	public final void onRate(int poiId) {
		ActivityNavigator.getInstance().
		openRateReview(this, poiId, true, false);
	}
	
	@Override
	public final void onDirections(int visitId) {

        // The travel dialog opens only when no premium access is required.
        if(!isPremiumRequired()) {
        	
			ActivityNavigator.getInstance().showTravelDialog(
					visitId, 
					currentPoiIndex, 
					getGuideDao().getPoiAt(currentPoiIndex), 
					this, 
					tripMode, 
					!tripMode, 
					TravelMode.TRIP, 
					getSupportFragmentManager());
			
        	}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
    	
		// Both loader ids get the same loader and the bundle is not read; if no active trip can be
		// loaded, the result is a null cursor.
		return new CursorLoaderBase(this) {
			
			@Override
			public final Object loadInBackground() {
				return queryPois();
			}

			@Override
			public final Cursor queryPois() {
				
				Cursor cursor = null;
				
				if(state == null) {					
					state = getGuideDao().loadActiveTrip
					  (true, true, !firstRun);
					}
		    	
		    	if(state != null) {

		    		TripQuery q = new TripQuery();
		        	
		        	cursor = q.query (
		        		null,
		        		-1, 
		        		null,
		        		null, 
		        		null, 
		        		guideDao, 
		        		null, 
		        		state.dayToShow, 
		        		null, 
		        		-1, 
		        		null
		        	);
		    	}

		        return cursor;
			}
		};
	}
	
	@Override 
	public void onLoadFinished(Loader loader, Object data) {
		// Raw loader types are cast here before going to onLoadResult.
		onLoadResult((Loader<Cursor>)loader, (Cursor)data);
	}
	
	public void onLoadResult(Loader<Cursor> loader, Cursor cursor) {
		if (!isFinishing()) {
			// The ids are checked separately, and CURSOR_LOADER_ID results bypass the map
			// fragment.
			if (loader.getId() == CURSOR_LOADER_ID) {
				setCursorAdapter(cursor);
		    }
			if (loader.getId() == REF) {
				setTripCursor(cursor);
				mapFragment.onCursorChanged(cursor);
			}
		}
	}

	public final void setCursorAdapter(Cursor c) {
		if (adapter != null) {
			// Releases the old cursor before the new adapter takes over; the gallery is hidden
			// when it has no pages.
			adapter.releaseCursor();
			}
	    adapter = new PoiCursorAdapter(this, c);
	    gallery.setAdapter(adapter);

	    loading = false;
        
        gallery.setCurrentItem(0);

        position = -1;

	    gallery.setVisibility(View.VISIBLE);
	    
	    if(gallery.getPageCount() <= 0) {
	    	gallery.setVisibility(View.GONE);
	    }
	}
	
	public final void setTripCursor(Cursor c) {
		
		loading = false;
		
	    if (adapter != null) {
	    	adapter.releaseCursor();
	    }
	    
	    adapter = new PoiCursorAdapter(this, c);
	    gallery.setAdapter(adapter);
	    gallery.setCurrentItem(0);
        
        position = -1;
        
	    gallery.setVisibility(View.VISIBLE);
	    
	    // Hides the gallery for a null or empty cursor, for example a day with no visits.
	    if(c == null || c.getCount() <= 0) {
	        gallery.setVisibility(View.GONE);
	    }
	}

	@Override
	public void onLoaderReset(Loader loader) {
		if (!isFinishing()) {
			// Only the CURSOR_LOADER_ID reset clears the adapter's cursor; a REF reset leaves it
			// in place.
			if (loader.getId() == CURSOR_LOADER_ID) {
				adapter.swapCursor(null);
			}
		}
	}
 
    @Override
    public void onMapUpdated() {

		Bundle bundle = new Bundle();
        bundle.putBoolean("facebook-session", false);
        
    	// Restarts the gallery-only loader, passing false for the session flag, unlike the reload
    	// paths.
    	getSupportLoaderManager().restartLoader(CURSOR_LOADER_ID, bundle, this);

    }

	@Override
	public boolean onAnnotationSelected(int annotationId) {
		// Returns false, so annotation taps are not treated as consumed here.
		return false;
	}
	
}
