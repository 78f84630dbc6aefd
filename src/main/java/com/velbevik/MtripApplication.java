package com.velbevik;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application: keeps the analytics tracker the screens report to.
 */
public class MtripApplication extends Application {

	private Tracker tracker;

	/**
	 * The application's analytics tracker, made the first time it is asked for.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = new Tracker();
		}
		return tracker;
	}
}
