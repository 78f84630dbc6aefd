/*
 * Rebuilds the augmented-reality marker set: it clears the shared WorldData, queries points of
 * interest for the selected subject within the radius bar's value around the current location,
 * turns each cursor row into a PointOfInterest2 wrapped in an IconMarker, and hands the finished
 * list to WorldData. It reads its inputs straight from the owning activity's fields (location,
 * subject id, radius bar, database helper) and stores marker bitmaps in the activity's icon cache.
 * The activity posts it from scheduleRefresh, which cancels any pending post first, so bursts of
 * requests lead to one run.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.velbevik.ar.WorldData;
import com.velbevik.ar.views.IconMarker;
import com.velbevik.ar.views.Marker;
import com.velbevik.model.Category;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.views.overlays2.OverlayViews;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

final class AugmentedRealityActivity$1 implements Runnable {
	/**
	 * Owning activity, whose package-visible fields run reads and writes directly.
	 */
	final AugmentedRealityActivity activity;

	AugmentedRealityActivity$1(AugmentedRealityActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			// Skips all work once the activity is finishing, since onDestroy nulls fields such as
			// iconCache that the loop relies on.
			if (!activity.isFinishing()) {
				Cursor poiCursor = null;
				// Markers are collected locally and published in one call after the loop, not one
				// by one as rows are read.
				final List<Marker> mWorldList = new ArrayList<Marker>();
				// Clearing comes before the location check, so without a location fix the world is
				// left empty instead of keeping markers from an older position.
				WorldData.clear();
				if (activity.currentLocation != null) {
					try {
						// The radius bar's progress value is passed straight through as the search
						// distance, together with the selected subject and the current
						// coordinates.
						poiCursor = activity.dbHelper.queryPoisAround(
								activity.selectedSubjectId,
								new org.mapsforge.a.a.a_2(activity.currentLocation.getLatitude(),
										activity.currentLocation.getLongitude()),
								activity.radiusBar.getProgress());
						Bitmap icon = null;
						final Context applicationContext = activity.getApplicationContext();
						// The null check covers a query that returned no cursor, and the finishing
						// check stops reading rows as soon as the activity starts closing.
						while (poiCursor != null && poiCursor.moveToNext()
								&& !activity.isFinishing()) {
							// Each row is parsed in its own try, so an exception on one row (for
							// example from parseColor) drops only that marker and the loop moves
							// on.
							try {
								PointOfInterest2 poi = new PointOfInterest2(
										poiCursor
												.getInt(poiCursor
														.getColumnIndex("_id")));
								poi
										.setLatitude(poiCursor
												.getDouble(poiCursor
														.getColumnIndex("ZA_ZLATITUDE")));
								poi
										.setLongitude(poiCursor
												.getDouble(poiCursor
														.getColumnIndex("ZA_ZLONGITUDE")));
								poi.visitDuration = poiCursor
										.getDouble(poiCursor
												.getColumnIndex("ZA_ZDURATION"));
								poi.rating = poiCursor
										.getFloat(poiCursor
												.getColumnIndex("ZA_ZRATING"));
								poi.name = poiCursor
										.getString(poiCursor
												.getColumnIndex("ZA_ZNAME"));
								poi.mapLink = poiCursor
										.getString(poiCursor
												.getColumnIndex("ZA_ZPICTURE"));

								// The category is not loaded from the database: a virtual one is
								// built whose id is taken from the ZA_ZCITYAREA column.
								final Category category = new Category();
								category.virtual = true;
								category.id = poiCursor
										.getInt(poiCursor
												.getColumnIndex("ZA_ZCITYAREA"));

								poi.categoryId = poiCursor
										.getInt(poiCursor
												.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));
								poi.subjectId = poiCursor
										.getInt(poiCursor
												.getColumnIndex("ZIDMTRIP"));
								poi.mainColor = AppUtils
										.parseColor(poiCursor
												.getString(poiCursor
														.getColumnIndex("ZA_MAINCOLOR")));
								poi.subjectLabel = poiCursor
										.getString(poiCursor
												.getColumnIndex("ZSYMBOL"));
								poi.categoryName = poiCursor
										.getString(poiCursor
												.getColumnIndex("ZCATEGORY_ZNAME"));
								poi.category = category;
								// Only a stored value of exactly 1 counts as true; 0 or any other
								// number reads as false.
								poi.usedInTrip = poiCursor
										.getInt(poiCursor
												.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
								poi.numberOfVotes = poiCursor
										.getInt(poiCursor
												.getColumnIndex("ZA_ZNUMBEROFVOTES"));
								poi.priceRange = poiCursor
										.getInt(poiCursor
												.getColumnIndex("ZA_ZPRICERANGE"));

								poi.yelpUrl = poiCursor
										.getString(poiCursor
												.getColumnIndex("ZA_HAS_YELP"));

								// draw icon
								icon = activity.iconCache.get(poi.subjectId);
								// The cache is keyed by subject id, so the bitmap drawn from the
								// first row of a subject is reused for every later row with that
								// id, and across runs until onDestroy clears the cache.
								if (icon == null) {
									Drawable icondrawbale = OverlayViews
											.createMarkerDrawable(
													poi.mainColor,
													poi.subjectLabel,
													applicationContext, null);

									icon = AugmentedRealityActivity.drawableToBitmap(icondrawbale);
									activity.iconCache.put(poi.subjectId,
											icon);
								}
								final IconMarker worldItem = new IconMarker(
										poi.name, poi.getLatitude(), poi
												.getLongitude(),
										icon, FontUtils
												.getTypeface(activity
														.getApplicationContext()),
										poi.poiId);
								worldItem.poi = poi;
								// Distance is computed against the same location used for the
								// query, so each marker starts with a current distance.
								worldItem.updateDistance(activity.currentLocation);
								mWorldList.add(worldItem);
							} catch (Exception e) {
								// skip this row and go on with the next ones
							}
						}
						// Checked again so a run cut short by the activity closing does not
						// publish its partial list.
						if (!activity.isFinishing()) {
							WorldData.addMarkers(mWorldList);
						}
					} catch (Exception e) {
						// nothing
					} finally {
						// The cursor is closed whether the loop finished, stopped early or threw.
						if (poiCursor != null) {
							poiCursor.close();
						}
					}
				}
			}
		} catch (Exception e) {
			// Anything thrown outside the inner handlers is logged instead of propagating out of
			// run.
			AppUtils.logException(e, false);
		}
	}
}
