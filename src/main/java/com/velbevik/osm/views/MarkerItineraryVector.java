/*
 * Shows a marker in a single color with no glyph, drawn with the itinerary typeface. Both setters
 * store the color, blank the text and set up the paint that MarkerVector draws with.
 */
package com.velbevik.osm.views;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.FontUtils;

/**
 * Marker drawn in the itinerary color with an empty text.
 */
public class MarkerItineraryVector extends MarkerVector {

	public MarkerItineraryVector(Context context) {
		super(context);
	}
	public MarkerItineraryVector(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MarkerItineraryVector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	/**
	 * The text argument is ignored. MarkerVector.setupPaint's edit-mode preview call dispatches
	 * here, so the preview also shows no glyph.
	 */
	@Override
	public final void setColorText(int color, String text) {
		this.color=color;
		this.text="";
		paint.setTypeface(FontUtils.getItineraryTypeface(getContext()));
		paint.setColor(this.color);
	}
	public final void setItineraryColor(int color) {
		this.color=color;
		this.text="";
		paint.setTypeface(FontUtils.getItineraryTypeface(getContext()));
		paint.setColor(this.color);
	}
}
