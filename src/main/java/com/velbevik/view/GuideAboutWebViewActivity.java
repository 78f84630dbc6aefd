package com.velbevik.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.GuideLauncher;
import com.velbevik.util.SessionUtils;

import java.util.Locale;

public class GuideAboutWebViewActivity extends WebViewActivity implements PageInfo {

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		RelativeLayout prev = (RelativeLayout) findViewById(R.id.previousPictureRL);
		RelativeLayout next = (RelativeLayout) findViewById(R.id.nextPictureRL);
		// Binds the previous and next panels to a navigator that onPageFinished refreshes after
		// each load.
		this.pictureNavigator = new AboutWebViewNavigator(this, prev, next);
		sendHandlerMessage(95);
	}

	AboutWebViewNavigator pictureNavigator;

	/**
	 * Counts every link the client intercepts; it is only incremented.
	 */
	int urlLoadCount = 0;
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		this.pictureNavigator = null;
		if (this.webViewClient != null) {
			this.webViewClient = null;
		}
		super.onDestroy();
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.guide_about_web_view_activity;
	}

	@Override
	protected final WebViewClient createWebViewClient() {
		// Returns the anonymous client held in the field below, so the base view routes its links
		// through it.
		return this.webViewClient;
	}

	WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			urlLoadCount++;
			try{
				// The ".pdf" test is case-sensitive, while the scheme tests lowercase the link
				// first, so "MAILTO:x" still matches.
				if (url != null && url.endsWith(".pdf")) {
					GuideLauncher.openPdf(GuideAboutWebViewActivity.this, url);
				} else if(url!=null&&url.toLowerCase(Locale.getDefault()).startsWith("mailto:")){
					Intent i=new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(i);
				}else if(url!=null&&url.toLowerCase(Locale.getDefault()).startsWith("market://")){
					ActivityNavigator.getInstance().openExternalUrlFromActivity(url, GuideAboutWebViewActivity.this);
				} else {
					view.loadUrl(url);
				}
			}catch(Exception e){
				view.loadUrl(url);
			}
			
			// Returning true means the WebView never loads the link on its own; each branch above
			// has already handled it.
			return true;
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);

			if (!isFinishing()){
				// The navigator is null after onDestroy, so a page finishing late skips the
				// refresh.
				if(pictureNavigator!=null)
				pictureNavigator.update(null,-1);
				notifyProgress(95);
			}
		}
	};

	@Override
	public final void handleBack() {
		finish();
	}

	@Override
	public final String getCurrentSubjectKey() {
		// ensureSession must run before getSessionKey. The result looks like "KY_CURRENT_SUBJECT_"
		// + class name + '_' + session key, so keys differ by both class and session.
		String s=this.getClass().getName();
		SessionUtils.ensureSession(this.getApplicationContext());
		s="KY_CURRENT_SUBJECT_"+s+'_'+SessionUtils.getSessionKey();
		return s; 
	}

	@Override
	public final String getName2() {
		return null;
	}

	@Override
	public final String getImageUrl() {
		return null;
	}

	@Override
	public final String getCode() {
		return null;
	}

	@Override
	public final String getPoiIdKey() {
		String s=this.getClass().getName();
		SessionUtils.ensureSession(this.getApplicationContext());
		s="id_poi_key_of_br_"+s+'_'+SessionUtils.getSessionKey();
		return s;
	}

	@Override
	public final String getSubtitle() {
		String s=this.getClass().getName();
		SessionUtils.ensureSession(this.getApplicationContext());
		s="KY_MAP_MODE_"+s+'_'+SessionUtils.getSessionKey();
		return s;
	}

	@Override
	public final String getType() {
		String s=this.getClass().getName();
		SessionUtils.ensureSession(this.getApplicationContext());
		s="CURRENT_POSITION_POI_"+s+'_'+SessionUtils.getSessionKey();
		return s;
	}
	@Override
	public final String getLink() {
		String s=this.getClass().getName();
		SessionUtils.ensureSession(this.getApplicationContext());
		s="KY_HAS_VIEW_PAGER_"+s+'_'+SessionUtils.getSessionKey();
		return s;
	}
}
