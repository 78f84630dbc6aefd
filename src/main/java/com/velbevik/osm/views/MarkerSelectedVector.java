/*
 * Shows a marker with a larger text size for the selected state; all drawing comes from
 * MarkerVector.
 */
package com.velbevik.osm.views;

import android.content.Context;
import android.util.AttributeSet;

import com.depaso.euskadiguide.R;

public class MarkerSelectedVector extends MarkerVector {
	public MarkerSelectedVector(Context context) {
		super(context);
	}
	public MarkerSelectedVector(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MarkerSelectedVector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Runs from MarkerVector's constructors. super goes first, so the selected dimension replaces
	 * the base text size set there.
	 */
	@Override protected final void setupPaint() {
		super.setupPaint();
		paint.setTextSize( getResources().getDimension(R.dimen.view_marker_text_size_selected));
	}
}
