/*
 * Holds the thumbnail views of a filtered-list row and writes the row's symbol text into the photo
 * view; subclasses add image loading. The views are looked up once, in the constructor.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.PositionImageView;

class PoiThumbnailHolder {

	public final PositionImageView photo;
	public final ViewGroup thumbnailContainer;
	final FilteredListAdapter context;

	public PoiThumbnailHolder(FilteredListAdapter context, View view) {
		this.context = context;
		this.thumbnailContainer = (ViewGroup) view.findViewById(R.id.poiThumbRL);
		photo = (PositionImageView) view.findViewById(R.id.photoIV);

		// In guideMode, both the photo and its container are sized to a quarter of the screen
		// height using integer division; for example, a screenHeight of 1920 gives 480.
		if (GuideBrowserFilteredListActivity.guideMode == true) {
			AppPreferences appInfo = AppPreferences.getInstance(view.getContext());

			int height = appInfo.screenHeight / 4;

			photo.getLayoutParams().height = height;
			thumbnailContainer.getLayoutParams().height = height;
		}
	}

	public void bindCursor(Cursor cursor) {
		// Sets only the view's text field and loads no image.
		photo.text = cursor.getString(context.symbolIndex);
	}

}
