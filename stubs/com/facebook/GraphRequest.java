// Stand-in for com.facebook.GraphRequest (Facebook Android SDK 4.x): the Graph API server is not reachable and
// nobody is signed in, so a request completes (on the main thread) with no object and an error response.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;

	GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	/**
	 * Returns nothing here; the SDK's executeAsync returns the started GraphRequestAsyncTask.
	 */
	public void executeAsync() {
		if (callback == null) {
			return;
		}
		final GraphResponse response = new GraphResponse(accessToken == null
				? "An active access token must be used to query information about the current user."
				: "The Graph API is not available.");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(null, response);
			}
		});
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}
}
