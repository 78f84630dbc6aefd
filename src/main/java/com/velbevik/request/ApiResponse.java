/*
 * Holds one HTTP call's outcome: status code, parsed body or raw stream.
 */
package com.velbevik.request;

import java.io.InputStream;

public final class ApiResponse<T> {
	public int statusCode = -1;
	public T body;
	public InputStream stream;

	public final boolean isSuccess() {
		return statusCode >= 200 && statusCode < 300;
	}
}
