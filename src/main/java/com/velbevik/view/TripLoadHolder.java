/*
 * Displays one trip's title and start-end dates and runs a LoadTripTask when the row is tapped.
 * The position saved in bind is looked up again through the adapter at click time, so the task
 * gets the trip the row currently shows.
 */
package com.velbevik.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.model.BookingInfo;

final class TripLoadHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	
	public final TextView dateView;
	public final TextView titleView;
	private int position;
	
	final TripLoadAdapter adapter;
	
	public TripLoadHolder(TripLoadAdapter adapter, View view) {
		super(view);
		this.adapter = adapter;
		titleView = (TextView) view.findViewById(R.id.titleNameTV);
		dateView = (TextView) view.findViewById(R.id.dateTV);
		view.setOnClickListener(this);
	}

	public final void bind(final BookingInfo trip, final int position) {
		this.position = position;
		titleView.setText(trip.title);
		// Dates are written only when the activity has a formatter, as the formatted start and end
		// joined by a hyphen.
		if(adapter.activity.dateFormat != null) {
			dateView.setText(adapter.activity.dateFormat.format(trip.startDate).concat("-").concat(adapter.activity.dateFormat.format(trip.endDate)));
		}
	}
	
	@Override
	public void onClick(View v) {
		new LoadTripTask(adapter.activity).execute(new BookingInfo[]{adapter.getTrip(position)});
	}
	
}
