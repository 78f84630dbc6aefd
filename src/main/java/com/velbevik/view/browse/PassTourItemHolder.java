/*
 * Binds one pass tour row to its views and opens the tour's point on click. The constructor sizes
 * the thumbnail area from the stored screen height. bindCursor stores the row's id and cursor
 * position, shows a photo only when a picture name exists, and formats the price from the
 * activity's currency records. onClick passes the stored id, together with the cursor position the
 * adapter maps from the layout position, to the activity's openPoi.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RatingTextView;

final class PassTourItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public final TextView titleView;
	public RatingTextView ratingView;
	public TextView priceView;
	public final PositionImageView photoView;
	public View useInTripView;
	/**
	 * Holds the row's _id column value, which onClick passes to openPoi.
	 */
	public int position;
	public TextView favoriteView;
	public final View featuredView;
	/**
	 * The cursor's position at the last bind.
	 */
	public int cursorPosition;
	public final ViewGroup thumbLayout;
	final PassTourAdapter adapter;

	public PassTourItemHolder(final PassTourAdapter adapter, final View itemView) {
		super(itemView);
		this.adapter = adapter;
		// The whole row is the click target.
		itemView.setOnClickListener(this);

		featuredView = itemView.findViewById(R.id.featuredIV);
		titleView = (TextView) itemView.findViewById(R.id.poiTitleTV);
		ratingView = (RatingTextView) itemView.findViewById(R.id.poiRatingBarRB);
		priceView = (TextView) itemView.findViewById(R.id.priceRangeIV);
		thumbLayout = (ViewGroup) itemView.findViewById(R.id.poiThumbRL);
		favoriteView = (TextView) itemView.findViewById(R.id.favoriteIV);
		useInTripView = itemView.findViewById(R.id.useInTripIV);
		photoView = (PositionImageView) itemView.findViewById(R.id.photoIV);

		// the thumbnail takes a quarter of the screen height
		int itemPictureHeight = AppPreferences.getInstance(itemView.getContext()).screenHeight / 4;
		photoView.getLayoutParams().height = itemPictureHeight;
		thumbLayout.getLayoutParams().height = itemPictureHeight;
	}

	public final void bindCursor(Cursor cursor) {
		cursorPosition = cursor.getPosition();

		featuredView.setVisibility(View.GONE);
		// The featured badge is reset each bind. The background only changes when featuredIndex is
		// above 0.
		if (adapter.featuredIndex > 0) {
			if (cursor.getInt(adapter.featuredIndex) == 1) {
				featuredView.setVisibility(View.VISIBLE);
				itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection_featured);
			} else {
				itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
			}
		}

		position = cursor.getInt(adapter.idIndex);
		String name = cursor.getString(adapter.nameIndex);
		boolean showPhotoSetting = ((adapter.activity.filterSettings != null) && adapter.activity.filterSettings.showPicture);

		if (showPhotoSetting) {
			thumbLayout.setVisibility(View.VISIBLE);
			photoView.text = cursor.getString(adapter.symbolIndex);
			String pictureName = cursor.getString(adapter.pictureIndex);
			// A row with no picture name hides the thumbnail even when photos are enabled.
			if (AppUtils.isNullOrEmpty(pictureName)) {
				thumbLayout.setVisibility(View.GONE);
				photoView.setVisibility(View.GONE);
			} else {
				photoView.setVisibility(View.VISIBLE);
				adapter.activity.loadImage(photoView, pictureName, cursor.getInt(adapter.pictureTripIdIndex));
			}
		} else {
			thumbLayout.setVisibility(View.GONE);
		}

		titleView.setText(name);

		if ((adapter.activity.filterSettings != null) && adapter.activity.filterSettings.showRating) {
			ratingView.setVisibility(View.VISIBLE);
			ratingView.setRating(cursor.getFloat(adapter.ratingIndex), true);
		} else {
			ratingView.setVisibility(View.INVISIBLE);
		}

		// The favorite mark shows only when the column equals 1.0.
		if (cursor.getFloat(adapter.favoriteIndex) == 1.0) {
			favoriteView.setVisibility(View.VISIBLE);
		} else {
			favoriteView.setVisibility(View.INVISIBLE);
		}

		useInTripView.setVisibility((cursor.getInt(adapter.usedInTripIndex) == 1 ? View.VISIBLE : View.INVISIBLE));

		// Price text is only touched when both the price category and booking id columns exist;
		// otherwise priceView keeps its earlier state.
		if ((adapter.priceCategoryIndex != -1) && (adapter.bookingIdIndex != -1)) {
			priceView.setVisibility(View.VISIBLE);

			// -1 stands for no price and leads to empty text below.
			double priceRange = -1;
			if (cursor.getString(adapter.priceCategoryIndex) != null) {
				// Rows with a booking id above 0 in a special city are scaled by tourInfo.rate.
				if ((cursor.getInt(adapter.bookingIdIndex) > 0) && adapter.activity.isSpecialCity) {
					priceRange = cursor.getDouble(adapter.priceCategoryIndex) * adapter.activity.tourInfo.rate;
				} else {
					priceRange = cursor.getDouble(adapter.priceCategoryIndex);
				}
			}

			if (priceRange > 0) {
				final String priceFormated;
				try {
					if (!adapter.activity.tourRecord.equals(adapter.activity.tourInfo)) {
						// convert price currency
						final int convertedPrice = (int) ((priceRange * adapter.activity.tourRecord.rate) / adapter.activity.tourInfo.rate);

						priceFormated = adapter.activity.priceFormat.format(convertedPrice);
					} else {
						// String.valueOf on a double always has a decimal point, so a whole value
						// such as 25.0 becomes "25", while 25.5 is kept as it is.
						String s = String.valueOf(priceRange);
						int l = s.length();

						// drop a trailing ".0"
						if ((s.charAt(l - 2) == '.') && (s.charAt(l - 1) == '0')) {
							s = s.substring(0, l - 2);
						}

						// Prices in a currency with cents get the currency code; all others get
						// the symbol.
						if (GuideUtils.hasCents(adapter.activity.tourInfo)) {
							priceFormated = s + " " + adapter.activity.tourInfo.code;
						} else {
							priceFormated = s + " " + adapter.activity.tourInfo.symbol;
						}
					}

					priceView.setText(priceFormated);
				} catch (Exception e) {
					priceView.setText("");
				}
			} else {
				priceView.setText("");
			}
		}
	}

	@Override
	public final void onClick(final View v) {
		// Sends the stored id and the cursor position that the adapter maps from this holder's
		// layout position.
		adapter.activity.openPoi(position, adapter.getCursorPosition(getLayoutPosition()));
	}
}
