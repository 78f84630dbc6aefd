// Stand-in for com.skobbler.ngx.SKMaps (Skobbler/Telenav maps SDK 2.x): the SDK singleton; keeps the connectivity
// mode it is given.
package com.skobbler.ngx;

public class SKMaps {
	public static final byte CONNECTIVITY_MODE_ONLINE = 1;
	public static final byte CONNECTIVITY_MODE_OFFLINE = 2;

	private static final SKMaps INSTANCE = new SKMaps();

	private byte connectivityMode = CONNECTIVITY_MODE_ONLINE;

	private SKMaps() {
	}

	public static SKMaps getInstance() {
		return INSTANCE;
	}

	public void setConnectivityMode(byte connectivityMode) {
		this.connectivityMode = connectivityMode;
	}

	public enum SKLanguage {
		LANGUAGE_LOCAL, LANGUAGE_EN
	}

	public enum SKDistanceUnitType {
		DISTANCE_UNIT_KILOMETER_METERS, DISTANCE_UNIT_MILES_FEET
	}
}
