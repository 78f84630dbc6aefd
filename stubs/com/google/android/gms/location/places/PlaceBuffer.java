// Stand-in for com.google.android.gms.location.places.PlaceBuffer (Google Play services Places).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class PlaceBuffer extends DataBuffer<Place> implements Result {
	private final Status status;

	public PlaceBuffer(Status status, List<Place> places) {
		super(places);
		this.status = status;
	}

	@Override
	public Status getStatus() {
		return status;
	}
}
