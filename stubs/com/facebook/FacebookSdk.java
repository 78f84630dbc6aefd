// Stand-in for com.facebook.FacebookSdk (Facebook Android SDK 4.x): sign-in and sharing are not rebuilt here;
// initialising only remembers the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static volatile Context applicationContext;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}
}
