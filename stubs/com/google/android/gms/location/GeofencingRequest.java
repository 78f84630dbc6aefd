// Stand-in for com.google.android.gms.location.GeofencingRequest (Google Play services location): keeps its geofences.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * No initial trigger is kept, though the library's request carries one set through
 * Builder.setInitialTrigger.
 */
public final class GeofencingRequest {
	private final List<Geofence> geofences;

	GeofencingRequest(List<Geofence> geofences) {
		this.geofences = geofences;
	}

	public List<Geofence> getGeofences() {
		return geofences;
	}

	public static final class Builder {
		private final List<Geofence> geofences = new ArrayList<Geofence>();

		public Builder() {
		}

		public Builder addGeofences(List<Geofence> geofences) {
			if (geofences != null) {
				this.geofences.addAll(geofences);
			}
			return this;
		}

		public GeofencingRequest build() {
			if (geofences.isEmpty()) {
				throw new IllegalArgumentException("No geofence has been added to this request.");
			}
			return new GeofencingRequest(new ArrayList<Geofence>(geofences));
		}
	}
}
