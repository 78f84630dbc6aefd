/*
 * Holds the three text views of one directions banner row, looked up by id from the inflated view,
 * plus the coordinates of that row's route point.
 */
package com.velbevik.view.fragment.map;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class DirectionViewHolder {
  final TextView directionText;
  final TextView instructionsText;
  final TextView distanceText;
  public double latitude;
  public double longitude;

  public DirectionViewHolder(final View view) {
    this.directionText = (TextView) view.findViewById(R.id.directionTV);
    this.instructionsText = (TextView) view
        .findViewById(R.id.directionsInstructionsTV);
    this.distanceText = (TextView) view.findViewById(R.id.distanceTV);
  }
}
