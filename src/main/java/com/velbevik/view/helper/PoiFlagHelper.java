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
		if (!isBound()) {
			return;
		}
		boolean visited = Boolean.TRUE.equals(value);
		if (flagView != null) {
			flagView.setVisibility(visited ? View.VISIBLE : View.GONE);
		}
		View toggle = rootView.findViewById(R.id.isVisitedTB2);
		if (toggle instanceof PoiButtonIconTextViewToggle) {
			((PoiButtonIconTextViewToggle) toggle).setChecked(visited);
		}
	}

	@Override
	public void release() {
		super.release();
		flagView = null;
	}
}
