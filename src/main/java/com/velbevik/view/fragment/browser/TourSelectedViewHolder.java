package com.velbevik.view.fragment.browser;

import android.database.Cursor;
import android.view.View;

import com.depaso.euskadiguide.R;

/**
 * Row of a tour shown without a picture: the tour row, its picture area hidden and the row marked
 * selected.
 */
final class TourSelectedViewHolder extends TourViewHolder {
	private final View photoView;

	public TourSelectedViewHolder(PoiCursorAdapter adapter, View view) {
		super(adapter, view);
		photoView = view.findViewById(R.id.poiThumbRL);
	}

	@Override
	public final void onCursorChanged(Cursor results) {
		super.onCursorChanged(results);
		if (photoView != null) {
			photoView.setVisibility(View.GONE);
		}
		itemView.setSelected(true);
	}
}
