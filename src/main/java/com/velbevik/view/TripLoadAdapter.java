/*
 * Feeds booked trips to a RecyclerView, creating a TripLoadHolder per row that binds the title and
 * dates and starts the import on tap. getTrip does the bounds check for binding and ids. A
 * negative or out-of-range position, or a null list, gives null; binding is then skipped and
 * getItemId returns -1. Otherwise the trip's sequence serves as the id.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.model.BookingInfo;

import java.util.ArrayList;

final class TripLoadAdapter extends RecyclerView.Adapter {
	
	private final ArrayList<BookingInfo> trips;
	
	final GuideLoadTripActivity activity;
	
	TripLoadAdapter(GuideLoadTripActivity activity, final ArrayList<BookingInfo> trips, byte unused) {
		this(activity, trips);
	}
	
	private TripLoadAdapter(GuideLoadTripActivity activity, final ArrayList<BookingInfo> trips) {
		super();
		this.activity = activity;
		this.trips = trips;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return new TripLoadHolder(this, inflater.inflate(R.layout.guide_load_trip_items, parent, false));
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final BookingInfo current = getTrip(position);
		if(current != null) {
            ((TripLoadHolder) holder).bind(current, position);
        }
	}

	final BookingInfo getTrip(final int position) {
		return (position >= 0 && trips != null && position < trips.size()) ? trips.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		final BookingInfo current = getTrip(position);
		return current != null ? current.sequence : -1;
	}
	
	@Override
	public int getItemCount() {
		return trips != null ? trips.size() : 0;
	}
	
}
