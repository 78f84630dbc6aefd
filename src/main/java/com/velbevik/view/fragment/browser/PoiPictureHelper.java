package com.velbevik.view.fragment.browser;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.PositionImageView;

/**
 * Picture part of a point of interest row: loads the row's picture, with the subject's symbol shown
 * until it is there.
 */
final class PoiPictureHelper {
	final PoiCursorAdapter adapter;
	public final ViewGroup thumbContainer;
	public final PositionImageView photoView;

	PoiPictureHelper(PoiCursorAdapter adapter, View view) {
		this.adapter = adapter;
		thumbContainer = (ViewGroup) view.findViewById(R.id.poiThumbRL);
		photoView = (PositionImageView) view.findViewById(R.id.photoIV);
	}

	public final void bindCursor(Cursor cursor) {
		if (thumbContainer != null) {
			thumbContainer.setVisibility(View.VISIBLE);
		}
		if (adapter.symbolColumn != -1) {
			photoView.text = cursor.getString(adapter.symbolColumn);
		}
		adapter.fragment.loadImage(photoView, cursor.getString(adapter.pictureColumn),
				adapter.pictureTripIdColumn != -1 ? cursor.getInt(adapter.pictureTripIdColumn) : 0);
	}
}
