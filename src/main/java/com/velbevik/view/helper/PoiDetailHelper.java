package com.velbevik.view.helper;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.view.poi.PoiDetailFragment;

/**
 * Shows the further details of the point of interest (a text), hidden when there are none
 */
public final class PoiDetailHelper extends PoiHelper {

	private TextView detailsView;

	public PoiDetailHelper(View rootView, PoiDetailFragment fragment) {
		super(rootView, fragment);
		detailsView = (TextView) rootView.findViewById(R.id.poiDetailsTV);
	}

	/**
	 * @param value the details, a text (CharSequence), or null
	 */
	@Override
	public void bind(Object value) {
		if (!isBound() || detailsView == null) {
			return;
		}
		CharSequence text = value instanceof CharSequence ? (CharSequence) value : value != null ? value.toString() : null;
		if (text == null || text.toString().trim().length() == 0) {
			detailsView.setVisibility(View.GONE);
		} else {
			detailsView.setText(text);
			detailsView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void release() {
		super.release();
		detailsView = null;
	}
}
