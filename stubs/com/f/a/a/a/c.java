// Stand-in for com.f.a.a.a.c, the obfuscated RequestDeeplink of the Uber rides SDK (the project does not name
// this type; b.a() builds it): a(Context) = execute. There is no Uber app or server here: the deep link opens
// nothing.
package com.f.a.a.a;

import android.content.Context;

public class c {
	final String clientId;
	final d rideParameters;

	c(String clientId, d rideParameters) {
		this.clientId = clientId;
		this.rideParameters = rideParameters;
	}

	public void a(Context context) {
	}
}
