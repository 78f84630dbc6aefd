/*
 * Picks the AttractionDao query for an attraction list from the sort key, using the location given
 * at construction. Distance sorting calls queryAttractionsNear with an a_2 built from the location
 * when one is known, and the shared plain helper when it is not. A date key with both dates reads
 * the whole date-range result, tags each attraction with its first open day in the range, sorts
 * the list in memory and returns a MatrixCursor. Other keys, and date keys that lack a date, use
 * the plain helper. Any exception is logged and null is returned.
 */
package com.velbevik.storage;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.comparator.ByDateComparator;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public final class TripDatesCursorQuery implements CursorQuery
{
	private Location location;

	public TripDatesCursorQuery(final Location location)
	{
		this.location = location;
	}

	@Override
	public Cursor query(final ArrayList<Integer> syncIds, final int tripType, final String sortKey, final Date fromDate, final Date toDate, final AttractionDao gd, final String language, final int visitPoi, final Object o, final int remark, final String hotelType)
	{
		Cursor cursor = null;
		try
		{
			if("distance".equalsIgnoreCase(sortKey))
			{
				final boolean isConnectedToNetwork = AppUtils.isNetworkAvailable(gd.context);
				// With no location the network state decides the key: it is kept with a network
				// and replaced by the popularity rank key without one.
				if(location == null && isConnectedToNetwork)
				{
					cursor = simpleQuery(language, syncIds, tripType, sortKey, gd);
				}
				else if(location == null && !isConnectedToNetwork)
				{
					cursor = simpleQuery(language, syncIds, tripType, GuideUtils.getPopularityRankSortKey(), gd);
				}
				else
				{
					// Only this call passes true and an a_2 built from the location, while
					// simpleQuery passes false and null.
					cursor = gd.queryAttractionsNear(language, tripType, sortKey, syncIds, true, new a_2(location));
				}
			}
			else if(("ac_date".equalsIgnoreCase(sortKey) || "trip_dates".equalsIgnoreCase(sortKey))
					&& fromDate != null && toDate != null)
			{
				//LIST OF DATES SORT KEY
				final ArrayList<PointOfInterest2> list = new ArrayList<PointOfInterest2>();
				// Both dates are already known to be non-null from the branch condition.
				if(fromDate != null && toDate != null)
				{
					cursor = gd.queryNearbyAttractions(language, tripType, sortKey, syncIds, fromDate, toDate, location);
					final Calendar dayCal = Calendar.getInstance();
					// This value bounds the day loop: with 3.0 it tests fromDate and the two
					// following days, and with zero or less it tests no day, so lastVisited keeps
					// the value the constructor gave it.
					final double nPlannedFutureDays = Utils.daysBetweenSigned(fromDate.getTime(), toDate.getTime());
					while(cursor != null && cursor.moveToNext())
					{
						final int poiId = cursor.getInt(cursor.getColumnIndex("_id"));

						String mapLink = null;
						// itemsCount holds a column index, and -1 for an absent column leaves
						// mapLink null and visitCount 0.
						int itemsCount = cursor.getColumnIndex("ZA_ZPICTURE");
						if(itemsCount >= 0)
						{
							mapLink = cursor.getString(itemsCount);
						}

						int visitCount = 0;
						itemsCount = cursor.getColumnIndex("ZA_ZPRICERANGE");
						if(itemsCount >= 0)
						{
							visitCount = cursor.getInt(itemsCount);
						}

						final PointOfInterest2 nearbyPoiItem = new PointOfInterest2(poiId);
						nearbyPoiItem.name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
						nearbyPoiItem.scale = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
						nearbyPoiItem.mapLink = mapLink;
						nearbyPoiItem.visitCount = visitCount;
						nearbyPoiItem.iconName = cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME"));
						// remark is read from ZA_HAS_YELP and is written back under that same
						// column name in the repackaged rows.
						nearbyPoiItem.remark = cursor.getString(cursor.getColumnIndex("ZA_HAS_YELP"));
						nearbyPoiItem.extraInfo = cursor.getString(cursor.getColumnIndex("ZCITYAREA_ZNAME"));
						nearbyPoiItem.subjectId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
						nearbyPoiItem.subjectLabel = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
						nearbyPoiItem.poiCode = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
						nearbyPoiItem.usedInTrip = cursor.getInt(cursor.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
						nearbyPoiItem.active = cursor.getInt(cursor.getColumnIndex("ZA_ZFAVORITE")) == 1;
						nearbyPoiItem.selected = cursor.getInt(cursor.getColumnIndex("ZPOIVISIT_ZVISITED")) == 1;
						nearbyPoiItem.priority = cursor.getInt(cursor.getColumnIndex("ZPOIVISIT_ZTRIP"));
						nearbyPoiItem.published = cursor.getInt(cursor.getColumnIndex("ZSHOW_PICTURE")) == 1;
						nearbyPoiItem.verified = cursor.getInt(cursor.getColumnIndex("ZA_ZFEATURED")) == 1;
						// score keeps the raw distance value as read, and no conversion or label
						// is built on this path.
						nearbyPoiItem.score = cursor.getDouble(cursor.getColumnIndex("ZA_ZDISTANCE"));

						// The search restarts at fromDate for each attraction and stops at the
						// first day isOpenOn accepts.
						dayCal.setTime(fromDate);
						for(int nDay = 0; nDay < nPlannedFutureDays; nDay++)
						{
							final Date sDate = dayCal.getTime();
							if(nearbyPoiItem.isOpenOn(sDate, gd))
							{
								nearbyPoiItem.lastVisited = sDate;
								break;
							}

							dayCal.add(Calendar.DATE, 1);
						}

						list.add(nearbyPoiItem);
					}


					//Sort by date
					Collections.sort(list, new ByDateComparator());

					// The source cursor is closed once it has been fully read, before the sorted
					// rows are repackaged.
					if(cursor != null)
					{
						cursor.close();
						cursor = null;
					}

					//Repackages the sorted list as a cursor Object
					final MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "ZA_ZNAME", "ZA_ZRATING", "ZA_ZPICTURE", "ZA_ZPRICERANGE",
							"ZCATEGORY_ZNAME", "ZA_ZDISTANCE", "ZA_ZUSEDINTRIP", "ZIDMTRIP", "ZA_ZIDMTRIP", "ZA_ZFAVORITE",
							"ZPOIVISIT_ZVISITED", "ZPOIVISIT_ZTRIP", "ZCITYAREA_ZNAME", "ZA_ZMUNICIPALITY", "ZA_ZFEATURED", "ZSYMBOL", "ZSHOW_PICTURE", "ZA_HAS_YELP"});

					// Each row must match the 19 columns above in order, with score in the
					// ZA_ZDISTANCE slot and booleans stored as 1 or 0.
					for(final PointOfInterest2 item : list)
					{
						matrixCursor.addRow(new Object[]{item.poiId, item.name, item.scale, item.mapLink, item.visitCount, item.iconName, item.score,
										(item.usedInTrip ? 1 : 0), item.subjectId, item.poiCode, (item.active ? 1 : 0), (item.selected ? 1 : 0),
										item.priority, item.extraInfo, item.district, (item.verified ? 1 : 0), item.subjectLabel, (item.published ? 1 : 0), item.remark}
						);
					}

					// The MatrixCursor is returned in place of the closed source cursor.
					cursor = matrixCursor;
				}
			}
			else
			{
				cursor = simpleQuery(language, syncIds, tripType, sortKey, gd);
			}
		}
		catch(Exception e)
		{
			AppUtils.logException(e, false);
			// A failure anywhere, including during repackaging, discards any partial result.
			cursor = null;
		}

		return cursor;
	}

	/**
	 * Shared fallback that calls the near query with false and no a_2. It is used for distance
	 * sorting without a location and for every key not handled above.
	 */
	private static Cursor simpleQuery(final String language, final ArrayList<Integer> syncIds, final int tripType, final String sortKey, final AttractionDao gd)
	{
		return gd.queryAttractionsNear(language, tripType, sortKey, syncIds, false, null);
	}
}
