/*
 * Schedules flight check-in notifications from stored trips on the IntentService worker thread.
 * startCheck sends an intent with action 0. onHandleIntent opens a TripDao on first use and walks
 * the rows of hasDefaultLanguageArticles. For each departure at least 24 hours away whose
 * hasRating code is not blank, it asks CheckingFlightReceiver to fire 24 hours before departure.
 * The DAO stays open across intents and is closed in onDestroy.
 */
package com.velbevik.dao.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;

import com.velbevik.dao.TripDao;
import com.velbevik.services.CheckingFlightReceiver;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * L'intent check les plans de vols présents dans la base de donnés
 * et se charge de planifier la notification de check-in
 */
@SuppressLint("Registered")
public class FlightCheckingIntentService extends IntentService {

	/**
	 * Start check in background
	 */
	public static void startCheck(Context context){
		Intent queryMail = new Intent(context, FlightCheckingIntentService.class);
		queryMail.putExtra("action", 0);
		context.startService(queryMail);
	}	
	
	

	/**
     * Restituer les secondes restantes jusqu'au départ de ce vol
     */
    public static long getRemainingTime(long flightDate){
        // Epoch milliseconds from Calendar.getTime do not depend on the GMT zone chosen, and
        // onHandleIntent treats the result as seconds.
        long now = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime().getTime();

        return Utils.secondsBetween(now, flightDate);

    }
	/**
	 * Created on first use in onHandleIntent, reused for later intents, then closed and nulled in
	 * onDestroy.
	 */
	protected TripDao database;

	public FlightCheckingIntentService() {
		super("FlightCheckingIntentService");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (database != null)
		{
			database.close();
			database = null;
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try
		{
			// A missing action yields -1 and falls to default, which does nothing; only action 0
			// does work.
			switch (intent.getIntExtra("action", -1))
			{
			case 0:
				Cursor cursor = null;
				try{
					if (database == null)
						database = new TripDao(getApplicationContext());
					cursor = database.hasDefaultLanguageArticles();

					if (cursor != null){
						while(cursor.moveToNext()){
							// Column 7 holds the departure time, which is passed to
							// getRemainingTime and forwarded as the last argument to
							// scheduleFlightCheckin.
							long time = cursor.getLong(7);
							long remaining = getRemainingTime(time);
							// at least 24 hours before departure
							if (remaining >= 0 && remaining / 60 / 60 >= 24){
								// Converts to the elapsedRealtime clock in milliseconds. With
								// 90000 seconds left, (90000 - 86400) * 1000 = 3600000 ms, so the
								// check-in fires an hour from now, exactly 24 hours before
								// departure.
								long checkinTime = SystemClock.elapsedRealtime() + ((remaining - 24 * 60 * 60) * 1000);
								
								// The integer in column 6 selects the confirmation code; a blank
								// code means nothing is scheduled for this row.
								String code =  database.hasRating(cursor.getInt(6));
								
								//if cofirmation can be retrieved
								if (!AppUtils.isBlank(code)){
									
									CheckingFlightReceiver.scheduleFlightCheckin(
											getApplicationContext(), 
											cursor.getString(2),
											cursor.getString(1),
											cursor.getString(0),
											cursor.getInt(3), 
											checkinTime,
											code,
											time
										);
								}
							}							
						}
					}
				}catch(Exception e){

				}finally{
					// Closes the cursor whether the loop finished normally or left through an
					// exception.
					if (cursor != null)
						cursor.close();
				}

				break;
			default:
				break;
			}
		}		
		catch (Exception e)
		{
			AppUtils.logException(e, false);
		}

	}
}
