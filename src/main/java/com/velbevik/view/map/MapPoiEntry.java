/*
 * Plain mutable record of a map point's position, id, index and enabled flag.
 */
package com.velbevik.view.map;

public class MapPoiEntry {
	public boolean enabled;
	public double longitude;
	public int id;
	public double latitude;
	public int index;

	@Override
	public String toString() {
		return " id " + id;
	}
}
