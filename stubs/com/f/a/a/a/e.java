// Stand-in for com.f.a.a.a.e, the obfuscated RideParameters.Builder of the Uber rides SDK: a() =
// setPickupToMyLocation, a(lat, lon, nickname, address) = setDropoffLocation, b() = build. Keeps what it is given.
package com.f.a.a.a;

public class e {
	private boolean pickupToMyLocation;
	private float dropoffLatitude;
	private float dropoffLongitude;
	private String dropoffNickname;
	private String dropoffAddress;

	public e() {
	}

	public e a() {
		this.pickupToMyLocation = true;
		return this;
	}

	public e a(float latitude, float longitude, String nickname, String address) {
		this.dropoffLatitude = latitude;
		this.dropoffLongitude = longitude;
		this.dropoffNickname = nickname;
		this.dropoffAddress = address;
		return this;
	}

	public d b() {
		return new d(pickupToMyLocation, dropoffLatitude, dropoffLongitude, dropoffNickname, dropoffAddress);
	}
}
