// Stand-in for com.google.android.gms.location.GeofencingApi (Google Play services location). Geofencing is a
// device service that is not here: nothing is watched, adding answers GEOFENCE_NOT_AVAILABLE, and removing
// succeeds. It keeps the last request it was given (dropped again on removal), as the map stand-ins keep their state;
// a run or test delivers the transitions itself, the way the system would.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GeofencingApi {
	private GeofencingRequest lastRequest;

	GeofencingApi() {
	}

	/** The request last added and not removed since, or null. */
	public GeofencingRequest getLastRequest() {
		return lastRequest;
	}

	public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
			PendingIntent pendingIntent) {
		lastRequest = request;
		return new PendingResult<Status>(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
	}

	public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
		lastRequest = null;
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}
}
