// Stand-in for com.analytics.sdk.events.TrackingEvent (an analytics SDK of unknown origin): keeps its item id.
package com.analytics.sdk.events;

public class TrackingEvent {
	private String itemId;

	public TrackingEvent() {
	}

	public TrackingEvent setItemId(String itemId) {
		this.itemId = itemId;
		return this;
	}
}
