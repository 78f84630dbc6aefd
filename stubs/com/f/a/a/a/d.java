// Stand-in for com.f.a.a.a.d, the obfuscated RideParameters of the Uber rides SDK: the pickup and drop-off of a
// ride request, as its builder e was given them.
package com.f.a.a.a;

public class d {
	final boolean pickupToMyLocation;
	final float dropoffLatitude;
	final float dropoffLongitude;
	final String dropoffNickname;
	final String dropoffAddress;

	d(boolean pickupToMyLocation, float dropoffLatitude, float dropoffLongitude, String dropoffNickname,
			String dropoffAddress) {
		this.pickupToMyLocation = pickupToMyLocation;
		this.dropoffLatitude = dropoffLatitude;
		this.dropoffLongitude = dropoffLongitude;
		this.dropoffNickname = dropoffNickname;
		this.dropoffAddress = dropoffAddress;
	}
}
