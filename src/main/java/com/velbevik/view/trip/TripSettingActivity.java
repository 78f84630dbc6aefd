/*
 * Lets the user rename the current trip plan, change its arrival and departure dates, or wipe the
 * itinerary. checkServices builds the screen, fills the date fragment from the stored plan and
 * starts loader 0, whose background result supplies the name hint and text. The save button
 * validates the dates, writes the name, normalised dates and flags through guideDao, prunes visits
 * and leaves via handleBack. Message 1047 instead runs a background reset.
 */
package com.velbevik.view.trip;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.RouteDao;
import com.velbevik.model.ContentPeriod;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.Utils;
import com.velbevik.view.ActionCallback;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.calendar.TowDateFragment;

import java.util.Calendar;
import java.util.Date;

public class TripSettingActivity extends AbstractMtripActivity 
	implements LoaderCallbacks<String[]> {

	private TowDateFragment 	dateFragment;
	EditText tripNameEdit;

	/**
	 * Applies only a complete two-element result (hint, then title). A null result from a failed
	 * load, or a field already cleared by onDestroy, leaves the view untouched.
	 */
	@Override
	public void onLoadFinished(Loader<String[]> loader, String[] data) {
		if(data != null && data.length == 2 && !isFinishing() && tripNameEdit != null) {
			tripNameEdit.setHint(data[0]);
	        tripNameEdit.setText(data[1]);		
		}
	}

	@Override
	public Loader<String[]> onCreateLoader(int id, Bundle args) {
		return new AsyncTaskLoader<String[]>(this) {

			@Override
			protected void onStartLoading() {
				super.onStartLoading();
				
				// AsyncTaskLoader does not call loadInBackground by itself, so the load is forced
				// every time loading starts.
				forceLoad();
			}
			
			@Override
			public String[] loadInBackground() {
				return buildNames();
			}
			
			// Any exception, for example a null trip plan reaching .title, turns the whole result
			// into null rather than a half-filled array.
			private String[] buildNames() {
		        String[] result = null;
		        
		        try {
		        	
		        	result = new String[2];	 
		        	result[0] = getString(R.string.My_Itinerary___STRING, guideDao.getGuideName(true));
		        	result[1] = getGuideDao().getTripPlan().title;
		        } 
				catch (Exception e) {
					result = null;
				}
		        
		        return result;
			}
		};
	}

	@Override
	public void onLoaderReset(Loader<String[]> loader) {
	}
	
	@Override
	public void onItemUpdate(int messageID, String str) {
		super.onItemUpdate(messageID, str);
		
		// Only message 1047 starts the reset on a background thread; every other ID just reaches
		// the superclass.
		if(messageID == 1047) {
			new AsyncTask<Object, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Object[] params) {
					return resetData();
				}
				
				private Boolean resetData() {
					// Stays false if any step throws, and then onPostExecute neither reports
					// progress nor navigates back.
					Boolean result = false;
					
			        try {
			        	Context context = getApplicationContext();
			        	
			        	// Clears saved map positions and modes for indices 0 and 2, marks
			        	// attractions unused, then deletes all route data and releases the
			        	// database.
			        	AppPreferences.clearMapPosition(0, context);
			    		AppPreferences.clearMapPosition(2, context);
			    		AppPreferences.setMapMode(2, -1, context);
			    		AppPreferences.setMapMode(0, -1, context);
			        	getGuideDao().resetUsedAttractions();	
			            RouteDao guideDB = new RouteDao(context);			            
			            guideDB.deleteAllData();
			            guideDB.releaseDatabase();
			        	result = true;
					} catch (Exception e) {
					}
			        return result;
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					
					sendHandlerMessage(95);
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					
					// Skips the follow-up if the activity was closed while the reset ran.
					if(!isFinishing() && result) {
						notifyProgress(95);
						
						handleBack();
					}
				}
			}.execute();
		}
	}

	@Override
	public void onItemAction(int ActionID, String str) {
		super.onItemAction(ActionID, str);
	}

	@Override
	public void handleBack() {
		// Back goes to the trip view through the navigator instead of the default finish.
		ActivityNavigator.getInstance().openTripByMode(this, true);
	}

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		
		setContentView(R.layout.trip_setting_activity);
		
		tripNameEdit		= (EditText) findViewById(R.id.yourTripNameET);
		
		findViewById(R.id.saveBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(validateDates()) {
					ContentPeriod period = getGuideDao().getTripPlan();
					String name = tripNameEdit.getText().toString();	
					
					// The comparison ignores case, so a name that differs only in letter case is
					// neither stored nor touches the trip.
					if(!name.equalsIgnoreCase(period.title)) {
						period.title = name;
						
						if(guideDao.updateTripName(name, 
								period.id, period.maxDay)) {
							guideDao.touchTrip();						
						}
					}
					
					long start = getStartMillis();
					long end = getEndMillis();
					
					// Both dates are cut to the start of their day and passed through
					// convertTimezone with false before storing, so an arrival picked at 15:30 is
					// stored from 00:00 of that day.
					Calendar cal = Calendar.getInstance();
					cal.setTime(Utils.startOfDay(start));
					
					period.setStartMillis(Utils.convertTimezone(cal.getTimeInMillis(), false));
					
					cal.setTime(Utils.startOfDay(end));
					period.isActive  = true;
					period.isMain = true;
					period.setEndMillis(Utils.convertTimezone(cal.getTimeInMillis(), false));
					period.lastUpdate = System.currentTimeMillis();
					
					guideDao.saveTrip(period, true);						
					
					// A positive accommodation attraction id is added to every day of the saved
					// trip; zero or a negative id adds nothing.
					int accommodationPOI = guideDao.getAccommodationAttractionId();
					
					if(accommodationPOI > 0) {
						guideDao.addToAllDays(accommodationPOI, (ActionCallback) null);
					}
					
					// If daysBetween gives 3 for the saved range, 4 is passed as the day after
					// which visits are deleted.
					guideDao.deleteVisitsAfterDay(
							Utils.daysBetween(period.getStartMillis(), period.getEndMillis()) + 1, 
							period.id);
					
					handleBack();
				}
			}
		});
		
		dateFragment = (TowDateFragment) getSupportFragmentManager().findFragmentById(R.id.dateFragment);
		
		findViewById(R.id.resetTripBtn).setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View view) {
				DeleteItineraryDialog.show(TripSettingActivity.this);
			}
		});
		
		// Without a stored plan the date fragment keeps its own initial dates.
		ContentPeriod period = getGuideDao().getTripPlan();		
		
		if(period != null) {
			dateFragment.showDates(period.getStartDay(), period.getEndDay(),  getApplicationContext());
		}
		
		// Loader 0 fills the name field and is destroyed again in onDestroy.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// With the fields nulled, a loader result that arrives late skips its update.
		dateFragment = null;
		tripNameEdit = null;
		
		getSupportLoaderManager().destroyLoader(0);
	}

	/**
	 * Returns false and shows one message at the first failed check: more than 30 days apart,
	 * departure before arrival, then less than half a day apart. Dates 31 days apart fail the
	 * first check. Equal dates pass the second check, but if daysBetween gives 0 they fail the
	 * third.
	 */
	protected final boolean validateDates(){
		boolean ok = true;
		
		long start = getStartMillis();
		long end = getEndMillis();
		
		long startTmp = dateFragment.getArrivalMillis();
		long endTmp = dateFragment.getDepartureMillis();
		
		final double numDays = Utils.daysBetween(startTmp, endTmp);
		
		if(numDays > 30) {
			// error, message + drop out
			ok = false;
			
			ActivityNavigator.showOkDialog(this, getString(R.string.Your_trip_must_have_at_most_decimalValue__days____Please_set_your_departure_at_most_day_decimalValue__days_after_your_arrival,
				Integer.valueOf(30)));
		} else {
			final Date startDate = new Date(startTmp);
			final Date endDate = new Date(endTmp);
			
			if(endDate.before(startDate)) {
				showInfoMessage(R.string.Your_departure_date_must_be_after_your_arrival_date);
				ok = false;
			}
		}
		
		// validate now
		if(ok) {
			if(Utils.daysBetween(start, end) < 0.5) {
				// error
				ok = false;
				
				ActivityNavigator.showOkDialog(this, getString(
						R.string.Your_trip_starts_and_ends_the_same_day_tow_points__invalid_arrival_and_departure_start_periods));
			}
		}
		
		return ok;
	}

	/**
	 * Both getters read the date fragment directly, so they work only after checkServices assigns
	 * it and before onDestroy clears it.
	 */
	protected final long getStartMillis() {
		return dateFragment.getArrivalMillis();
	}
	
	protected final long getEndMillis(){
		return dateFragment.getDepartureMillis();
	}
}
