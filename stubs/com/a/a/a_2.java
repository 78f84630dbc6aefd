// Stand-in for com.a.a.a_2, an obfuscated crash reporter (probably Crashlytics): a(key, value) = setString, the
// custom keys sent with a crash report. Nothing is reported here; the keys are kept.
package com.a.a;

import java.util.concurrent.ConcurrentHashMap;

public class a_2 {
	private static final ConcurrentHashMap<String, String> KEYS = new ConcurrentHashMap<String, String>();

	private a_2() {
	}

	public static void a(String key, String value) {
		if (key != null) {
			KEYS.put(key, value != null ? value : "");
		}
	}
}
