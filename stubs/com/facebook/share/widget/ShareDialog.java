// Stand-in for com.facebook.share.widget.ShareDialog (Facebook Android SDK 4.x): there is no Facebook app or web
// dialog here, so it can show no content; showing reports an error (on the main thread) to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog {
	private final Activity activity;
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return false;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareContent content) {
		final FacebookCallback<Sharer.Result> target = callback;
		if (target == null) {
			return;
		}
		final FacebookException error = new FacebookException("The share dialog cannot show "
				+ (content == null ? "null" : content.getClass().getSimpleName()) + ".");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onError(error);
			}
		});
	}
}
