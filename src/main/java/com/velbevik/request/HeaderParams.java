/*
 * Collects configurers and applies each one to a connection, in the order they were added.
 */
package com.velbevik.request;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public final class HeaderParams implements ConnectionConfigurer {
	/**
	 * The list is public and typed to the interface, so configurers other than headers can be
	 * added too.
	 */
	public ArrayList<ConnectionConfigurer> headers = new ArrayList<ConnectionConfigurer>();

	public final void addHeader(String name, String value) {
		headers.add(new HeaderEntry(name, value));
	}

	/**
	 * When two header entries share a name, the one added later wins.
	 */
	@Override
	public final void apply(HttpURLConnection urlConnection) {
		for (ConnectionConfigurer w : headers) {
			w.apply(urlConnection);
		}
	}
}
