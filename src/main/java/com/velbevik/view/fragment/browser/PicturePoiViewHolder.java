/*
 * Row holder for points of interest shown with a picture: it binds price, visit and shared row
 * fields through PriceViewHolder, then hands the same cursor row to a PoiPictureHelper for the
 * picture.
 */
package com.velbevik.view.fragment.browser;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.Tracker2;

final class PicturePoiViewHolder extends PriceViewHolder {
	public final PoiPictureHelper pictureHelper;
	final PoiCursorAdapter adapter15;

	public PicturePoiViewHolder(final PoiCursorAdapter adapter, final View view) {
		super(adapter, view);
		this.adapter15= adapter;
		pictureHelper = new PoiPictureHelper(adapter, view);
	}
	
	@Override
	public final void onCursorChanged(Cursor results) {
		super.onCursorChanged(results);
		pictureHelper.bindCursor(results);
		new StringBuilder().append(this.getClass().toString()).append(".ViewCacheAdapterPicture.bindDefaultView");
		new Tracker2();
	}
}
