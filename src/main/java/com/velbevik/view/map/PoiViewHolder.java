/*
 * Caches the subviews of one map row, looked up once from the inflated layout, so binding does not
 * search the view tree again. The adapter also writes record data (id, index, coordinates,
 * enabled) into fields this class inherits from MapPoiEntry.
 */
package com.velbevik.view.map;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;

final class PoiViewHolder extends MapPoiEntry {

	public final AddRemoveButtonTextView addToPoiButton;
	public TextView titleView;
	public RatingTextView ratingView;
	public TextView addressView;
	public PriceIconTextView priceView;
	public View itemView;
	public PositionImageView pictureView;

	/**
	 * Each lookup gives null if the id is missing from the layout, and each cast assumes the
	 * layout's widget types.
	 */
	public PoiViewHolder(final View mainView) {
		this.itemView = mainView;
		addToPoiButton = (AddRemoveButtonTextView) itemView.findViewById(R.id.addToPoiListTB);
		titleView = (TextView) itemView.findViewById(R.id.poiTitleTV);
		ratingView = (RatingTextView) itemView.findViewById(R.id.poiRatingBarRB);
		addressView = (TextView) itemView.findViewById(R.id.poiAdressTV);
		priceView = (PriceIconTextView) itemView.findViewById(R.id.priceRangeIV);
		pictureView = (PositionImageView) itemView.findViewById(R.id.pictureThumbPIV);
	}

	@Override
	public final String toString(){
		// Uses the displayed title when a title view exists, and falls back to the superclass text
		// otherwise.
		return (titleView != null) ? titleView.getText().toString() : super.toString();
	}
}
