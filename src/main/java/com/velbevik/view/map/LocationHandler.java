/*
 * Handles messages whose payload is a Location fix and routes each fix to the map activity. A fix
 * that fails the activity's validity check stops the location tracker's updates. A valid fix goes
 * to the activity, and in follow mode it also moves the map fragment to the fix. The activity is
 * held only weakly, so the handler does not keep it reachable.
 */
package com.velbevik.view.map;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.velbevik.location.LocationFinder;
import com.velbevik.util.AppUtils;

import java.lang.ref.WeakReference;

final class LocationHandler extends Handler {
	/**
	 * Référence faible vers l'activité de la carte
	 */
	private final WeakReference<AbstractMapViewActivity> activityRef;

	public LocationHandler(final AbstractMapViewActivity cr) {
		super();
		this.activityRef = new WeakReference<AbstractMapViewActivity>(cr);
	}

	/**
	 * Traitement des messages envoyés à notre {@link Handler}
	 */
	@Override
	public final void handleMessage(final Message msg) {
		try {
			AbstractMapViewActivity activity = activityRef.get();
			// The activity may have been collected or may be finishing by the time the message
			// arrives, so in either case the fix is dropped.
			if (activity != null && !activity.isFinishing() && msg != null) {
				Location location = (Location) msg.obj;
				if (!activity.isLocationValid(location, activity.getGuideDao(), true)) {
					LocationFinder locationTracker = activity.getLocationTracker();
					if (locationTracker != null) {
						// An invalid fix stops all further tracker updates rather than waiting for
						// a better one.
						locationTracker.removeUpdates();
					}
				} else {
					activity.onLocationReceived(location);
					if (activity.isLocationFollowing()) {
						activity.onFollowLocationUpdate();
						activity.mapFragment.moveToLocation(location);
						activity.mapFragment.onLocationUpdate(location);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including msg.obj not being a Location, is logged and swallowed so the
			// message loop keeps running.
			AppUtils.logException(e, false);
		}
	}
}
