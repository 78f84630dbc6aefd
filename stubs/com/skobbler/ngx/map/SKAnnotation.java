// Stand-in for com.skobbler.ngx.map.SKAnnotation (Skobbler/Telenav maps SDK 2.x): a map marker; keeps what is set.
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKAnnotation {
	private int uniqueID;
	private SKCoordinate location;
	private SKScreenPoint offset = new SKScreenPoint();
	private SKAnnotationView annotationView;

	public SKAnnotation() {
	}

	public int getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(int uniqueID) {
		this.uniqueID = uniqueID;
	}

	public SKCoordinate getLocation() {
		return location;
	}

	public void setLocation(SKCoordinate location) {
		this.location = location;
	}

	public SKScreenPoint getOffset() {
		return offset;
	}

	public void setAnnotationView(SKAnnotationView annotationView) {
		this.annotationView = annotationView;
	}
}
