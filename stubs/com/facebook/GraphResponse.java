// Stand-in for com.facebook.GraphResponse (Facebook Android SDK 4.x): a response that carries only its error.
package com.facebook;

public class GraphResponse {
	private final String errorMessage;

	GraphResponse(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
