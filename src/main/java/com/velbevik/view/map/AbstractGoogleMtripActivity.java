/*
 * Map activity base tied to a GoogleMapFragment type, holding one GeoBounds reference that is
 * cleared after destruction.
 */
package com.velbevik.view.map;

import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.view.fragment.map.GoogleMapFragment;

public abstract class AbstractGoogleMtripActivity<T extends GoogleMapFragment> extends AbstractMapViewActivity<T> {
	
	protected GeoBounds osmMap;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		osmMap = null;
	}
}
