/*
 * Holds a key/value tag with type, weight and zoom limits. Equality compares only typeId.
 */
package com.velbevik.osm.geo;

public class OsmTag {
	public String key;
	public String value;
	public int typeId, weight, minZoom, maxZoom;

	@Override
	public boolean equals(Object o) {
		return (o instanceof OsmTag) && typeId == ((OsmTag) o).typeId;
	}

}
