/*
 * Pages map points of interest out of a cursor, one row view per record. Each time a non-null
 * cursor arrives, the column indexes are resolved once; bindView and findPositionById then reuse
 * them. newView inflates a row, attaches a PoiViewHolder under a view tag and wires two click
 * listeners. Those listeners read the holder's id and position at click time, so they act on
 * whatever bindView last wrote. bindView fills the holder and widgets from the cursor's current
 * row.
 */
package com.velbevik.view.map;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.view.adapter.CursorPagerAdapter;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.SquareColorIconTextView;
import com.velbevik.view.fragment.map.OsmMapFragment;

final class MapPoiCursorAdapter extends CursorPagerAdapter {

	/**
	 * Column indexes stay at 0 until a non-null cursor arrives, and are -1 for any column the
	 * cursor lacks.
	 */
	int idIndex;
	int ratingIndex;
	int nameIndex;
	int pictureIndex;
	int categoryNameIndex;
	int dayNumberIndex;
	int latitudeIndex, longitudeIndex;
	int orderInPeriodIndex;
	private int usedInTripIndex;
	int priceRangeIndex;
	int usedInCurrentDayIndex;
	int hasYelpIndex;

	/**
	 * Built from the activity's cursor options when present; otherwise it stays null.
	 */
	org.mapsforge.a.a.a_2 location;
	private int savedPosition;

	final AbstractGuideBrowserMapActivity activity;

	public MapPoiCursorAdapter(AbstractGuideBrowserMapActivity activity) {
		super(null);
		this.activity = activity;
		// Passing null changes nothing here, so the indexes keep their default 0 until a real
		// cursor is set.
		onCursorChanged(null);
		if (activity.cursorOptions != null) {
			location = new org.mapsforge.a.a.a_2(activity.cursorOptions.getLatitude(),
					activity.cursorOptions.getLongitude());
		}
	}

	@Override
	public final void onCursorChanged(Cursor c) {
		// A null cursor or a finishing activity leaves the previous indexes in place.
		if (c != null && !activity.isFinishing()) {
			this.idIndex = c.getColumnIndex("_id");
			this.ratingIndex = c.getColumnIndex("ZA_ZRATING");
			this.nameIndex = c.getColumnIndex("ZA_ZNAME");
			this.pictureIndex = c.getColumnIndex("ZA_ZPICTURE");
			this.categoryNameIndex = c.getColumnIndex("ZCATEGORY_ZNAME");
			this.dayNumberIndex = c.getColumnIndex("ZVISIT_ZDAYNUMBER");
			this.latitudeIndex = c.getColumnIndex("ZA_ZLATITUDE");
			this.longitudeIndex = c.getColumnIndex("ZA_ZLONGITUDE");
			this.orderInPeriodIndex = c.getColumnIndex("ZVISIT_ZORDERINPERIOD");
			this.usedInTripIndex = c.getColumnIndex("ZA_ZUSEDINTRIP");
			priceRangeIndex = c.getColumnIndex("ZA_ZPRICERANGE");
			usedInCurrentDayIndex = c.getColumnIndex("ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD");
			hasYelpIndex = c.getColumnIndex("ZA_HAS_YELP");
		}
	}

	@Override
	public final View newView(final Cursor cursor, ViewGroup parent) {
		View v = activity.getInflater().inflate(
				R.layout.guide_browser_map_activity_map_row, parent, false);
		final PoiViewHolder holder = new PoiViewHolder(v);
		SquareColorIconTextView positionTV = (SquareColorIconTextView) v.findViewById(R.id.positionTV);
		// The alternate typeface is used only when tripId equals 900000; any other trip gets the
		// default typeface.
		positionTV.setTypeface(activity.tripId == 900000 ? FontUtils.getAlternateTypeface(activity.getApplicationContext()) : FontUtils.getDefaultTypeface(activity.getApplicationContext()));
		// The badge text and colour come from activity.itemType and are the same for every row, so
		// they are set once at creation and not in bindView.
		positionTV.setText(activity.itemType.code);
		positionTV.setBackgroundColor(activity.itemType.level);
		holder.pictureView.setVisibility(View.VISIBLE);
		holder.pictureView.text = activity.itemType.code;
		AddRemoveButtonTextView button = holder.addToPoiButton;
		button.setVisibility(View.VISIBLE);
		button.setAddMode(true);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// For an OSM map, location tracking is started before the route change is handled
				// for this holder.
				if (!activity.isFinishing() && activity.mapFragment != null) {
					if (activity.mapFragment instanceof OsmMapFragment) {
						((OsmMapFragment) activity.mapFragment).startLocationTracking();
					}
					activity.onRouteChanged(holder);
				}
			}
		});
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Stores the clicked row's record id and cursor position under the activity's
				// preference keys, then rebuilds the header from this row view.
				activity.appSettings.setBoolPref(activity.getSubtitle(), true);
				int id = holder.id;
				activity.appSettings.setIntPref(activity.getPoiIdKey(), id);
				activity.appSettings.setIntPref(activity.getType(),
						holder.index);
				activity.setupHeader(v);
			}
		});
		// bindView reads the holder back through this keyed tag; the plain tag keeps the cursor
		// position at creation and is not updated on rebind.
		v.setTag(-111, holder);
		v.setTag(Integer.valueOf(cursor.getPosition()));
		return v;
	}

	@Override
	public final void bindView(View view, Cursor cursor) {
		// Assumes the view came from newView, which stored the holder under this key.
		final PoiViewHolder holder = (PoiViewHolder) view.getTag(-111);
		boolean enabled;
		String text;

		// id
		int id = cursor.getInt(idIndex);
		holder.latitude = cursor.getDouble(latitudeIndex);
		holder.longitude = cursor.getDouble(longitudeIndex);

		holder.id = id;
		holder.index = cursor.getPosition();

		// image
		String string = cursor.getString(pictureIndex);
		ImageView itemViewThumb = holder.pictureView;
		// An OutOfMemoryError while loading the picture is logged, and the rest of the row is
		// still bound.
		try {
			itemViewThumb.setScaleType(ImageView.ScaleType.FIT_XY);
			if (activity.isInAppDisabled()) {
				activity.getComponentHelper().displayWithType(string, "pictures", itemViewThumb, activity.getApplicationContext());
			} else {
				activity.getComponentHelper().displayDefault(
						string, itemViewThumb,
						activity.getApplicationContext(), false, false,
						false, true);
			}
		} catch (OutOfMemoryError e) {
			AppUtils.logException(e, false);
		}

		// title
		holder.titleView.setText(cursor.getString(nameIndex));

		// rating
		RatingTextView itemViewRating = holder.ratingView;
		itemViewRating.setVisibility(View.VISIBLE);
		itemViewRating.setRating(cursor.getFloat(ratingIndex), true);

		// category
		text = cursor.getString(categoryNameIndex);
		holder.addressView.setText(text);

		// add/remove button
		AddRemoveButtonTextView buttonStar = holder.addToPoiButton;
		buttonStar.setVisibility(View.VISIBLE);
		holder.enabled = cursor.getInt(usedInTripIndex) == 1;
		// Example: usedInTrip 1 and current day 1 gives enabled false, so remove mode; usedInTrip
		// 0 always gives add mode; usedInTrip 1 with current day 0 gives add mode.
		enabled = !holder.enabled
				|| cursor.getInt(usedInCurrentDayIndex) != 1;
		buttonStar.setAddMode(enabled);

		int priceLevel = cursor.getInt(priceRangeIndex);
		// A price of 0 or less hides the icon with INVISIBLE, so the row keeps its layout space.
		if (priceLevel > 0) {
			holder.priceView.setPriceLevel(priceLevel, false);
			holder.priceView.setVisibility(View.VISIBLE);
		} else {
			holder.priceView.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Scans rows in order and returns the cursor position of the first record whose id matches. It
	 * returns -1 when id is 0 or negative, or when no row matches. On a miss, the earlier cursor
	 * position is restored if it is still within range.
	 */
	public final int findPositionById(int id) {
		if (id > 0) {
			Cursor c = getCursor();
			savedPosition = getCursor().getPosition();
			c.moveToPosition(-1);
			int count = getCount();
			for(int i=0;i<count;i++){
				c.moveToPosition(i);
				int currentId = c.getInt(idIndex);
				if (currentId == id) {
					return c.getPosition();
				}
			}
			if (savedPosition >= 0 && savedPosition < getCount()) {
				getCursor().moveToPosition(savedPosition);
			}
		}
		return -1;
	}

}
