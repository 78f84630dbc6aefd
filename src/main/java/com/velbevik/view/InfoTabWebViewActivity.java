package com.velbevik.view;

import com.velbevik.ActivityNavigator;

/**
 * A page of the practical information of the More tab, shown like WebViewActivity from the same extras
 * ("data_web_view_key", "url_web_view_key", "title_key" ...). The information list was left when the
 * page opened, so leaving the page goes back to the More tab.
 */
public class InfoTabWebViewActivity extends WebViewActivity {

	@Override
	protected void closeActivity() {
		ActivityNavigator.getInstance().openMorePanelList(this);
	}
}
