// Stand-in for com.facebook.ProfileTracker (Facebook Android SDK 4.x): tracks from construction until stopped; the
// profile never changes here (nobody signs in), so onCurrentProfileChanged is never called.
package com.facebook;

public abstract class ProfileTracker {
	private boolean tracking;

	public ProfileTracker() {
		startTracking();
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void startTracking() {
		tracking = true;
	}

	public void stopTracking() {
		tracking = false;
	}
}
