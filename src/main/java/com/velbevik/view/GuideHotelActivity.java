/*
 * Shows guide pages from the DAO in a WebView created in code, with a back stack of page ids kept
 * inside the activity. checkServices builds the screen and shows page -1, the link handler pushes
 * article ids and showPage renders them, and handleBack pops the stack and re-renders, leaving the
 * activity only once the root page is popped. The toolbar fragment is visible on the root page and
 * the top navigation bar on deeper pages.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.GuideUtils;
import com.velbevik.view.fragment.ToolBarFragment;

import java.io.File;
import java.util.LinkedList;

/**
 * Define a web activity
 * 
 */
public class GuideHotelActivity extends AbstractMtripActivity {

	protected WebView webView;

	private LinearLayout webContainer;

	private TextView titleView;

    /**
     * Page ids in visiting order; -1 marks the root page and is pushed first in checkServices.
     */
    LinkedList<Integer> history = new LinkedList<Integer>();

    View toolbarView;
        View topNavigationBar;
	@Override
	protected void onDestroy() {

		if (this.webView != null) {

			this.webView.destroy();
			this.webView = null;
		}

		if (this.webContainer != null) {

			this.webContainer.removeAllViews();
			this.webContainer = null;
		}

		getIntent().removeExtra("data_web_view_key");

        toolbarView = null;
        
		if (history != null) {
			history.clear();
			history = null;
		}
		
        titleView = null;
        
		super.onDestroy();
	}

	@Override
	public final void handleBack() {
		
		
		if (history.isEmpty()) {
			finish();
		} else {

        // Example: with [-1, 12, 30], back shows 12 with the navigation bar, then -1 with the
        // toolbar; a further back empties the list and falls through to the WebView's own history
        // or finish.
        history.removeLast();
        
        int previousId = history.isEmpty() ? -1 : history.getLast();

        if (!history.isEmpty()) {
        	
        	
        	if (previousId == -1) {
        		toolbarView.setVisibility(View.VISIBLE);
        		topNavigationBar.setVisibility(View.GONE);
        	} else {
        		topNavigationBar.setVisibility(View.VISIBLE);
        		toolbarView.setVisibility(View.GONE);
        	}
        	
        	
        	
        	showPage(this.getGuideDao().getPageContent(previousId));

            return;
        }
		}

        if (this.webView.isFocused() && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                String currentHTML = intent.getStringExtra("url_web_view_key");
                Boolean is_load_web_view = intent.getBooleanExtra("is_load_web_view_key", false);
                if (is_load_web_view) {
                    // When the intent says a generated page was loaded, the file at
                    // url_web_view_key is deleted before leaving.
                    File f = new File(currentHTML);
                    f.delete();
                }
            }
            finish();
        }
	}

	@Override
    protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		this.setContentView(R.layout.guide_hotel_activity);
		
		topNavigationBar = findViewById(R.id.topNavigationBarLL);
		// titleView must be set before the first showPage call, which writes the page title into
		// it.
		this.titleView = (TextView)findViewById(R.id.titleTV);
		
		
		Intent intent = this.getIntent();
		history.addLast(-1);

		topNavigationBar.setVisibility(View.GONE);
		
		// -18 serves as the not-set value; any other colour is applied to both the container and
		// the WebView.
		int webBg =  intent.getIntExtra("KW_VIEW_BKG",-18);
		
		String title = intent.getStringExtra("title_key");
		if (title != null) {
			TextView label = (TextView) this.findViewById(R.id.titleTV);
			label.setText(title);
		}
		
		 webView = new WebView(this);
        this.webView.setWebViewClient(new GuideHotelActivity$1(this));

        this.webView.getSettings().setJavaScriptEnabled(true);
        	

		
		showPage(this.getGuideDao().getPageContent(-1));
        
        
  

		this.webContainer = (LinearLayout)this.findViewById(R.id.webviewLL);
		if(webBg != -18){
			this.webContainer.setBackgroundColor(webBg);
			this.webView.setBackgroundColor(webBg);
		}
		else{
			this.webView.setBackgroundColor(0xFFFFFFFF);
			this.webView.setBackgroundResource(0);
		}
		webContainer.addView(webView);
		
		
		ToolBarFragment frag=(ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
		frag.selectTab(R.id.shareRL);
		toolbarView = findViewById(R.id.toolbarFragment);
		
	}
	
	/**
	 * pageContent holds the title at index 0 and the body at index 1; the body is wrapped into a
	 * full page for the current language, written back into the array and loaded with no base URL.
	 * A null array leaves the current page shown.
	 */
	protected final void showPage(String[] pageContent) {

		
		if (pageContent != null) {
		
			
			pageContent[1] = GuideUtils.buildHtmlPage(getApplicationContext(), pageContent[1], getGuideDao().getCurrentLanguage(), true,   true);
		
			this.titleView.setText(pageContent[0]);
			this.webView.loadDataWithBaseURL(null, pageContent[1], "text/html", "utf-8", null);

		}
	}
}
