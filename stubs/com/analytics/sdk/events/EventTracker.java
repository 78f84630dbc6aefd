// Stand-in for com.analytics.sdk.events.EventTracker (an analytics SDK of unknown origin): analytics do nothing
// here, events are dropped.
package com.analytics.sdk.events;

public class EventTracker {
	private static final EventTracker INSTANCE = new EventTracker();

	private EventTracker() {
	}

	public static EventTracker getInstance() {
		return INSTANCE;
	}

	public void logEvent(TrackingEvent event) {
	}
}
