/*
 * Caches the child views of one coupon list row so CouponListAdapter.bindView avoids repeated
 * findViewById calls on recycled rows.
 */
package com.velbevik.view.browse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.PositionImageView;

final class CouponViewHolder {
	/**
	 * Set by bindView to the row's _id column value.
	 */
	public int position;
	public final View featuredView;
	public final TextView titleView;
	public final ViewGroup thumbContainer;
	public final PositionImageView photoView;

	public CouponViewHolder(View parentView) {
		this.featuredView = parentView.findViewById(R.id.featuredIV);
		this.titleView = (TextView) parentView.findViewById(R.id.poiTitleTV);
		this.thumbContainer = (ViewGroup) parentView.findViewById(R.id.poiThumbRL);
		this.photoView = (PositionImageView) parentView.findViewById(R.id.photoIV);
	}
}
