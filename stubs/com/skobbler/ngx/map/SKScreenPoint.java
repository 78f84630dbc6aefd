// Stand-in for com.skobbler.ngx.map.SKScreenPoint (Skobbler/Telenav maps SDK 2.x): a point on the screen, in pixels.
package com.skobbler.ngx.map;

public class SKScreenPoint {
	private float x;
	private float y;

	public SKScreenPoint() {
	}

	public SKScreenPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
