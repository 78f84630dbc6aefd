// Stand-in for com.google.android.gms.location.places.Place (Google Play services Places).
package com.google.android.gms.location.places;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

/**
 * Declares only some of the library's Place getters.
 */
public interface Place {
	String getId();

	CharSequence getName();

	CharSequence getAddress();

	CharSequence getPhoneNumber();

	Uri getWebsiteUri();

	LatLng getLatLng();
}
