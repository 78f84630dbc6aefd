// Stand-in for com.f.a.a.a.b, the obfuscated RequestDeeplink.Builder of the Uber rides SDK: a(String) =
// setClientId, a(d) = setRideParameters, a() = build. Keeps what it is given.
package com.f.a.a.a;

public class b {
	private String clientId;
	private d rideParameters;

	public b() {
	}

	public b a(String clientId) {
		this.clientId = clientId;
		return this;
	}

	public b a(d rideParameters) {
		this.rideParameters = rideParameters;
		return this;
	}

	public c a() {
		return new c(clientId, rideParameters);
	}
}
