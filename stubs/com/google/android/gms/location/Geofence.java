// Stand-in for com.google.android.gms.location.Geofence (Google Play services location): a plain value class.
package com.google.android.gms.location;

public final class Geofence {
	public static final int GEOFENCE_TRANSITION_ENTER = 1;
	public static final int GEOFENCE_TRANSITION_EXIT = 2;
	public static final int GEOFENCE_TRANSITION_DWELL = 4;
	public static final long NEVER_EXPIRE = -1L;

	private final String requestId;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final long expirationDuration;
	private final int transitionTypes;

	Geofence(String requestId, double latitude, double longitude, float radius, long expirationDuration,
			int transitionTypes) {
		this.requestId = requestId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expirationDuration = expirationDuration;
		this.transitionTypes = transitionTypes;
	}

	public String getRequestId() {
		return requestId;
	}

	public float getRadius() {
		return radius;
	}

	public static final class Builder {
		private String requestId;
		private double latitude;
		private double longitude;
		private float radius;
		private boolean regionSet;
		private long expirationDuration = Long.MIN_VALUE;
		private int transitionTypes;

		public Builder() {
		}

		public Builder setRequestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			this.regionSet = true;
			return this;
		}

		public Builder setExpirationDuration(long durationMillis) {
			this.expirationDuration = durationMillis;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			this.transitionTypes = transitionTypes;
			return this;
		}

		public Geofence build() {
			if (requestId == null) {
				throw new IllegalArgumentException("Request ID not set.");
			}
			// A dwell transition needs no loitering delay here; the real Builder refuses to build
			// one without a non-negative setLoiteringDelay.
			if (transitionTypes == 0) {
				throw new IllegalArgumentException("Transitions types not set.");
			}
			if (!regionSet) {
				throw new IllegalArgumentException("Geofence region not set.");
			}
			if (expirationDuration == Long.MIN_VALUE) {
				throw new IllegalArgumentException("Expiration not set.");
			}
			return new Geofence(requestId, latitude, longitude, radius, expirationDuration, transitionTypes);
		}
	}
}
