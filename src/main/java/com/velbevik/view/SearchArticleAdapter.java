/*
 * Shows articles as title-only rows in the more-panel item layout. Row views are reused through a
 * SearchArticleHolder kept in each view's tag.
 */
package com.velbevik.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.depaso.euskadiguide.R;
import com.velbevik.model.ArticleItem;

import java.util.ArrayList;

final class SearchArticleAdapter extends ArrayAdapter<ArticleItem> {
	
	final GuideSearchArticleListActivity activity;
	
	public SearchArticleAdapter(GuideSearchArticleListActivity activity,
			ArrayList<ArticleItem> objects) {
		super(activity.getApplicationContext(), R.layout.more_panel_list_item, objects);
		this.activity = activity;
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		SearchArticleHolder holder;
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = (View) inflater.inflate(R.layout.more_panel_list_item, parent, false);
			holder = new SearchArticleHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (SearchArticleHolder) convertView.getTag();
		}
		
		final ArticleItem article = (ArticleItem) getItem(position);
		
		holder.textView.setText(new StringBuilder().append(article.title).toString());
		return convertView;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

}
