// Stand-in for com.facebook.AccessToken (Facebook Android SDK 4.x): sign-in is not rebuilt, so nobody is signed
// in and there is no current token.
package com.facebook;

public final class AccessToken {
	private final String token;

	AccessToken(String token) {
		this.token = token;
	}

	public static AccessToken getCurrentAccessToken() {
		return null;
	}

	public String getToken() {
		return token;
	}
}
