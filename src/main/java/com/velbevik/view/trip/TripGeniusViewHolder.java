/*
 * Caches a row's name label and seek bar, plus the category id last bound to it, so the seek bar
 * listener saves under the right key.
 */
package com.velbevik.view.trip;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class TripGeniusViewHolder {
	protected Integer categoryId;
	final TripGeniusAdapter adapter;

	public final TextView nameView;
	public final SeekBar intensityBar;

	public TripGeniusViewHolder(TripGeniusAdapter adapter, View view) {
		this.adapter = adapter;
		nameView = (TextView) view.findViewById(R.id.itemName);
		intensityBar = (SeekBar) view.findViewById(R.id.itemSB);
	}
}
