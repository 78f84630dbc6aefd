// Stand-in for com.skobbler.ngx.positioner.SKPositionerManager (Skobbler/Telenav maps SDK 2.x): keeps the last
// position reported to it.
package com.skobbler.ngx.positioner;

public class SKPositionerManager {
	private static final SKPositionerManager INSTANCE = new SKPositionerManager();

	private volatile SKPosition currentGPSPosition;

	private SKPositionerManager() {
	}

	public static SKPositionerManager getInstance() {
		return INSTANCE;
	}

	public void reportNewGPSPosition(SKPosition position) {
		this.currentGPSPosition = position;
	}
}
