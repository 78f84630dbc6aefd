/*
 * Adapts WebViewActivity with its own layout, link handling and back behaviour, and builds an
 * InternalWebViewNavigator whose button states are refreshed each time a page finishes loading.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.depaso.euskadiguide.R;
import com.velbevik.storage.GuideLauncher;

/**
 * A web page opened inside the app when no browser can show it ("url_web_view_key", "title_key",
 * "is_load_web_view_key"), with back and forward buttons that follow the page's history.
 */
public class InternalWebViewPageActivity extends WebViewActivity {

	InternalWebViewNavigator navigator;

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		// The two buttons are looked up only after super.checkServices has run, so the navigator
		// gets the views of this screen.
		navigator = new InternalWebViewNavigator(this, findViewById(R.id.previousPictureRL), findViewById(R.id.nextPictureRL));
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.internal_web_view_page_activity;
	}

	@Override
	protected final WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.endsWith(".pdf")) {
					GuideLauncher.openPdf(InternalWebViewPageActivity.this, url);
				} else {
					view.loadUrl(url);
				}
				// Returning true keeps every link inside this screen: PDF links go to
				// GuideLauncher, the rest load in the same web view.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A page can finish after the screen is finishing or after onDestroy has cleared
				// the navigator, so both are checked first.
				if (!isFinishing() && navigator != null) {
					navigator.updateForwardState(navigator.nextView, false);
					navigator.updateBackState(navigator.previousView, false);
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		navigator = null;
		super.onDestroy();
	}

	@Override
	public final void handleBack() {
		finish();
	}
}
