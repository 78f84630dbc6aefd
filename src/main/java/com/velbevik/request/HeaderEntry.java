/*
 * Sets one request header on a connection when applied.
 */
package com.velbevik.request;

import java.net.HttpURLConnection;

public final class HeaderEntry implements ConnectionConfigurer {
	final String name;
	final String value;

	public HeaderEntry(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * setRequestProperty replaces any value already set for this header name.
	 */
	@Override
	public final void apply(HttpURLConnection urlConnection) {
		urlConnection.setRequestProperty(name, value);
	}
}
