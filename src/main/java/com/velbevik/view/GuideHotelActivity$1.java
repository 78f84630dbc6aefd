package com.velbevik.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.GuideLauncher;
import com.velbevik.util.AppUtils;

final class GuideHotelActivity$1 extends WebViewClient {
	final GuideHotelActivity activity;

	GuideHotelActivity$1(GuideHotelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			boolean handled = true;
			if (url != null && url.endsWith(".pdf")) {
				GuideLauncher.openPdf(this.activity, url);
				return handled;
			} else if (!url.startsWith("articles://")) {
				if (url == null || !url.contains("mailto")) {
					ActivityNavigator.getInstance().openInternalWebPage(this.activity, false, "", url);
				} else {
					Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(url));
					this.activity.startActivity(intent);
				}
				return handled;
			} else {
				Integer articleId = Integer.valueOf(url.substring("articles://".length(), url.length()));
				if (articleId.intValue() > 0) {
					this.activity.toolbarView.setVisibility(View.GONE);
					this.activity.topNavigationBar.setVisibility(View.VISIBLE);
					this.activity.history.addLast(articleId);
					this.activity.showPage(this.activity.getGuideDao().getPageContent(articleId.intValue()));
					return handled;
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false, url);
		}
		// Returning false after an exception or a non-positive id lets the WebView load the URL
		// itself.
		return false;
	}
}
