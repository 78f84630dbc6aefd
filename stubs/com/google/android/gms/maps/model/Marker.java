// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps): a marker kept by the map stand-in.
package com.google.android.gms.maps.model;

public final class Marker {
	private LatLng position;
	private String title;
	private String snippet;
	private boolean infoWindowShown;

	/**
	 * Icon and info window anchor are dropped here.
	 */
	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** Nothing is drawn here: the marker only remembers that its info window is open. */
	public void showInfoWindow() {
		infoWindowShown = true;
	}
}
