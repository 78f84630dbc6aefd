package com.velbevik.view.helper;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.PoiButtonIconTextViewToggle;
import com.velbevik.view.poi.PoiDetailFragment;

/**
 * Shows the visited state of the point of interest: its flag, and the page's VISITED toggle
 */
public final class PoiFlagHelper extends PoiHelper {

	private TextView flagView;

	public PoiFlagHelper(View rootView, PoiDetailFragment fragment) {
		super(rootView, fragment);
		flagView = (TextView) rootView.findViewById(R.id.bookmarkFlagTV);
	}

	/**
	 * @param value Boolean: whether the point of interest is visited
	 */
	@Override
	public void bind(Object value) {
		if (isBound() && flagView != null) {
			flagView.setVisibility(Boolean.TRUE.equals(value) ? View.VISIBLE : View.GONE);
		}
		View toggle = isBound() ? rootView.findViewById(R.id.isVisitedTB2) : null;
		if (toggle instanceof PoiButtonIconTextViewToggle) {
			((PoiButtonIconTextViewToggle) toggle).setChecked(Boolean.TRUE.equals(value));
		}
	}

	@Override
	public void release() {
		super.release();
		flagView = null;
	}
}
