/*
 * Abstract overlay base whose subclasses report readiness through isReady.
 */
package com.velbevik.osm.views.overlay;

public abstract class BaseOverlay implements org.mapsforge.android.maps.c.f {
	public abstract boolean isReady();
}
