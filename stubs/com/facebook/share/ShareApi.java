// Stand-in for com.facebook.share.ShareApi (Facebook Android SDK 4.x): nobody is signed in and the Graph API is
// not reachable, so sharing reports an error through the callback (on the main thread).
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
	private ShareApi() {
	}

	public static void share(ShareContent shareContent, final FacebookCallback<Sharer.Result> callback) {
		if (callback == null) {
			return;
		}
		final FacebookException error = new FacebookException("Facebook sharing is not available.");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onError(error);
			}
		});
	}
}
