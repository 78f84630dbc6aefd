/*
 * Prepares one article row by hiding its icon so only the title shows, and keeps the title view
 * for the adapter to fill.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class SearchArticleHolder {

	public final TextView textView;
	
	final SearchArticleAdapter adapter;
	
	public SearchArticleHolder(SearchArticleAdapter adapter, View view) {
		this.adapter = adapter;
		view.findViewById(R.id.itemIconIV).setVisibility(View.GONE);
		textView = (TextView) view.findViewById(R.id.itemTitleTV);
	}
	
}
