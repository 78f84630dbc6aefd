// Stand-in for com.skobbler.ngx.map.SKMapSettings (Skobbler/Telenav maps SDK 2.x): keeps the settings it is given.
package com.skobbler.ngx.map;

/**
 * Holds map settings in private fields that nothing reads, so no setter changes the map, unlike
 * the SDK, where these settings govern gestures, following and the compass.
 */
public class SKMapSettings {
	private SKMapFollowerMode followerMode = SKMapFollowerMode.NONE;
	private boolean mapRotationEnabled = true;
	private boolean mapZoomingEnabled = true;
	private boolean mapPanningEnabled = true;
	private boolean zoomWithAnchorEnabled;
	private boolean inertiaRotatingEnabled = true;
	private boolean inertiaZoomingEnabled = true;
	private boolean inertiaPanningEnabled = true;
	private boolean compassShown;
	private SKMapInternationalizationSettings mapInternationalizationSettings = new SKMapInternationalizationSettings();

	SKMapSettings() {
	}

	public void setFollowerMode(SKMapFollowerMode followerMode) {
		this.followerMode = followerMode;
	}

	public void setMapRotationEnabled(boolean enabled) {
		this.mapRotationEnabled = enabled;
	}

	public void setMapZoomingEnabled(boolean enabled) {
		this.mapZoomingEnabled = enabled;
	}

	public void setMapPanningEnabled(boolean enabled) {
		this.mapPanningEnabled = enabled;
	}

	public void setZoomWithAnchorEnabled(boolean enabled) {
		this.zoomWithAnchorEnabled = enabled;
	}

	public void setInertiaRotatingEnabled(boolean enabled) {
		this.inertiaRotatingEnabled = enabled;
	}

	public void setInertiaZoomingEnabled(boolean enabled) {
		this.inertiaZoomingEnabled = enabled;
	}

	public void setInertiaPanningEnabled(boolean enabled) {
		this.inertiaPanningEnabled = enabled;
	}

	public void setCompassShown(boolean shown) {
		this.compassShown = shown;
	}

	public void setMapInternationalizationSettings(SKMapInternationalizationSettings settings) {
		this.mapInternationalizationSettings = settings;
	}

	public enum SKMapFollowerMode {
		NONE, POSITION, HISTORIC_POSITION, NAVIGATION
	}
}
