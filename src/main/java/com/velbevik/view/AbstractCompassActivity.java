/*
 * Ties an orientation tracker to the activity lifecycle: checkServices creates it, onResume starts
 * it, onPause and onDestroy stop it, and onLocationReceived passes each location to it. The
 * getDistanceTo methods return the tracker's relative bearing toward a coordinate.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.Bundle;

import com.velbevik.storage.OrientationTracker;
import com.velbevik.storage.ProgressListener;

public abstract class AbstractCompassActivity extends AbstractFacebookActivity implements ProgressListener {
	private OrientationTracker compassSensor;

	@Override
	public boolean isAnalyticsEnabled() {
		return true;
	}

	@Override
	protected void onResume() {
		// The tracker exists only if checkServices created it, so each lifecycle call checks for
		// null first.
		if (compassSensor != null) {
			compassSensor.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (compassSensor != null) {
			compassSensor.stop();
		}
		super.onPause();
	}

	@Override
	public boolean isFacebookEnabled() {
		return false;
	}

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		// A subclass returning false here gets no tracker, so every null-guarded call does
		// nothing.
		if (shouldCreateCompass()) {
			this.compassSensor = new OrientationTracker(this, screenMode, getApplicationContext());
		}
	}

	@SuppressWarnings("static-method")
	public boolean shouldCreateCompass() {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (compassSensor != null) {
			this.compassSensor.stop();
		}
		// Clearing the field makes later location callbacks do nothing.
		this.compassSensor = null;
	}

	@Override
	public void onLocationReceived(Location location) {
		if (compassSensor != null) {
			this.compassSensor.setLocation(location);
		}
	}

	/**
	 * There is no null check here, so without a tracker this throws NullPointerException.
	 */
	public final float getDistanceTo(double latitude, double longitude, float defaultDirection) {
		return compassSensor.getRelativeBearing(latitude, longitude, defaultDirection);
	}

	public final float getDistanceTo(double latitude, double longitude) {
		return compassSensor.getRelativeBearing(latitude, longitude);
	}
}
