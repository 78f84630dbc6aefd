/*
 * Extends a located item with display state: zoom, size, priority, selection and screen position.
 * Equality depends only on poiId.
 */
package com.velbevik.osm.geo;

import com.velbevik.model.LocatedItem;
import com.velbevik.model.PointOfInterest2;

public final class OsmLocation extends LocatedItem {
	public boolean visible;
	public int zoom = 14;
	public int size;
	public int priority;
	public boolean selected;
	public int xPos;
	public int yPos;
	public String label;
	public int rank;

	public OsmLocation() {
	}

	public OsmLocation(double lat, double lon) {
		super(lat, lon);
	}

	public OsmLocation(PointOfInterest2 poi) {
		super(poi);
		// Priority takes the value of poiId. The screen position is filled from the POI's
		// lastIndex and sortIndex.
		priority = poiId;
		xPos = poi.lastIndex;
		yPos = poi.sortIndex;
		selected = false;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof OsmLocation)) {
			return false;
		} else {
			OsmLocation loc = (OsmLocation) o;
			// Locations with the same poiId are equal, even when their coordinates or labels
			// differ.
			return (poiId == loc.poiId);
		}
	}

}
