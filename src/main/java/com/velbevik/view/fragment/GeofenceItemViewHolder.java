/*
 * Shows one geofence subject as a title and a switch, and turns a tap on either the row or the
 * switch into a flip of that subject's geofence flag. bind copies the item's fields into the
 * views. onClick fetches the item again through the adapter, inverts its flag, updates the switch
 * and writes the new 0 or 1 to the zsubject table for that trip.
 */
package com.velbevik.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.SwitchButtonSmall;

final	class GeofenceItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private final SwitchButtonSmall switchButton;
	private TextView titleView;
	private int position;
	private int tripId;
	final 	GeofenceItemAdapter adapter;

	public GeofenceItemViewHolder(GeofenceItemAdapter adapter, View vi) {
		super(vi);
		this.adapter								= adapter;
		titleView										= (TextView)vi.findViewById(R.id.titleTV);
		switchButton									= (SwitchButtonSmall)vi.findViewById(R.id.activeSB);
		
		switchButton.setOnClickListener(this);
		vi.setOnClickListener(this);
	}


	public final void bind(GeofenceItem item) {
		this.position	= item.cursorPosition;
		titleView.setText(item.subjectTranslation);
		this.tripId		= item.tripId;
		switchButton.setChecked(item.geofenceActive);
		titleView.setEnabled(item.geofenceActive);
	}

	@Override
	public final void onClick(View v) {
		// tripId is set only by bind and defaults to 0, so a holder bound with a trip id of zero
		// or below ignores taps.
		if(tripId > 0){
			final int adapterPosition	= getAdapterPosition();
			// NO_POSITION means the holder is no longer tied to an adapter row, so no item is
			// fetched and the tap is dropped.
			final GeofenceItem item	= adapterPosition != RecyclerView.NO_POSITION ? adapter.getItemAt(adapterPosition) : null;
			if(item != null) {
				item.geofenceActive	= !item.geofenceActive;
				switchButton.setChecked(item.geofenceActive);
				adapter.fragment.getDatabase().execSql(new StringBuilder()
				.append("update zsubject set ZA_GEOFENCE_ACTIVE=").append(item.geofenceActive ? 1 : 0)
				.append(" where zidmtrip =")
				.append(item.tripId)
				.toString());
			}
		}
	}
}
