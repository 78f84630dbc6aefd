// Stand-in for org.mapsforge.android.maps.c.f, the obfuscated OverlayItem of the customised mapsforge 0.3 fork:
// a(zoom, canvas, topLeft) draws the item, topLeft being the canvas's top-left corner in map pixels (the fork
// dropped the BoundingBox argument); answers whether something was drawn.
package org.mapsforge.android.maps.c;

import android.graphics.Canvas;

public interface f {
	boolean a(byte zoomLevel, Canvas canvas, org.mapsforge.a.a.c canvasPosition);
}
