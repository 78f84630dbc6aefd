/*
 * Rebuilds a trip's stored visit order day by day, all inside the constructor. For each day it
 * reads that day's visits from the DAO and removes each one from the itinerary. It then groups
 * them by location in a RouteCluster and appends them back in the cluster's order. The static
 * cancelled flag is reset here and checked between steps, so setting it to true stops the rebuild
 * early.
 */
package com.velbevik.metro;

import android.content.Context;
import android.database.Cursor;

import com.velbevik.time.TimeUtils;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.model.RouteCluster;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Utils;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public final class ItineraryBuilder{
	
	public ItineraryBuilder(Context context, ContentPeriod period, AttractionDao dao, a_2 start){
		ItineraryBuilder.cancelled = false; 
		int startDay = 1;
		Calendar now;
		long today;
		TimeZone gmt = TimeZone.getTimeZone("GMT");
		now = Calendar.getInstance(gmt);
		today = now.getTime().getTime();
		// Days already past are skipped: only when today falls after the period's start day and no
		// later than its end day does the loop begin at a later day than 1.
		if((Utils.compareDays(today,period.getStartMillis())>0) && (Utils.compareDays(today,period.getEndMillis())<=0)){
			startDay = (int)(1.0 + Utils.daysBetween(period.getStartMillis(), today));
		}
		double numberOfDays=period.getDayCount();
		boolean autoOrder = (AppPreferences.readIntPref(context, "U_ORDER_RE_ORDER",1)!=0);
		// With reordering turned off, both bounds become period.id, so the loop runs at most once,
		// for day period.id.
		if(!autoOrder){
			numberOfDays = period.id;
			startDay = period.id;
		}
		
		boolean notStartFullDay = false;
		boolean notEndFullDay = false;
		Calendar today2=Calendar.getInstance(gmt);
		today2.setTimeInMillis(period.getStartMillis());
		// Only the GMT hour is checked: a start after midnight makes day 1 partial, and an end at
		// hour 0 makes the last day partial.
		if(today2.get(Calendar.HOUR_OF_DAY)>0){
			notStartFullDay = true;
		}
		today2.setTimeInMillis(period.getEndMillis());
		if(today2.get(Calendar.HOUR_OF_DAY)==0){
			notEndFullDay = true;
		}
		
		// A stored intensity of 1.0 gives 1000 - 700 = 300, and 1.5 gives 800.
		double doIntensity = AppPreferences.readFloatPref(context, "U_DO_INTENSITY", 1.0F)*1000 - 700;
		int morning = TimeUtils.MORNING.id;
		int night = TimeUtils.AFTERNOON.id;

		Calendar today3=Calendar.getInstance(gmt);
		
		for(int day = startDay ; day <= numberOfDays && !cancelled; day++){
			Cursor cursor = null;
			
			try {
				cursor = dao.queryVisits(day,morning,night);
				// The calendar is reset to the start each pass, so adding day - 1 below never
				// accumulates across days.
				today3.setTimeInMillis(period.getStartDay());
				//Intensity should be one per full day
				if(!cancelled){
					TimeUtils type = TimeUtils.ALL;
					double intensity = doIntensity;
					// Partial days get half intensity, for example 300 becomes 150. If a one-day
					// period is partial at both ends, the day == 1 branch wins and the type is
					// AFTERNOON.
					if((day==1 && notStartFullDay) || (day==period.getDayCount() && notEndFullDay)){
						intensity=doIntensity/2;
						if(day==1){
							type=TimeUtils.AFTERNOON;
						}else{
							type=TimeUtils.MORNING;
						}
					}
					today3.add(Calendar.DATE, day-1);
					RouteCluster route = new RouteCluster(start, day,intensity,today3.getTime(),type);
					if(cursor!=null){
						int dayColumn=cursor.getColumnIndex("ZVISIT_ZDAYNUMBER");
						int typeColumn=cursor.getColumnIndex("ZVISIT_ZPERIODTYPE");
						int attColumn=cursor.getColumnIndex("ZVISIT_ZATTRACTION");
						int latColumn=cursor.getColumnIndex("ZA_ZLATITUDE");
						int longColumn=cursor.getColumnIndex("ZA_ZLONGITUDE");
						int catColumn=cursor.getColumnIndex("ZCATEGORY_ZNAME");
						int durColumn=cursor.getColumnIndex("ZA_ZDURATION");
						while(cursor.moveToNext()){
							int zattraction = cursor.getInt(attColumn);
							PointOfInterest2 poi = new PointOfInterest2(zattraction);
							poi.setLatitude(cursor.getDouble(latColumn));
							poi.setLongitude(cursor.getDouble(longColumn));
							poi.categoryName=cursor.getString(catColumn);
							poi.visitDuration=cursor.getDouble(durColumn);
							poi.sortIndex=cursor.getInt(typeColumn);
							
							route.addItem(poi);
							int zdaynumber = cursor.getInt(dayColumn);
							int zperiodtype = cursor.getInt(typeColumn);
							// Each visit is removed as it is read, so the append loop below
							// re-adds it in the new order.
							dao.removeFromItinerary(zattraction, zdaynumber, zperiodtype, true, false, period.id, false, null);
						}
						// The trip is touched only when the day had at least one visit row.
						if(cursor!=null && cursor.getCount()>0){
							dao.touchTrip();
						}
						if(!cancelled){
						route.cluster();
						route.cluster();
						route.regroup();
						}
						Iterator<Map.Entry<TimeUtils, ArrayList<PointOfInterest2>>> iterator = route.itemsByType.entrySet().iterator();
						while(iterator.hasNext() && !cancelled){
							Map.Entry<TimeUtils, ArrayList<PointOfInterest2>> next = iterator.next();
							Iterator<PointOfInterest2> iterator2 = next.getValue().iterator();
							while(iterator2.hasNext() && !cancelled){
								PointOfInterest2 poi2 = iterator2.next();
								if(!cancelled){
									// Each point is written under the period type it was grouped
									// into, using the route's order.
									dao.appendVisit(poi2.poiId, route.order, next.getKey().id, period.id, null);
								}else{
									break;
								}
							}
						}
						PreferencesHelper.getInstance(context).setCurrentPeriod((ContentPeriod)null);
					}
				}
			} catch (Exception e) {
			}finally{
				if(cursor!=null){cursor.close();}
			}
		}
	}
	
	public static boolean cancelled=false; 
	
}
