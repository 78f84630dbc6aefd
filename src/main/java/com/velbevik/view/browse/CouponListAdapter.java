/*
 * Adapts a cursor of coupon POIs to list rows through the support CursorAdapter. newView inflates
 * a row and attaches a CouponViewHolder as its tag, and bindView fills that row using column
 * indexes cached by bindColumns. The indexes are refreshed whenever a cursor is swapped or
 * changed, so bindView relies on them matching the current cursor's columns.
 */
package com.velbevik.view.browse;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

final class CouponListAdapter extends CursorAdapter {

	/**
	 * Hosting activity, which supplies the inflater, image loading, subject settings and the
	 * finishing check.
	 */
	final GuideBrowserCouponListActivity activity;
	/**
	 * Column indexes from getColumnIndex, which are -1 when a column is absent; all of them stay 0
	 * until a non-null cursor is bound.
	 */
	private int idIndex;
	private int municipalityIndex;
	private int pictureIndex;
	private int nameIndex;
	private int ratingIndex;
	private int categoryNameIndex;
	private int distanceIndex;
	private int latitudeIndex;
	private int longitudeIndex;
	private int priceRangeIndex;
	private int usedInTripIndex;
	private int cityAreaIndex;
	private int idmTripIndex;
	private int aIdmTripIndex;
	private int favoriteIndex;
	private int visitedIndex;
	private int tripIndex;
	private int showPictureIndex;
	private int featuredIndex;
	private int symbolIndex;

	public CouponListAdapter(GuideBrowserCouponListActivity activity) {
		// Starts with no cursor and flags of 0; cursors arrive through changeCursor or swapCursor.
		super(activity.getApplicationContext(), null, 0);
		this.activity = activity;
		this.bindColumns(null);
	}

	private void bindColumns(Cursor cursor) {
		// A null cursor or a finishing activity leaves the previous indexes untouched.
		if (cursor != null && !activity.isFinishing()) {
			this.idIndex = cursor.getColumnIndex("_id");
			this.municipalityIndex = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
			this.pictureIndex = cursor.getColumnIndex("ZA_ZPICTURE");
			this.nameIndex = cursor.getColumnIndex("ZA_ZNAME");
			this.ratingIndex = cursor.getColumnIndex("ZA_ZRATING");
			this.categoryNameIndex = cursor.getColumnIndex("ZCATEGORY_ZNAME");
			this.distanceIndex = cursor.getColumnIndex("ZA_ZDISTANCE");
			this.latitudeIndex = cursor.getColumnIndex("ZA_ZLATITUDE");
			this.longitudeIndex = cursor.getColumnIndex("ZA_ZLONGITUDE");
			this.priceRangeIndex = cursor.getColumnIndex("ZA_ZPRICERANGE");
			this.usedInTripIndex = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
			this.cityAreaIndex = cursor.getColumnIndex("ZCITYAREA_ZNAME");
			this.idmTripIndex = cursor.getColumnIndex("ZIDMTRIP");
			this.aIdmTripIndex = cursor.getColumnIndex("ZA_ZIDMTRIP");
			this.favoriteIndex = cursor.getColumnIndex("ZA_ZFAVORITE");
			this.visitedIndex = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
			this.tripIndex = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
			this.showPictureIndex = cursor.getColumnIndex("ZSHOW_PICTURE");
			this.featuredIndex = cursor.getColumnIndex("ZA_ZFEATURED");
			this.symbolIndex = cursor.getColumnIndex("ZSYMBOL");

		}
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View view = activity.getInflater().inflate(R.layout.guide_browser_coupon_list_activity_row, null, false);
		// The holder is stored as the view's tag so bindView can reuse the looked-up children on
		// recycled rows.
		final CouponViewHolder holder = new CouponViewHolder(view);
		view.setTag(holder);
		return view;

	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		final CouponViewHolder holder = (CouponViewHolder) view.getTag();
		holder.featuredView.setVisibility(View.GONE);
		// An index of 0 or less skips the featured handling and keeps the row's previous
		// background.
		if (this.featuredIndex > 0) {
			final int featured = cursor.getInt(this.featuredIndex);
			if (featured == 1) {
				holder.featuredView.setVisibility(View.VISIBLE);
				view.setBackgroundColor(AppUtils.getColor(activity.getApplicationContext(), R.color.TGFeaturedColor));
			} else {
				view.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
			}
		}

		// holder.position receives the row's _id value, not its cursor position.
		holder.position = cursor.getInt(this.idIndex);

		final String title = cursor.getString(this.nameIndex);

		final ViewGroup thumbContainer = holder.thumbContainer;

		boolean showPicture = false;
		// Pictures show when the subject shows them for all items. Otherwise, if pictures are set
		// per item, the row's show-picture column must be 1. With no subject info, pictures stay
		// hidden.
		if (activity.subjectInfo != null) {
			if (activity.subjectInfo.showPicture) {
				showPicture = true;
			} else if (activity.subjectInfo.isPicturePerItem()) {
				showPicture = cursor.getInt(this.showPictureIndex) == 1;
			}
		}
		if (showPicture) {
			thumbContainer.setVisibility(View.VISIBLE);
			// The symbol text is set on the image view before loading, and loadImage receives the
			// picture path together with the row's trip id.
			holder.photoView.text = cursor.getString(this.symbolIndex);
			this.activity.loadImage(holder.photoView, cursor.getString(this.pictureIndex),
					cursor.getInt(this.aIdmTripIndex));
		} else {
			thumbContainer.setVisibility(View.GONE);
		}

		holder.titleView.setText(title);

	}

	@Override
	public final void changeCursor(Cursor cursor) {
		// The call is ignored entirely while the activity is finishing, so the old cursor stays in
		// place.
		if (!this.activity.isFinishing()) {
			bindColumns(cursor);
			super.changeCursor(cursor);
		}
	}

	@Override
	public final Cursor swapCursor(Cursor newCursor) {
		// Unlike changeCursor, this swaps the cursor even while the activity is finishing,
		// although bindColumns itself skips in that case. The old cursor is returned rather than
		// closed.
		this.bindColumns(newCursor);
		return super.swapCursor(newCursor);
	}
}
