// Stand-in for com.facebook.login.LoginBehavior (Facebook Android SDK 4.x).
package com.facebook.login;

public enum LoginBehavior {
	NATIVE_WITH_FALLBACK, NATIVE_ONLY, SUPPRESS_SSO, WEB_ONLY
}
