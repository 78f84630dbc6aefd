/*
 * Extends the base POI row binding with price level, visited mark, category, city area and
 * distance. onCursorChanged calls the base binding first and then fills these views. It chooses
 * among three distance sources: the cursor's text for a MatrixCursor, a stored distance column, or
 * a distance computed from the activity's current location.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.component.PriceIconTextView;

class NoPictureRowHolder extends BaseRowHolder {

	public View separatorView;
	public TextView cityAreaView;
	/**
	 * Shadows the base class's adapter field; the constructor sets both to the same instance.
	 */
	final FilteredListAdapter adapter;
	public final TextView distanceView;
	public PriceIconTextView priceView;
	public final TextView addressView;
	public final TextView visitedCheckView;

	public NoPictureRowHolder(FilteredListAdapter adapter, View parentView) {
		super(adapter, parentView);
		this.adapter = adapter;
		this.priceView = (PriceIconTextView) parentView.findViewById(R.id.priceRangeIV);

		this.separatorView = parentView.findViewById(R.id.separatorPointTV);
		this.cityAreaView = (TextView) parentView.findViewById(R.id.cityAreaTV);
		this.distanceView = (TextView) parentView.findViewById(R.id.poiDistanceTV);
		this.addressView = (TextView) parentView.findViewById(R.id.poiAdressTV);
		this.visitedCheckView = (TextView) parentView.findViewById(R.id.checkVisiteIV);
	}

	@Override
	public void onCursorChanged(Cursor cursor) {
		super.onCursorChanged(cursor);
		new StringBuilder().append(getClass().toString()).append(".ViewCacheAdapterNoPicture.bindDefaultView");
		new Tracker2();
		cursor.getInt(adapter.idIndex);

		int priceRange = cursor.getInt(adapter.priceRangeIndex);
		// Category and city area are shown only when getDateFormat() returns false.
		boolean bookingView = !adapter.activity.getDateFormat();
		// A price range of 0 or less makes the view INVISIBLE, so it still takes up its space in
		// the layout.
		if (priceRange > 0) {
			this.priceView.setPriceLevel(priceRange, false);
			this.priceView.setVisibility(View.VISIBLE);
		} else {
			this.priceView.setVisibility(View.INVISIBLE);
		}
		this.distanceView.setVisibility(View.VISIBLE);

		// visited in the current trip
		boolean showTripVisit = cursor.getInt(adapter.visitedIndex) == 1
				&& adapter.activity.visitMinute == cursor.getInt(adapter.visitTripIndex);
		if (showTripVisit) {
			this.visitedCheckView.setVisibility(View.VISIBLE);
		} else {
			this.visitedCheckView.setVisibility(View.GONE);
		}
		this.visitedCheckView.setTextColor(AppUtils.getColor(adapter.activity.getApplicationContext(), R.color.darkGreyColor));
		if (!bookingView) {
			cityAreaView.setVisibility(View.GONE);
			separatorView.setVisibility(View.GONE);
			addressView.setVisibility(View.GONE);
		} else {
			String categoryName = cursor.getString(adapter.categoryNameIndex);
			this.addressView.setText(categoryName);
			if (AppUtils.isNullOrEmpty(categoryName)) {
				this.addressView.setVisibility(View.GONE);
			} else {
				this.addressView.setVisibility(View.VISIBLE);
			}
			boolean done = false;
			if (bookingView) {
				// bindCityArea's result tells whether a city area was shown. In guide mode the
				// separator follows that result; outside guide mode the separator keeps whatever
				// visibility it already had.
				done = ViewUtils.bindCityArea(this.cityAreaView, this.adapter.metricUnits, cursor, this.adapter.municipalityIndex,
						this.adapter.cityAreaIndex);
			}
			if (GuideBrowserFilteredListActivity.guideMode) {
				if (done) {
					separatorView.setVisibility(View.VISIBLE);
				} else {
					separatorView.setVisibility(View.GONE);
				}
			}
		}

		// set distance
		if (cursor instanceof MatrixCursor) {
			distanceView.setText(cursor.getString(adapter.distanceIndex));
		} else if (adapter.activity.currentLocation != null && adapter.distanceIndex != -1) {
			distanceView.setText(GeoUtils.formatDistance(adapter.activity.getApplicationContext(),
					GeoUtils.convertDistance(cursor.getDouble(adapter.distanceIndex)), adapter.activity.isCompactLayout));
		} else {
			if (adapter.activity.currentLocation != null) {
				double longitude = cursor.getDouble(adapter.longitudeIndex);
				double latitude = cursor.getDouble(adapter.latitudeIndex);
				if (GeoUtils.isValidCoordinate(latitude, longitude)) {
					distanceView.setText(GeoUtils.formatDistance(adapter.activity.getApplicationContext(), GeoUtils.distanceBetween(
							adapter.activity.currentLocation.getLatitude(), adapter.activity.currentLocation.getLongitude(),
							latitude, longitude), adapter.activity.isCompactLayout));
				} else {
					distanceView.setText("");
				}
			} else {
				distanceView.setText("");
			}
		}
	}
}
