// Stand-in for com.android.vending.licensing.n, the obfuscated PreferenceObfuscator of the licence verification
// library (LVL) as the project customised it: util.AppPreferences keeps every setting through it. Values are
// stored as strings in the SharedPreferences given; with secure = true they are encrypted by the a_2
// obfuscator under their key, otherwise kept plain. Writes are applied at once (reads see them); the
// commit flags and b() also write them to disk synchronously.
//   String b(key, default, secure) / boolean a(key, default, secure) / int b(key, default, secure): read
//   void a(key, String|int value, secure) / void a(key, boolean value, secure, commit): write
//   long b(key, default) / float b(key, default) read, void a(key, long|float value) write (plain)
//   boolean a(key): contains; void a(key, commit): remove; void a(commit, keys...): remove several
//   String b(value): the value obfuscated (for storing elsewhere); String c(value): the plain text of such a
//   value (the value itself if it is not obfuscated)
//   void a(): apply; void b(): commit
package com.android.vending.licensing;

import android.content.SharedPreferences;

public class n {
	/** The key under which b(String)/c(String) obfuscate values stored outside the preferences. */
	private static final String VALUE_KEY = "";

	private final SharedPreferences preferences;
	private final a_2 obfuscator;

	public n(SharedPreferences preferences, a_2 obfuscator) {
		this.preferences = preferences;
		this.obfuscator = obfuscator;
	}

	private String read(String key, boolean secure) {
		String stored;
		try {
			stored = preferences.getString(key, null);
		} catch (ClassCastException e) {
			return null;
		}
		if (stored == null || !secure) {
			return stored;
		}
		try {
			return obfuscator.unobfuscate(stored, key);
		} catch (ValidationException e) {
			return null;
		}
	}

	private void write(String key, String value, boolean secure, boolean commit) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, secure ? obfuscator.obfuscate(value, key) : value);
		if (commit) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	/** getString */
	public String b(String key, String defValue, boolean secure) {
		String value = read(key, secure);
		return value != null ? value : defValue;
	}

	/** putString */
	public void a(String key, String value, boolean secure) {
		write(key, value, secure, false);
	}

	/** getBoolean */
	public boolean a(String key, boolean defValue, boolean secure) {
		String value = read(key, secure);
		return value != null ? Boolean.parseBoolean(value) : defValue;
	}

	/** putBoolean, written to disk at once when commit is set */
	public void a(String key, boolean value, boolean secure, boolean commit) {
		write(key, String.valueOf(value), secure, commit);
	}

	/** getInt */
	public int b(String key, int defValue, boolean secure) {
		String value = read(key, secure);
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// unreadable: the default
			}
		}
		return defValue;
	}

	/** putInt */
	public void a(String key, int value, boolean secure) {
		write(key, String.valueOf(value), secure, false);
	}

	/** getLong */
	public long b(String key, long defValue) {
		String value = read(key, false);
		if (value != null) {
			try {
				return Long.parseLong(value);
			} catch (NumberFormatException e) {
				// unreadable: the default
			}
		}
		return defValue;
	}

	/** putLong */
	public void a(String key, long value) {
		write(key, String.valueOf(value), false, false);
	}

	/** getFloat */
	public float b(String key, float defValue) {
		String value = read(key, false);
		if (value != null) {
			try {
				return Float.parseFloat(value);
			} catch (NumberFormatException e) {
				// unreadable: the default
			}
		}
		return defValue;
	}

	/** putFloat */
	public void a(String key, float value) {
		write(key, String.valueOf(value), false, false);
	}

	/** contains */
	public boolean a(String key) {
		return preferences.contains(key);
	}

	/** remove, written to disk at once when commit is set */
	public void a(String key, boolean commit) {
		SharedPreferences.Editor editor = preferences.edit().remove(key);
		if (commit) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	/** remove several keys, written to disk at once when commit is set */
	public void a(boolean commit, String... keys) {
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		if (commit) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	/** The value obfuscated, for keeping it outside the preferences (null stays null). */
	public String b(String value) {
		return obfuscator.obfuscate(value, VALUE_KEY);
	}

	/** The plain text of a value made by b(String); a value that is not obfuscated is returned as it is. */
	public String c(String value) {
		if (value == null) {
			return null;
		}
		try {
			return obfuscator.unobfuscate(value, VALUE_KEY);
		} catch (ValidationException e) {
			return value;
		}
	}

	/** apply: the writes are already applied; this schedules them to disk. */
	public void a() {
		preferences.edit().apply();
	}

	/** commit: writes everything to disk now. */
	public void b() {
		preferences.edit().commit();
	}
}
