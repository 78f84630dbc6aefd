/*
 * Holds a reference to the POI fragment it was created for.
 */
package com.velbevik.view.poi;

final class ShareActivityHolder {

	final PoiFragment fragment;
	
	ShareActivityHolder(PoiFragment fragment) {
		this.fragment = fragment;
	}
}
