// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics): keeps the screen name, sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	private String screenName;

	public Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/** Analytics does nothing here: the hit is dropped. */
	public void send(Map<String, String> params) {
	}
}
