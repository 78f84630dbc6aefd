/*
 * WebViewClient for the booking web view. Links ending in .pdf go to GuideLauncher, and other
 * links load in the same view. Each finished page resets the picture navigator and clears progress
 * message 95.
 */
package com.velbevik.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velbevik.storage.GuideLauncher;

final class GuideBookingWebViewActivity$1 extends WebViewClient {
	
	final GuideBookingWebViewActivity activity;

	GuideBookingWebViewActivity$1(GuideBookingWebViewActivity paramGuideBookingWebViewActivity) {
		activity = paramGuideBookingWebViewActivity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
		if ((paramString != null) && (paramString.endsWith(".pdf"))) {
			GuideLauncher.openPdf(activity, paramString);
		} else {
			paramWebView.loadUrl(paramString);
		}
		// Returning true stops the WebView from handling the navigation itself, since both
		// branches have already dealt with it.
		return true;
	}

	@Override
	public final void onPageFinished(WebView paramWebView, String paramString) {
		super.onPageFinished(paramWebView, paramString);
		if (!activity.isFinishing()) {
			// onDestroy nulls pictureNavigator, so this check covers pages that finish after
			// teardown.
			if (activity.pictureNavigator != null) {
				activity.pictureNavigator.update(null, -1);
			}
			activity.notifyProgress(95);
		}
	}
}
