// Stand-in for com.google.android.gms.location.GeofencingApi (Google Play services location). Geofencing is a
// device service that is not here: nothing is registered, adding answers GEOFENCE_NOT_AVAILABLE, and removing
// (there is nothing to remove) succeeds.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GeofencingApi {
	GeofencingApi() {
	}

	public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
			PendingIntent pendingIntent) {
		return new PendingResult<Status>(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
	}

	public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}
}
