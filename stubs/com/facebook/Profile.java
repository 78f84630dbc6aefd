// Stand-in for com.facebook.Profile (Facebook Android SDK 4.x): nobody is signed in, so there is no current profile.
package com.facebook;

public final class Profile {
	private final String id;
	private final String firstName;

	Profile(String id, String firstName) {
		this.id = id;
		this.firstName = firstName;
	}

	public static Profile getCurrentProfile() {
		return null;
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}
}
