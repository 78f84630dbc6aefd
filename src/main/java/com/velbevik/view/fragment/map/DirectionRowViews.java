/*
 * Caches the three text views of one direction row, found once in the row's view, along with a
 * latitude and longitude that callers can attach to the row.
 */
package com.velbevik.view.fragment.map;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class DirectionRowViews {
	final TextView directionText;
	final TextView directionsInstructionsView;
	final TextView distanceView;
	
	/**
	 * Not set by the constructor; both stay 0.0 until a caller assigns them.
	 */
	public double latitude;
	public double longitude;
	
	public DirectionRowViews(final View rowView) {
		this.directionText = (TextView) rowView.findViewById(R.id.directionTV);
		this.directionsInstructionsView = (TextView) rowView.findViewById(R.id.directionsInstructionsTV);
		this.distanceView = (TextView) rowView.findViewById(R.id.distanceTV);
	}
}
