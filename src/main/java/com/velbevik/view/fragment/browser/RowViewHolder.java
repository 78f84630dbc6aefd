package com.velbevik.view.fragment.browser;

import android.database.Cursor;
import android.view.View;

import com.depaso.euskadiguide.R;

/**
 * Row of a point of interest without picture in the classic (not guide mode) browser list: the price,
 * area and distance row with its picture area hidden.
 */
final class RowViewHolder extends PriceViewHolder {
	private final View photoView;

	public RowViewHolder(PoiCursorAdapter adapter, View view) {
		super(adapter, view);
		photoView = view.findViewById(R.id.poiThumbRL);
	}

	@Override
	public final void onCursorChanged(Cursor results) {
		super.onCursorChanged(results);
		if (photoView != null) {
			photoView.setVisibility(View.GONE);
		}
	}
}
