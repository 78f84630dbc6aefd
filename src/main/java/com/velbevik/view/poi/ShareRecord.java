/*
 * Pairs a POI fragment with the journal map marker being shared from it.
 */
package com.velbevik.view.poi;

import com.velbevik.model.MapMarker;

final class ShareRecord {
	
	final MapMarker poi;
	final PoiFragment fragment;
	
	ShareRecord(PoiFragment fragment, MapMarker marker) {
		this.fragment = fragment;
		this.poi = marker;
	}
}
