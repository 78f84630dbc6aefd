// Stand-in for com.skobbler.ngx.map.SKAnimationSettings (Skobbler/Telenav maps SDK 2.x).
package com.skobbler.ngx.map;

public class SKAnimationSettings {
	public static final SKAnimationSettings ANIMATION_NONE = new SKAnimationSettings();

	public SKAnimationSettings() {
	}
}
