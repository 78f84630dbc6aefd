/*
 * Picks the AttractionDao query that feeds an attraction list, mainly from the sort key, and uses
 * the location given at construction when sorting by distance. The two date sort keys are handled
 * here rather than in SQL: the date-range result is read in full, each attraction is tagged with
 * the first day in the range on which it is open, the list is sorted in memory and the rows are
 * repackaged into a MatrixCursor. Any other key goes to a tag, price or plain query. A failure in
 * query is logged and gives null.
 */
package com.velbevik.storage;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Utils;
import com.velbevik.view.comparator.ByDateComparator;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class LocationCursorQuery implements CursorQuery
{
	/**
	 * May be null; null sends distance sorting to the plain queries and is passed unchanged to the
	 * date-range query.
	 */
	private Location location;

	public LocationCursorQuery(final Location location)
	{
		this.location = location;
	}

	@Override
	public Cursor query(final ArrayList<Integer> syncIds, final int tripType, final String sortKey, final Date fromDate, final Date toDate, final AttractionDao gd, final String language, final int visitedPoi, final Object o, final int remark, final String hotelType)
	{
		Cursor cursor = null;

		try
		{
			// Sort keys are compared ignoring case, so "Distance" also takes this branch.
			if("distance".equalsIgnoreCase(sortKey))
			{
				// With no location the network state decides the key: it is kept when a network is
				// available.
				if(location == null && AppUtils.isNetworkAvailable(gd.context))
				{
					cursor = gd.queryAttractions(language, tripType, sortKey, (List<Integer>) syncIds);
				}
				else if(location == null)
				{
					// No location and no network: the distance key is replaced by the popularity
					// rank key.
					cursor = gd.queryAttractions(language, tripType, GuideUtils.getPopularityRankSortKey(), (List<Integer>) syncIds);
				}
				else
				{
					// The filter query is used only when a location is known, and it receives an
					// a_2 built from that location.
					cursor = gd.queryAttractionsByFilter(tripType, sortKey, syncIds, new a_2(location), language);
				}
			}
			else if("ac_date".equalsIgnoreCase(sortKey) || "trip_dates".equalsIgnoreCase(sortKey))
			{
				// "ac_date" and "trip_dates" share the same in-memory date sort, and remark is not
				// checked for them.
				cursor = buildTripDatesCursor(syncIds, tripType, sortKey, fromDate, toDate, gd, language);
			}
			else if(remark > 0)
			{
				// A positive remark is checked only after the distance and date keys, and the sort
				// key is not passed to this query.
				cursor = gd.queryAttractionsByTag(language, tripType, remark);
			}
			else
			{
				// The subject info for the trip type decides whether the query that includes
				// prices is used.
				if(gd.getSubjectInfo(tripType).hasPriceRange())
				{
					cursor = gd.queryAttractionsWithPrice(language, tripType, sortKey, syncIds);
				}
				else
				{
					cursor = gd.queryAttractions(language, tripType, sortKey, (List<Integer>) syncIds);
				}
			}
		}
		catch(Exception e)
		{
			AppUtils.logException(e, false);
		}

		return cursor;
	}

	// Builds a cursor of the attractions sorted by the first date on which they are open
	private Cursor buildTripDatesCursor(final ArrayList<Integer> syncIds, final int tripType, final String sortKey, final Date fromDate, final Date toDate, final AttractionDao gd, final String language)
	{
		// These 20 columns fix the row layout, and each array passed to addRow below must list its
		// values in exactly this order.
		final MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id",
				"ZA_ZNAME", "ZA_ZRATING", "ZA_ZPICTURE", "ZA_ZPRICERANGE", "ZCATEGORY_ZNAME", "ZA_ZDISTANCE",
				"ZA_ZUSEDINTRIP", "ZIDMTRIP", "ZA_ZIDMTRIP", "ZA_ZFAVORITE", "ZPOIVISIT_ZVISITED", "ZPOIVISIT_ZTRIP",
				"ZCITYAREA_ZNAME", "ZA_ZMUNICIPALITY", "ZA_ZFEATURED", "ZSYMBOL", "ZSHOW_PICTURE", "ZTYPE", "ZA_ZPICTURE_IDMTRIP"
		});

		final ArrayList<PointOfInterest2> list = new ArrayList<PointOfInterest2>();

		Cursor cursor = null;
		// If either date is missing nothing is queried, and the empty MatrixCursor is returned.
		if(fromDate != null && toDate != null)
		{
			try
			{
				cursor = gd.queryNearbyAttractions(language, tripType, sortKey, syncIds, fromDate, toDate, location);
				final boolean metricUnits = PreferencesHelper.getInstance(gd.context).metricUnits;
				final Calendar dayCal = Calendar.getInstance();
				// This value bounds the day loop below: with 3.0 the loop tests fromDate and the
				// two days after it, and with zero or less it tests no day.
				final double nPlannedFutureDays = Utils.daysBetweenSigned(fromDate.getTime(), toDate.getTime());
				while(cursor != null && cursor.moveToNext())
				{
					final int poiId = cursor.getInt(cursor.getColumnIndex("_id"));

					String mapLink = null;
					// getColumnIndex returns -1 for an absent column, so a missing picture or
					// price column leaves mapLink null and visitCount 0.
					int priceRangeIndex = cursor.getColumnIndex("ZA_ZPICTURE");
					if(priceRangeIndex >= 0)
					{
						mapLink = cursor.getString(priceRangeIndex);
					}

					int visitCount = 0;
					priceRangeIndex = cursor.getColumnIndex("ZA_ZPRICERANGE");
					if(priceRangeIndex >= 0)
					{
						visitCount = cursor.getInt(priceRangeIndex);
					}

					final PointOfInterest2 nearbyPoiItem = new PointOfInterest2(poiId);
					nearbyPoiItem.name = cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
					nearbyPoiItem.scale = cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING"));
					nearbyPoiItem.mapLink = mapLink;
					nearbyPoiItem.visitCount = visitCount;
					nearbyPoiItem.iconName = cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME"));
					nearbyPoiItem.extraInfo = cursor.getString(cursor.getColumnIndex("ZCITYAREA_ZNAME"));
					nearbyPoiItem.subjectId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
					nearbyPoiItem.subjectLabel = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
					nearbyPoiItem.district = cursor.getString(cursor.getColumnIndex("ZA_ZMUNICIPALITY"));
					nearbyPoiItem.poiCode = cursor.getInt(cursor.getColumnIndex("ZA_ZIDMTRIP"));
					nearbyPoiItem.usedInTrip = cursor.getInt(cursor.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
					nearbyPoiItem.active = cursor.getInt(cursor.getColumnIndex("ZA_ZFAVORITE")) == 1;
					nearbyPoiItem.selected = cursor.getInt(cursor.getColumnIndex("ZPOIVISIT_ZVISITED")) == 1;
					nearbyPoiItem.priority = cursor.getInt(cursor.getColumnIndex("ZPOIVISIT_ZTRIP"));
					nearbyPoiItem.offerType = cursor.getString(cursor.getColumnIndex("ZTYPE"));
					nearbyPoiItem.published = cursor.getInt(cursor.getColumnIndex("ZSHOW_PICTURE")) == 1;
					nearbyPoiItem.regionId = cursor.getInt(cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP"));
					nearbyPoiItem.verified = cursor.getInt(cursor.getColumnIndex("ZA_ZFEATURED")) == 1;

					final int distanceColumnIndex = cursor.getColumnIndex("ZA_ZDISTANCE");
					// If there is no distance column the label is built from -1; otherwise the raw
					// value first goes through GeoUtils.convertDistance.
					final double poiDistance = distanceColumnIndex != -1 ? GeoUtils.convertDistance(cursor.getDouble(distanceColumnIndex)) : -1;
					nearbyPoiItem.updateDistanceLabel(gd.context, poiDistance, metricUnits);

					// The search restarts at fromDate for each attraction, and lastVisited takes
					// the first open day found. If no day matches, it keeps the value the
					// constructor gave it.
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

				// The order comes from ByDateComparator applied after the whole source cursor has
				// been read, not from the SQL sort.
				Collections.sort(list, new ByDateComparator());

				// The source cursor is closed and set to null here so the finally block does not
				// close it a second time. If an exception happens earlier, the finally block
				// closes it.
				if(cursor != null)
				{
					cursor.close();
					cursor = null;
				}

				for(final PointOfInterest2 item : list)
				{
					// The ZA_ZDISTANCE slot receives the formatted distance label rather than a
					// number, and booleans are stored as 1 or 0.
					matrixCursor.addRow(new Object[]{item.poiId, item.name, item.scale, item.mapLink, item.visitCount, item.iconName, item.distanceLabel,
									(item.usedInTrip ? 1 : 0), item.subjectId, item.poiCode, (item.active ? 1 : 0), (item.selected ? 1 : 0),
									item.priority, item.extraInfo, item.district, (item.verified ? 1 : 0), item.subjectLabel,
									(item.published ? 1 : 0), item.offerType, item.regionId}
					);
				}
			}
			catch(Exception e)
			{
				// A failure is only logged, and any rows already added stay in the returned
				// cursor.
				AppUtils.logException(e, false);
			}
			finally
			{
				if(cursor != null)
				{
					cursor.close();
				}
			}
		}

		return matrixCursor;
	}
}
