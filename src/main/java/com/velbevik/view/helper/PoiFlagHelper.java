package com.velbevik.view.helper;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.view.poi.PoiDetailFragment;

/**
 * Shows the bookmark flag of the point of interest
 */
public final class PoiFlagHelper extends PoiHelper {

	private TextView flagView;

	public PoiFlagHelper(View rootView, PoiDetailFragment fragment) {
		super(rootView, fragment);
		flagView = (TextView) rootView.findViewById(R.id.bookmarkFlagTV);
	}

	/**
	 * @param value Boolean: whether the point of interest is bookmarked
	 */
	@Override
	public void bind(Object value) {
		if (isBound() && flagView != null) {
			flagView.setVisibility(Boolean.TRUE.equals(value) ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void release() {
		super.release();
		flagView = null;
	}
}
