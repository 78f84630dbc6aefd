// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Play services maps): a builder that keeps what it is given.
package com.google.android.gms.maps.model;

/**
 * Has only some library options, and no getIcon or getInfoWindowAnchorU/V getters, which the
 * library's class has.
 */
public final class MarkerOptions {
	private LatLng position;
	private BitmapDescriptor icon;
	private String title;
	private String snippet;
	private float infoWindowAnchorU = 0.5f;
	private float infoWindowAnchorV = 0.0f;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng latlng) {
		this.position = latlng;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions infoWindowAnchor(float u, float v) {
		this.infoWindowAnchorU = u;
		this.infoWindowAnchorV = v;
		return this;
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
}
