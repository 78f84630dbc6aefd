/*
 * Receives the ready GoogleMap, stores it in its owning GoogleMtripMap, and then passes it to the
 * caller's callback if one was given.
 */
package com.velbevik.map.google;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

final class MapReadyWrapper implements OnMapReadyCallback {
	final GoogleMtripMap owner;

	MapReadyWrapper(GoogleMtripMap owner, OnMapReadyCallback callback2) {
		this.owner = owner;
		this.callback = callback2;
	}

	final OnMapReadyCallback callback;

	/**
	 * Based on {@link OnMapReadyCallback}.
	 */
	@Override
	public final void onMapReady(GoogleMap map) {
		// Set first, so the callback can already use the owner's map methods.
		owner.map = map;
		if (callback != null) {
			callback.onMapReady(map);
		}
	}
}
