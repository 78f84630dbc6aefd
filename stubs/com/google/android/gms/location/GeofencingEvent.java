// Stand-in for com.google.android.gms.location.GeofencingEvent (Google Play services location): reads the event
// from the intent extras under the real keys (the triggering geofences as a list of request ids).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the error code, transition and triggering geofences from intent extras, but builds each
 * geofence from its request id alone with zero coordinates and radius, unlike the real event,
 * whose geofences keep their region.
 */
public final class GeofencingEvent {
	static final String EXTRA_ERROR_CODE = "gms_error_code";
	static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
	static final String EXTRA_GEOFENCE_LIST = "com.google.android.location.intent.extra.geofence_list";

	private final int errorCode;
	private final int transition;
	private final List<Geofence> triggeringGeofences;

	private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
		this.errorCode = errorCode;
		this.transition = transition;
		this.triggeringGeofences = triggeringGeofences;
	}

	public static GeofencingEvent fromIntent(Intent intent) {
		if (intent == null) {
			return null;
		}
		int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
		int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
		if (transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_EXIT
				&& transition != Geofence.GEOFENCE_TRANSITION_DWELL) {
			transition = -1;
		}
		List<Geofence> fences = null;
		ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_GEOFENCE_LIST);
		if (ids != null) {
			fences = new ArrayList<Geofence>(ids.size());
			for (String id : ids) {
				fences.add(new Geofence(id, 0, 0, 0, Geofence.NEVER_EXPIRE, transition));
			}
		}
		return new GeofencingEvent(errorCode, transition, fences);
	}

	public boolean hasError() {
		return errorCode != -1;
	}

	public int getGeofenceTransition() {
		return transition;
	}

	public List<Geofence> getTriggeringGeofences() {
		return triggeringGeofences;
	}
}
