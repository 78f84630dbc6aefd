// Stand-in for com.skobbler.ngx.versioning.SKVersioningManager (Skobbler/Telenav maps SDK 2.x): there is no map
// version server here, so no version event is ever reported; it keeps its listener.
package com.skobbler.ngx.versioning;

public class SKVersioningManager {
	private static final SKVersioningManager INSTANCE = new SKVersioningManager();

	private SKMapUpdateListener mapUpdateListener;

	private SKVersioningManager() {
	}

	public static SKVersioningManager getInstance() {
		return INSTANCE;
	}

	public void setMapUpdateListener(SKMapUpdateListener listener) {
		this.mapUpdateListener = listener;
	}
}
