// Stand-in for com.skobbler.ngx.search.SKSearchResult (Skobbler/Telenav maps SDK 2.x): keeps what is set.
package com.skobbler.ngx.search;

import com.skobbler.ngx.SKCoordinate;

public class SKSearchResult {
	private long id;
	private SKCoordinate location;

	public SKSearchResult() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public SKCoordinate getLocation() {
		return location;
	}
}
