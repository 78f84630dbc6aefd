package com.velbevik.view.journal;

import android.view.View;
import android.widget.ImageView;

import com.depaso.euskadiguide.R;

/**
 * View holder for a journal photo item.
 */
final class PhotoViewHolder {

	public ImageView photoView;
	// adapter position
	public int position;

	/**
	 * VIew holder for the journal item
	 * 
	 * @param view
	 *            parent view
	 */
	public PhotoViewHolder(View view) {
		photoView = (ImageView) view.findViewById(R.id.photoIV);
	}
}
