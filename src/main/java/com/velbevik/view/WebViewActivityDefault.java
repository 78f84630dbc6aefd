/*
 * Shows HTML or a URL in a WebView built in code and added to the layout's container. In URL mode
 * the URL is loaded directly; otherwise a page is built from the data extra on a background thread
 * and loaded with the URL as its base. Promo mode hides the top bar, shows a close control and
 * leaves after four seconds. Back walks the web history before closing, and closing in URL mode
 * deletes the file at the URL path.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.GuideLauncher;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;

import java.io.File;

public abstract class WebViewActivityDefault extends AbstractFacebookActivity {

	protected WebView webView;
	private LinearLayout webViewContainer;
	/**
	 * When true, the next finished page load clears the history and resets the flag.
	 */
	boolean clearHistoryPending = false;

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(getLayoutResId());
		final Intent intent = getIntent();
		final String data = intent.getStringExtra("data_web_view_key");
		final String url = intent.getStringExtra("url_web_view_key");
		final boolean isPub=intent.getBooleanExtra("show_best_app", false);
		// -18 acts as the no-colour marker. With it, getBackgroundColor supplies the page
		// background and any background drawable is removed.
		final int viewBkg=intent.getIntExtra("KW_VIEW_BKG", -18);
		final View closePubV=findViewById(R.id.closePub);
		if(isPub){
			appSettings.setIntPref("KEY_PUB_COUNT", 0);
			findViewById(R.id.topNavigationBarLL).setVisibility(View.GONE);
			if(closePubV!=null){
				closePubV.setVisibility(View.VISIBLE);
				closePubV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// With KY_AUTO_CLOSE set the screen just finishes; otherwise it opens the
						// guide. The delayed runnable below makes the same choice after 4000 ms,
						// unless the screen is already finishing.
						if(getIntent().getBooleanExtra("KY_AUTO_CLOSE", false))finish();
						else ActivityNavigator.getInstance().openGuide((Context) WebViewActivityDefault.this);
					}
				});
			}
		}else if(closePubV!=null){
			closePubV.setVisibility(View.GONE);
		}
		final String title = intent.getStringExtra("title_key");
		final Boolean isLoadUrl = intent.getBooleanExtra("is_load_web_view_key", false);
		
		if (title != null) {
			final TextView titleTv = (TextView) findViewById(R.id.titleTV);
			titleTv.setText(title);
		}

		webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));		
		webView.setWebViewClient(createWebViewClient());	
		webView.getSettings().setJavaScriptEnabled(true);

		loadContent(data, url, isLoadUrl);		

		webViewContainer = (LinearLayout) findViewById(R.id.webviewLL);
		if(viewBkg!=-18){
			webViewContainer.setBackgroundColor(viewBkg);
			webView.setBackgroundColor(viewBkg);
		}else{
			webView.setBackgroundColor(getBackgroundColor());
			webView.setBackgroundResource(0);			
		}
		webViewContainer.addView(webView);
		
		if(isPub){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(!isFinishing()) {
						if(getIntent().getBooleanExtra("KY_AUTO_CLOSE", false))finish();
						else ActivityNavigator.getInstance().openGuide((Context) WebViewActivityDefault.this);
					}
				}
			}, 4000l);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		
		if (webViewContainer != null) {
			webViewContainer.removeAllViews();
			webViewContainer = null;
		}
		
		getIntent().removeExtra("data_web_view_key");
		super.onDestroy();
	}

	protected int getLayoutResId() {
		return R.layout.web_view_activity;
	}
	
	protected WebViewClient createWebViewClient() {
		return new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				try{
					if (url != null && url.endsWith(".pdf")) {
						GuideLauncher.openPdf(WebViewActivityDefault.this, url);
						return true;
					}
					
					if (url != null && url.contains("mailto")) {
						final Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
						startActivity(mailIntent);
						return true;
					}
					
					view.loadUrl(url);
				}catch(Exception e){
					AppUtils.logException(e, false);
				}
				return false;//true -> ie doesn't load urls				
			}
			
        	@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);	
				
				// Clearing only after the page has finished leaves that page with no back entries.
				if (clearHistoryPending) {
					clearHistoryPending = false;
					view.clearHistory();
				}
			}
		};
	}
	
	protected void loadContent(final String data, final String url, final Boolean isLoadUrl) {
		if (isLoadUrl) {
            webView.loadUrl(url);
        } else {
            new AsyncTask<Void, Void, String>() {
		
				@Override
    			protected String doInBackground(Void... params) {
    				return loadHtml();
    			}
    			
    			private String loadHtml() {
    			
    				String html = null;
    				
					try {
						html = GuideUtils.buildHtmlPage(getApplicationContext(), 
						       data, getGuideDao().getCurrentLanguage(), true, true);
					}catch (Exception e) {
						AppUtils.logException(e, false);
					} 
					
					return html;
    			}
    			
    			@Override
    			protected void onPostExecute(String html) {
		
    				super.onPostExecute(html);
    				
    				// onDestroy sets webView to null, so a page built after teardown is dropped.
    				if (!isFinishing() && webView != null) {
    					// The URL extra serves as the base URL, so relative links in the built
    					// page resolve against it. A null html from a failed build is passed on as
    					// is.
    					webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
                    }
    			}
		
            }.execute();
        }
	}
	
	protected int getBackgroundColor() {
		return Color.WHITE;
	}

	/**
	 * Goes back in the web view only when it has focus, has history and is not on about:blank.
	 * Otherwise, or on any exception, closeActivity runs.
	 */
	@Override
	public void handleBack() {
		try {
			if (webView.isFocused() && webView.canGoBack()
					&& ! "about:blank".equalsIgnoreCase(webView.getUrl())) {
				webView.goBack();
				WebBackForwardList webHistory = webView.copyBackForwardList();				
				// On reaching the first history entry, the activity restarts when it is not in URL
				// mode or when the first entry is about:blank. Because && binds tighter than ||, a
				// null intent restarts only in the about:blank case.
				if (webHistory.getSize() > 0 && webHistory.getCurrentIndex() <= 0) {
					final Intent intent = getIntent();
					if (intent != null && ! intent.getBooleanExtra("is_load_web_view_key", false) || "about:blank".equalsIgnoreCase(webHistory.getItemAtIndex(0).getUrl())) {
						restart();
					}
				}
			} else {
				closeActivity();
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			closeActivity();
		}		
	}
	
	/**
	 * In URL mode the url extra is treated as a local file path, and that file is deleted before
	 * the screen finishes.
	 */
	protected void closeActivity() {
		Intent intent = getIntent();
		if (intent != null) {			
			String url = intent.getStringExtra("url_web_view_key");
			Boolean isLoadUrl = intent.getBooleanExtra("is_load_web_view_key", false);
			if (isLoadUrl) {
				new File(url).delete();
			}
		}
		finish();
	}

}
