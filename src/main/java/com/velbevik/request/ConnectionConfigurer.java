/*
 * Contract for adjusting an HttpURLConnection before it is used.
 */
package com.velbevik.request;

import java.net.HttpURLConnection;

public interface ConnectionConfigurer {
	public void apply(HttpURLConnection urlConnection);
}
