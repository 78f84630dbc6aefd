/*
 * Builds the attraction cursor for a list, taking one of two paths by category filter. For the
 * date-based filters it reads nearby attractions for a date range from the DAO and turns each row
 * into a PointOfInterest2. It records the first day in the range on which each one is open, sorts
 * the list with ByDateComparator and copies it into an in-memory MatrixCursor with the same column
 * names. Every other filter goes straight to the DAO's around-current query. Any exception is
 * logged and null is returned instead of a cursor.
 */
package com.velbevik.storage;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.comparator.ByDateComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public final class DatedPoiQuery implements CursorQuery {

	@Override
	public final Cursor query(ArrayList<Integer> filterCategories, int sortMode,
			String categoryFilter, Date date, Date endDate, AttractionDao dao,
			String regionFilter, int mSharedEntityId, Object source, int range, String sortText) {
		Cursor tourCursor = null;
		try {
			// The match ignores case, so "AC_DATE" also takes the dated path.
			if ("ac_date".equalsIgnoreCase(categoryFilter) || "trip_dates".equalsIgnoreCase(categoryFilter)) {
					Location location = null;
					// A source that is not a Location leaves location null, and null is what the
					// DAO receives.
					if (source != null && source instanceof Location) {
						location = (Location) source;
					}
					
					ArrayList<PointOfInterest2> poiListTemp = new ArrayList<PointOfInterest2>();
					// Without both dates no rows are read, and the result is an empty cursor that
					// still has all the columns below.
					if (date != null && endDate != null) {
						Cursor tourTempCursor = dao.queryNearbyAttractions(regionFilter, sortMode, categoryFilter, 
								filterCategories, date, endDate, location);
						
						Calendar gc = Calendar.getInstance();
						// Day count used as the bound of the opening-day scan; a count of zero or
						// less means no day is tested.
						double days = Utils.daysBetweenSigned(date.getTime(), endDate.getTime());
						while (tourTempCursor != null && tourTempCursor.moveToNext()) {
							int id = tourTempCursor.getInt(tourTempCursor.getColumnIndex("_id"));
							
							int columnIndex = tourTempCursor.getColumnIndex("ZA_ZPICTURE");
							String image =  null;
							// The picture and price range columns are optional: when absent,
							// getColumnIndex gives -1 and the defaults null and 0 stay.
							if (columnIndex >= 0) {
								image = tourTempCursor.getString(columnIndex);
							}
							
							int columnIndexPriceRange = tourTempCursor.getColumnIndex("ZA_ZPRICERANGE");
							int priceRange =  0;
							if (columnIndexPriceRange >= 0) {
								priceRange = tourTempCursor.getInt(columnIndexPriceRange);
							}
							
							PointOfInterest2 p = new PointOfInterest2(id);
							p.name = tourTempCursor.getString(tourTempCursor.getColumnIndex("ZA_ZNAME"));
							p.scale = tourTempCursor.getFloat(tourTempCursor.getColumnIndex("ZA_ZRATING"));
							p.mapLink = image;
							p.visitCount = priceRange;
							p.iconName = tourTempCursor.getString(tourTempCursor.getColumnIndex("ZCATEGORY_ZNAME"));
							p.extraInfo = tourTempCursor.getString(tourTempCursor.getColumnIndex("ZCITYAREA_ZNAME"));
							p.subjectId = tourTempCursor.getInt(tourTempCursor.getColumnIndex("ZIDMTRIP"));
							p.subjectLabel = tourTempCursor.getString(tourTempCursor.getColumnIndex("ZSYMBOL"));
							p.poiCode = tourTempCursor.getInt(tourTempCursor.getColumnIndex("ZA_ZIDMTRIP"));
							p.usedInTrip = tourTempCursor.getInt(tourTempCursor.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
							p.active = tourTempCursor.getInt(tourTempCursor.getColumnIndex("ZA_ZFAVORITE")) == 1;
							p.selected = tourTempCursor.getInt(tourTempCursor.getColumnIndex("ZPOIVISIT_ZVISITED")) == 1;
							p.priority = tourTempCursor.getInt(tourTempCursor.getColumnIndex("ZPOIVISIT_ZTRIP"));
							p.published = tourTempCursor.getInt(tourTempCursor.getColumnIndex("ZSHOW_PICTURE")) == 1; 
							p.verified = tourTempCursor.getInt(tourTempCursor.getColumnIndex("ZA_ZFEATURED")) == 1;
							p.score = tourTempCursor.getDouble(tourTempCursor.getColumnIndex("ZA_ZDISTANCE"));
							p.remark = tourTempCursor.getString(tourTempCursor.getColumnIndex("ZA_HAS_YELP"));
							
							// first day in the period on which the attraction is open
							gc.setTime(date);
							// gc is shared across rows, so it is reset to the start date before
							// each scan. With days equal to 3, offsets 0, 1 and 2 are tried. The
							// first open day becomes lastVisited, and if none is open, lastVisited
							// is left untouched.
							for (int i = 0; i < days; i++) {
								Date sameDate = gc.getTime();
								if (p.isOpenOn(sameDate, dao)) {
									p.lastVisited = sameDate;
									break;
								}
								gc.add(Calendar.DAY_OF_MONTH, 1);
							}
							
							poiListTemp.add(p);
						}
						// Sorting runs after the source cursor is fully read, so the output
						// follows the comparator's order, not the DAO's sort mode.
						Collections.sort(poiListTemp, new ByDateComparator());
						if (tourTempCursor != null) {
							tourTempCursor.close();
						}
					}
					
					String[] columnNames = new String[] {"_id", 
							"ZA_ZNAME",
							"ZA_ZRATING",
							"ZA_ZPICTURE",
							"ZA_ZPRICERANGE",
							"ZCATEGORY_ZNAME",
							"ZA_ZDISTANCE",
							"ZA_ZUSEDINTRIP",
							"ZIDMTRIP",
							"ZA_ZIDMTRIP",
							
							"ZA_ZFAVORITE",
							"ZPOIVISIT_ZVISITED",
							"ZPOIVISIT_ZTRIP",
							"ZCITYAREA_ZNAME",
							"ZA_ZMUNICIPALITY",
							"ZA_ZFEATURED",
							"ZSYMBOL",
							"ZSHOW_PICTURE",
							"ZA_HAS_YELP",
							};
					
					MatrixCursor c = new MatrixCursor(columnNames );
					for (PointOfInterest2 poi : poiListTemp) {
						// Values must follow columnNames position by position. Booleans go out as
						// 1 or 0 so readers can use getInt as on the source cursor.
						Object[] o = new Object[]{poi.poiId, poi.name, poi.scale, poi.mapLink, poi.visitCount, poi.iconName,
								poi.score, poi.usedInTrip ? 1 : 0, poi.subjectId, poi.poiCode, poi.active ? 1 : 0, 
								poi.selected ? 1 : 0, poi.priority, poi.extraInfo, poi.district, poi.verified ? 1: 0, 
								poi.subjectLabel, poi.published ? 1 : 0, poi.remark};
						c.addRow(o);
					}
					
					tourCursor = c;
			} else {
				// The DAO's cursor is returned as is; date, endDate and source play no part here.
				tourCursor = dao.queryAttractionsAroundCurrent(regionFilter, sortMode, categoryFilter, filterCategories);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return tourCursor;
	}
	
}
