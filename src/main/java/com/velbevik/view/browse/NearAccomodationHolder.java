/*
 * Holds the views of one accommodation row and fills them from the current cursor row, using
 * column indices the adapter has cached. bindCursor runs on every rebind and resets visibilities,
 * because a recycled view keeps whatever the previous row set. It also stores itemId and inTrip,
 * which the adapter's add-button listener reads when clicked. The distance text comes from one of
 * three places, depending on the cursor type and the map.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.RemoveButtonTextView;

final class NearAccomodationHolder extends RecyclerView.ViewHolder {
	final NearAccomodationAdapter adapter;
	private View itemView;
	public final View featuredView;
	public TextView cityAreaView;
	public final TextView distanceView;
	public final TextView titleView;
	public RatingTextView ratingView;
	public final TextView addressView;
	public PriceIconTextView priceView;
	public final AddRemoveButtonTextView addButton;
	public final PositionImageView photoView;
	public View useInTripView;
	public View favoriteView;
	public final TextView visitedCheckView;
	public RemoveButtonTextView removeButton;
	public ViewGroup removeLayout;
	public Button deleteButton;
	/**
	 * The _id of the bound row, used by the add button to look up and change the trip.
	 */
	public int itemId;
	/**
	 * Whether the bound row's used-in-trip column is 1, which selects the remove-or-add branch in
	 * the adapter's click listener.
	 */
	public boolean inTrip;
	public final ViewGroup thumbLayout;

	public NearAccomodationHolder(final NearAccomodationAdapter adapter, final View itemView) {
		super(itemView);
		this.adapter = adapter;
		// This private field hides RecyclerView.ViewHolder.itemView, and both refer to the same
		// row view.
		this.itemView = itemView;

		featuredView = itemView.findViewById(R.id.featuredIV);
		cityAreaView = (TextView) itemView.findViewById(R.id.cityAreaTV);
		distanceView = (TextView) itemView.findViewById(R.id.poiDistanceTV);
		titleView = (TextView) itemView.findViewById(R.id.poiTitleTV);
		ratingView = (RatingTextView) itemView.findViewById(R.id.poiRatingBarRB);
		addressView = (TextView) itemView.findViewById(R.id.poiAdressTV);
		priceView = (PriceIconTextView) itemView.findViewById(R.id.priceRangeIV);
		thumbLayout = (ViewGroup) itemView.findViewById(R.id.poiThumbRL);
		addButton = (AddRemoveButtonTextView) itemView.findViewById(R.id.addToPoiListTB);
		favoriteView = itemView.findViewById(R.id.favoriteIV);
		useInTripView = itemView.findViewById(R.id.useInTripIV);
		removeButton = (RemoveButtonTextView) itemView.findViewById(R.id.removeIV_ref);
		removeLayout = (ViewGroup) itemView.findViewById(R.id.removeIVRL);
		photoView = (PositionImageView) itemView.findViewById(R.id.photoIV);
		visitedCheckView = (TextView) itemView.findViewById(R.id.checkVisiteIV);
		deleteButton = (Button) this.itemView.findViewById(R.id.deleteBtn);
	}

	public final void bindCursor(Cursor cursor) {
		// The featured badge is reset on every bind. The background is only set when featuredIndex
		// is above 0; otherwise the row keeps its current background.
		featuredView.setVisibility(View.GONE);
		if (adapter.featuredIndex > 0) {
			if (cursor.getInt(adapter.featuredIndex) == 1) {
				featuredView.setVisibility(View.VISIBLE);
				itemView
						.setBackgroundColor(AppUtils
								.getColor(
										adapter.activity.getApplicationContext(), R.color.TGFeaturedColor));
			} else {
				itemView
						.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
			}
		}
		itemId = cursor.getInt(adapter.idIndex);

		// The remove and delete buttons are hidden for every row in this list.
		removeButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);

		distanceView.setVisibility(View.VISIBLE);

		String name = cursor.getString(adapter.nameIndex);
		boolean visitedCurrent = false;
		// The visited check needs the visit flag to be 1 and the visit's trip column to equal the
		// activity's visitMinute. For example, with the flag at 1 and a trip column of 3, the
		// check shows when visitMinute is 3 and is hidden when it is 4.
		if ((cursor.getInt(adapter.visitedIndex) == 1)
				&& (adapter.activity.visitMinute == cursor
						.getInt(adapter.poiVisitTripIndex))) {
			visitedCurrent = true;
		}

		// A null filterSettings hides the photo here and the rating below.
		boolean showPhotoSetting = ((adapter.activity.filterSettings != null) && adapter.activity.filterSettings.showPicture);

		if (showPhotoSetting) {
			thumbLayout.setVisibility(View.VISIBLE);
			photoView.text = cursor.getString(adapter.symbolIndex);
			adapter.activity
					.loadImage(photoView, cursor.getString(adapter.pictureIndex), cursor.getInt(adapter.pictureTripIdIndex));
		} else {
			thumbLayout.setVisibility(View.GONE);
		}

		if (visitedCurrent) {
			visitedCheckView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the view's layout space.
			visitedCheckView.setVisibility(View.INVISIBLE);
		}
		titleView.setText(name);

		if ((adapter.activity.filterSettings != null) && adapter.activity.filterSettings.showRating) {
			ratingView.setVisibility(View.VISIBLE);
			ratingView.setRating(cursor.getFloat(adapter.ratingIndex), true);
		} else {
			ratingView.setVisibility(View.INVISIBLE);
		}

		// The favorite mark is never shown when the activity is in a special category. The column
		// is compared as a float against 1.0.
		if ((!adapter.activity.isSpecialCategory) && (cursor.getFloat(adapter.favoriteIndex) == 1.0)) {
			favoriteView.setVisibility(View.VISIBLE);
		} else {
			favoriteView.setVisibility(View.INVISIBLE);
		}

		useInTripView.setVisibility((cursor.getInt(adapter.usedInTripIndex) == 1 ? View.VISIBLE : View.INVISIBLE));
		addressView.setText(cursor.getString(adapter.categoryNameIndex));
		cityAreaView.setVisibility(View.VISIBLE);

		ViewUtils.bindCityArea(
				cityAreaView, adapter.settingEnabled, cursor, adapter.municipalityIndex, adapter.cityAreaNameIndex);

		// A MatrixCursor shows its distance column as text. Otherwise, with a map present, a
		// stored distance column is converted and formatted, or else the distance from the map's
		// centre to the row's latitude and longitude is computed. With no map and no MatrixCursor,
		// the text is not set.
		if (cursor instanceof MatrixCursor) {
			distanceView.setText(cursor.getString(adapter.distanceIndex));
		} else if ((adapter.activity.mapView != null) && (adapter.distanceIndex != -1)) {
			final CharSequence label = GeoUtils
					.formatDistance(
							adapter.activity.getApplicationContext(), GeoUtils.convertDistance(cursor.getDouble(adapter.distanceIndex)), adapter.activity.isCompactLayout);
			distanceView.setText(label);
		} else if (adapter.activity.mapView != null) {
			double targetLng = cursor.getDouble(adapter.longitudeIndex);
			double targetLat = cursor.getDouble(adapter.latitudeIndex);
			final double distance = GeoUtils
					.distanceBetween(
							adapter.activity.mapView.getLatitude(), adapter.activity.mapView.getLongitude(), targetLat, targetLng);

			final CharSequence label = GeoUtils
					.formatDistance(
							adapter.activity.getApplicationContext(), distance, adapter.activity.isCompactLayout);
			distanceView.setText(label);
		}

		final int priceLevel = cursor.getInt(adapter.priceRangeIndex);
		// A price level of 0 or below hides the price icon.
		if (priceLevel > 0) {
			priceView.setPriceLevel(priceLevel, false);
			priceView.setVisibility(View.VISIBLE);
		} else {
			priceView.setVisibility(View.INVISIBLE);
		}

		addButton.setVisibility(View.VISIBLE);

		inTrip = (cursor.getInt(adapter.usedInTripIndex) == 1);
		// Add mode unless the point is already used in the current day period. For example: not in
		// the trip gives add; in the trip with the period flag at 1 gives remove; in the trip with
		// the flag at 0 gives add.
		boolean addable = !inTrip
				|| (cursor.getInt(adapter.usedInCurrentDayPeriodIndex) != 1);

		addButton.setAddMode(addable);
	}
}
