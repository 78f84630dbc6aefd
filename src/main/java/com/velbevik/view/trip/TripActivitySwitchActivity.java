/*
 * Shows the current trip period one day per ViewPager page, with weekday and day-of-month labels
 * for the selected day. checkServices builds the screen, and when a swipe settles it stores the
 * chosen day through the guide DAO. The order button takes one of two paths. If the premium flag
 * is off, it gets a location, shows a progress dialog and runs ItineraryOrderTask, which closes
 * the dialog (dismissRunnable closes it on failure). If the flag is on, it opens
 * SwitchOrderDialog. buildCursor turns visit and detail queries into MatrixCursor rows in
 * columnNames order. Dialog callbacks rebuild pages through refreshPager.
 */
package com.velbevik.view.trip;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.location.LastLocationCache;
import com.velbevik.location.LocationCallback;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.PageInfo;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.map.TripMapActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TripActivitySwitchActivity extends AbstractMtripActivity implements PageInfo, SwitchPoiListener {

	// Layout items
	private ViewPager viewPager;
	private TextView dateText;
	private TextView dayNumberText;
	/**
	 * Both formats are created in checkServices and stay null if creation throws, in which case
	 * updateDateLabels does nothing.
	 */
	private SimpleDateFormat weekdayFormat = null;
	private SimpleDateFormat dayOfMonthFormat = null;
	LayoutInflater inflater;

	// When set, pictures are not loaded
	boolean hidePictures;

	/**
	 * Filled from LastLocationCache when the order button is pressed and read by
	 * ItineraryOrderTask on its background thread.
	 */
	public Location currentLocation;
	
	/**
	 * Set by buildCursor each time a page is built, and replaced in onVisitDeleted for
	 * accommodation periods.
	 */
	PointOfInterest2 currentItem;
	
	ContentPeriod trip;
	
	/**
	 * One shared instance serves every location callback that has to close the progress dialog.
	 */
	final Runnable dismissRunnable = new DismissDialogRunnable(this);
		
	@Override
	protected final ImageLoader createComponentHelper() {
		return new ImageLoader(AppUtils.getColor(getApplicationContext(), R.color.white));
	}

	@Override
	public final void handleBack() {
		ActivityNavigator.getInstance().openTrip(this, true);
	}

	@Override
	public final void onItemUpdate(final int callerId, final String callerName) {
		super.onItemUpdate(callerId, callerName);
		// Only these two caller ids rebuild the pager; every other update is handled by the
		// superclass alone.
		if(callerId == 1048 || callerId == 1049) {
			refreshPager();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		inflater = null;

		currentLocation = null;

		currentItem = null;
		
		// The array is cleared before the field is dropped; buildCursor must not run after this
		// point, because it needs columnNames and trip.
		Utils.clearArray(columnNames);
		columnNames = null;
		visitOrderKey = null;
		startingPointKey = null;
		separatorViewKey = null;
		hasPoiItemKey = null;
		
		trip = null;
		
		viewPager = null;
		dateText = null;
		dayNumberText = null;
		
		dayOfMonthFormat = null;
		weekdayFormat = null;
	}

	@Override
	protected final void checkServices(final Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		
		sendScreenView("Itinerary/List", true);
		
		trip = getGuideDao().getCurrentPeriod(false);

		// Returning here skips setContentView, so no view field is assigned and updateDateLabels
		// keeps returning early.
		if (trip == null) {
			// No current trip period
			ActivityNavigator.getInstance().openGuide((Context) this);
			return;
		}
		setContentView(R.layout.trip_activity_switch_activity);
		
		org.mapsforge.b.a.a_2.b().a(true);
		
		findViewById(R.id.mapIcon1).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
         ActivityNavigator.getInstance().openTripMapSwitch(TripActivitySwitchActivity.this);    
			}
		});

		try {
			// "dd" yields a two-digit day of month and "EEE" a short weekday name, both in the
			// app's chosen locale.
			dayOfMonthFormat = new SimpleDateFormat("dd", AppPreferences.getLocale(getApplicationContext()));
			weekdayFormat = new SimpleDateFormat("EEE", AppPreferences.getLocale(getApplicationContext()));
		} catch (Exception e) {
		}
		// Find the views that are needed in code
		dateText = (TextView) findViewById(R.id.dateTV);
		dayNumberText = (TextView) findViewById(R.id.dayNumberTV);

		// Set up the swiping view pager
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// ViewPager takes the margin in pixels; the drawable fills the gap between pages.
		viewPager.setPageMargin(10);
		viewPager.setPageMarginDrawable(R.drawable.bkg_row_items);
		
		// Runs before any page is selected, so the pager starts on page 0 until setCurrentItem at
		// the end of this method.
		refreshPager();
		
		// Update the date labels for the selected day
		updateDateLabels();

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			int lastPosition = -1;
			int currentPage = 0;
			boolean scrolledForward;
			
			@Override
			public final void onPageScrolled(final int arg0, final float arg1, final int arg2) {
				if(lastPosition==arg0 || lastPosition==-1) {
					lastPosition = -1;
				} else {
					lastPosition = arg0;
				}
				
				if(arg0>lastPosition) {
					scrolledForward = true;
          
        }           
				else if(arg0<lastPosition) {
					scrolledForward = false;
        }  
			}

			@Override
			public final void onPageSelected(final int arg0) {
				// Only remembers the page; the day is saved when scrolling stops, not on every
				// selection.
				currentPage = arg0;		
			}

			@Override
			public final void onPageScrollStateChanged(final int arg0) {
				// If state is being scrolled return
				boolean isBeingScrolled = arg0 != 0;
				if (isBeingScrolled) {
					return;
				}
				// Pages are 0-based and days 1-based, so page 2 becomes day 3 and is written with
				// the trip id and maxDay. The write also happens when a scroll settles back on the
				// same page.
				trip.dayToShow = currentPage + 1;
				getGuideDao().updateCurrentDay(trip.dayToShow, trip.id, trip.maxDay);
				
				updateDateLabels();
			}
		});
		
		// Kept in a package-visible field and cleared in onDestroy.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// 'Order' and 'Reorder' buttons
		findViewById(R.id.orderReorderLL).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				if(!PreferencesHelper.getInstance(getApplicationContext()).premium) {					
					// The cached last location is used only when none is held yet; a held location
					// is reused on later presses.
					if(currentLocation == null) {
						currentLocation = LastLocationCache.getInstance().getLastLocation();
					}
          
					// A fresh location is requested when none is known or isLocationValid rejects
					// it; onSearching then shows the same wait dialog as the direct path.
					if(currentLocation == null || !isLocationValid(currentLocation, guideDao, false)) {
						getLocationTracker().requestLocation(TripActivitySwitchActivity.this, new LocationCallback(){
							@Override
							public final void onSearching() {
								ActivityNavigator.getInstance().showInfoDialog(getSupportFragmentManager(), getString(R.string.Cancel), getString(R.string.Please_wait_while_we_re_order_your_trip_itinerary),
								    R.string.Please_wait_while_we_re_order_your_trip_itinerary);
							}
							@Override
							public final void onLocation(      Location location) {
				        try{
	                // A valid fix starts the task, which closes the dialog itself; a null fix goes
	                // through checkLocation first; any other invalid fix only closes the dialog.
	                if(isLocationValid(location, guideDao, true)) {
	                  new ItineraryOrderTask(TripActivitySwitchActivity.this).execute();
	                }else if(location == null){
	                  checkLocation(location);
	                  // Posting dismissRunnable keeps the dismissal on the UI thread and skips it
	                  // once the activity is finishing.
	                  runOnUiThread(dismissRunnable);
	                }else{
	                  runOnUiThread(dismissRunnable);
	                }
				          
				        }catch(Exception e){
				          // Errors are ignored
				        }
							}
              
							@Override
							public final void onError() {
							  runOnUiThread(dismissRunnable);
							}
						});
					} else {
						
						// The location is already usable, so the dialog is shown and the task
						// starts at once.
						ActivityNavigator act = ActivityNavigator.getInstance();
						act.showInfoDialog(getSupportFragmentManager(), getString(R.string.Cancel), getString(R.string.Please_wait_while_we_re_order_your_trip_itinerary), R.string.Please_wait_while_we_re_order_your_trip_itinerary);
						new ItineraryOrderTask(TripActivitySwitchActivity.this).execute();
					}
				} else {
					ActivityNavigator.getInstance();
					// The premium flag skips location handling and opens the order dialog.
					SwitchOrderDialog.showOrderDialog(getSupportFragmentManager());
				}
			}
		});			
		
		// 'Switch day' button
		findViewById(R.id.switchDayLL).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
			  ActivityNavigator.getInstance();
				SwitchDayDialog.showSwitchDay(getSupportFragmentManager());
			}
		});
		
		// Converts the stored 1-based day to a page index, for example day 3 to page 2.
		viewPager.setCurrentItem(trip.dayToShow - 1);   
		
	}
	
	private void refreshPager() {
	  // setAdapter resets the pager's position, so the page is read first and restored afterwards;
	  // a new adapter rebuilds every day page.
	  int selectedPage = viewPager.getCurrentItem();
    viewPager.setAdapter(new DayPagerAdapter(TripActivitySwitchActivity.this, getSupportFragmentManager()));
    viewPager.setCurrentItem(selectedPage);
	}
	
	final void updateDateLabels() {
		// If any of the labels are null, return 
		if(dayOfMonthFormat == null || weekdayFormat == null || dateText == null || dayNumberText == null || trip == null) { 
			return; 
		}
		
		Date date = trip.getDateOfDay();
		
		// With no date for the day, the labels keep their previous text.
		if(date != null) {
			dateText.setText(weekdayFormat.format(date));
			dayNumberText.setText(dayOfMonthFormat.format(date));
		}
	}

	  @Override
    public final String getCurrentSubjectKey() {
      SessionUtils.ensureSession(getApplicationContext());
      return "KY_CURRENT_SUBJECT_" + this.getClass().getName() + "_" + SessionUtils.getSessionId();
    }
    
    @Override
    public final String getSubtitle() {
      SessionUtils.ensureSession(getApplicationContext());
      // Uses TripMapActivity's class name rather than this activity's, unlike the sibling keys.
      return "KY_MAP_MODE_" + TripMapActivity.class.getName() + "_" + SessionUtils.getSessionId();
    }
    
    @Override
    public final String getName2() {
      return null;
    }
    
    @Override
    public final String getPoiIdKey() {
      SessionUtils.ensureSession(getApplicationContext());
      return "id_poi_key_of_br_" + this.getClass().getName() + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final String getCode() {
      return null;
    }

    @Override
    public final String getType() {
      SessionUtils.ensureSession(getApplicationContext());
      return "CURRENT_POSITION_POI_" + this.getClass().getName() + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final String getLink() {
      SessionUtils.ensureSession(getApplicationContext());
      return "KY_HAS_VIEW_PAGER_" + this.getClass().getName() + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final String getImageUrl() {
      return null;
    }

	/**
	 * These must be declared above columnNames, because instance initializers run in text order
	 * and the array would otherwise take nulls.
	 */
	String visitOrderKey = "ZVISIT_ORDER_IN_VIEW";
	String startingPointKey = "ZATTRACTION_IS_STARTING_POINT";
	String separatorViewKey = "ZATTRACTION_IS_SEPARATOR_VIEW";
	String hasPoiItemKey = "HAS_POI_ITEM";

	/**
	 * Twenty columns; every addRow in buildCursor passes twenty values in this exact order, so
	 * adding a column means changing all four row builders.
	 */
	private String[] columnNames = new String[] { "_id", "ZA_ZRATING", "ZA_ZNAME", "ZA_ZPICTURE", "ZCATEGORY_ZNAME", "ZVISIT_ZDAYNUMBER", "ZVISIT_ZPERIODTYPE", this.visitOrderKey,
			"ZA_ZLATITUDE", "ZA_ZLONGITUDE", "ZVISIT_ZORDERINPERIOD", "ZA_ZIDMTRIP", this.startingPointKey, this.separatorViewKey, this.hasPoiItemKey, "ZCITYAREA_ZNAME", "ZIDMTRIP",
			"ZSYMBOL", "ZPOIVISIT_ZVISITED", "ZA_HAS_YELP" };

	/**
	 * For each visit of the period it adds a header row and then the visit's detail rows. order
	 * counts the detail rows across the whole page, starting at 1. A finishing activity stops the
	 * loop and returns the rows built so far.
	 */
	MatrixCursor buildCursor(int currentPage) {
		MatrixCursor sc = new MatrixCursor(columnNames);
		currentItem = getGuideDao().getVisitAttraction(currentPage, trip.id, true);

		Cursor listCursor = null;
		Cursor detailCursor = null;
		try {
			listCursor = getGuideDao().queryVisits();
			int order = 1;
			while (listCursor != null && listCursor.moveToNext() && !isFinishing()) {
				final int poiId = listCursor.getInt(0);

				// The header row id is the negated visit id, for example visit 12 gives -12;
				// sortIndex keeps the positive 12.
				final PointOfInterest2 mPoi = new PointOfInterest2(-poiId);
				mPoi.bookable = true;
				mPoi.name = listCursor.getString(7);
				mPoi.sortIndex = poiId;

				mPoi.firstIndex = currentPage;
								
				// When column 1 is 1 and a current item exists, the visit row is added as
				// featured, followed by currentItem marked disabled and not bookable. continue
				// skips the detail query and leaves order unchanged. This mutates the shared
				// currentItem field.
				if(listCursor.getInt(1) == 1 && currentItem != null) {
          mPoi.featured = true;
          sc.addRow(new Object[] { mPoi.poiId, mPoi.scale, mPoi.name, mPoi.mapLink, mPoi.iconName, mPoi.firstIndex,//
              mPoi.sortIndex, mPoi.lastIndex, mPoi.getLatitude(), mPoi.getLongitude(), mPoi.priority, mPoi.poiCode,//
              mPoi.disabled ? 1 : 0, mPoi.bookable ? 1 : 0, mPoi.featured ? 1 : 0, mPoi.extraInfo, mPoi.subjectId, mPoi.subjectLabel, 0, mPoi.remark });
          
          currentItem.bookable = false;
          currentItem.disabled = true;
          currentItem.sortIndex = poiId;
          currentItem.firstIndex = currentPage;
          currentItem.lastIndex = order;

          sc.addRow(new Object[] { currentItem.poiId, currentItem.scale, currentItem.name, currentItem.mapLink, currentItem.iconName, currentItem.firstIndex,//
              currentItem.sortIndex, currentItem.lastIndex, currentItem.getLatitude(), currentItem.getLongitude(), currentItem.priority, currentItem.poiCode,//
              currentItem.disabled ? 1 : 0, currentItem.bookable ? 1 : 0, currentItem.featured ? 1 : 0, currentItem.extraInfo, currentItem.subjectId, currentItem.subjectLabel, 0, currentItem.remark });
          
          continue;
        }
				
				// An exception ends only this visit's detail rows; rows already added stay, and
				// the loop moves on to the next visit.
				try { // One of the detail rows might cause an exception
  				detailCursor = getGuideDao().queryPoiDetails(currentPage, poiId);
  
  				// The header is featured only when the visit has detail rows.
  				mPoi.featured = detailCursor != null && detailCursor.getCount() > 0;

  				// Skip empty visits of a finished trip and rows marked -1
  				if((!trip.isTemplate || detailCursor == null || detailCursor.getCount() > 0) && listCursor.getInt(2) != -1){
  					sc.addRow(new Object[] { mPoi.poiId, mPoi.scale, mPoi.name, mPoi.mapLink, mPoi.iconName,//
  							mPoi.firstIndex, mPoi.sortIndex, mPoi.lastIndex,//
  							mPoi.getLatitude(), mPoi.getLongitude(),//
  							mPoi.priority, mPoi.poiCode, mPoi.disabled ? 1 : 0, mPoi.bookable ? 1 : 0, mPoi.featured ? 1 : 0,//
  							mPoi.extraInfo, -1, "", 0, mPoi.remark });
  				}
  					
  				while (!this.isFinishing() && detailCursor != null && detailCursor.moveToNext()) {
  
  					int _poiId = detailCursor.getInt(detailCursor.getColumnIndex("_id"));
  					float rating = detailCursor.getFloat(detailCursor.getColumnIndex("ZA_ZRATING"));
  
  					String name = detailCursor.getString(detailCursor.getColumnIndex("ZA_ZNAME"));
  					int indexOfPicture = detailCursor.getColumnIndex("ZA_ZPICTURE");
  					String imgUrl = null;
  					// The picture column may be absent (getColumnIndex gives -1), so imgUrl stays
  					// null. Other absent columns throw and end the visit.
  					if(indexOfPicture >= 0){
  						imgUrl = detailCursor.getString(indexOfPicture);
  					}
  					String category = detailCursor.getString(detailCursor.getColumnIndex("ZCATEGORY_ZNAME"));
  
  					// Detail rows reuse the day and period columns for the page index and parent
  					// visit id, put order in the visit-order column, and set the three flag
  					// columns to 0.
  					sc.addRow(new Object[] { _poiId, rating, name, imgUrl, category, //
  							currentPage, poiId, order, //
  							detailCursor.getDouble(detailCursor.getColumnIndex("ZA_ZLATITUDE")), //
  							detailCursor.getDouble(detailCursor.getColumnIndex("ZA_ZLONGITUDE")),//
  							detailCursor.getInt(detailCursor.getColumnIndex("ZVISIT_ZORDERINPERIOD")),//
  							detailCursor.getInt(detailCursor.getColumnIndex("ZA_ZIDMTRIP")),//
  							0, 0, 0, detailCursor.getString(detailCursor.getColumnIndex("ZCITYAREA_ZNAME")), //
  							detailCursor.getInt(detailCursor.getColumnIndex("ZIDMTRIP")),//
  							detailCursor.getString(detailCursor.getColumnIndex("ZSYMBOL")),//
  							detailCursor.getInt(detailCursor.getColumnIndex("ZPOIVISIT_ZVISITED")), //
  							detailCursor.getString(detailCursor.getColumnIndex("ZA_HAS_YELP")) });
  					order++;
  				}
        } catch(Exception ex) {
          AppUtils.logException(ex, false);
        } finally {
          if(detailCursor != null) {
            // Each visit's detail cursor is closed before the next query opens another.
            detailCursor.close();
          }	
        }
			}
		} catch (Exception ex) {
			AppUtils.logException(ex, false);
		} finally {
			if (listCursor != null) {
				listCursor.close();
			}	
		}

		// Returned even after logged errors, so a failed query yields fewer rows instead of an
		// exception.
		return sc;
	}	

	void loadPicture(ImageView imageView, String pictureUrl) {
		try {
			// With hidePictures set, the view's visibility and image are left untouched.
			if (!hidePictures) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Uses displayWithType with the "pictures" type once the guide folder is ready,
				// and displayDefault otherwise.
				if (GuideUtils.isGuideFolderReady(getApplicationContext(), true, SessionUtils.getGuideKey(getApplicationContext(), null))) {
					getComponentHelper().displayWithType(pictureUrl, "pictures", imageView, getApplicationContext());
				} else {
					getComponentHelper().displayDefault(pictureUrl, imageView, getApplicationContext(), false, false, false, true);
				}
			}
		} catch (OutOfMemoryError e) {
			AppUtils.logException(e, false);
		}
	}
  
	@Override
	public final void onVisitChanged() {
		refreshPager();
	}
	@Override
	public final void onVisitDeleted() {
			// For accommodation periods, currentItem is fetched again with -1 for both page and
			// trip. If none is found, the old item's poiId is set to -8 before the field becomes
			// null.
			if(getGuideDao().isAccommodationPeriodType(trip.totalDays)){
	
				PointOfInterest2 currentItemAux = getGuideDao().getVisitAttraction(-1, -1, true);
				if(currentItemAux == null && currentItem != null){
					currentItem.poiId = -8;
				}
				currentItem = currentItemAux;
			}
			refreshPager();
      refreshPager();
      
			// Confirms the removal with a short toast after the pages are rebuilt.
			GuideUtils.showShortToast(this, R.string.Removed_from_your_itinerary);  
	}
	
	@Override
	public final void onPeriodChanged() {
		// Labels come first, since the period's date may change without a page being selected.
		updateDateLabels();
		refreshPager();
	}
  
}
