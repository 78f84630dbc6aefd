/*
 * Lists article titles for the general info screen. Rows are recycled through a
 * GeneralInfoItemHolder kept in each row's tag, so the view lookups run only when a row is first
 * inflated.
 */
package com.velbevik.view;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.model.ArticleItem;

import java.util.ArrayList;

final class GeneralInfoListAdapter extends ArrayAdapter<ArticleItem>
{
	final GuideGeneralInfoListActivity activity;

	/**
	 * Constructs a GeneralInfoListAdapter object.
	 * 
	 * @param activity
	 *            the GuideGeneralInfoListActivity context
	 * @param items
	 *            the ArrayList<ArticleItem> of items to list
	 */
	public GeneralInfoListAdapter(GuideGeneralInfoListActivity activity, ArrayList<ArticleItem> items)
	{
		super(activity.getApplicationContext(), R.layout.more_panel_list_item, items);
		this.activity = activity;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	@Override
	public long getItemId(int position)
	{
		// Uses the article's own id, so getItem must return a non-null article at every position.
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		GeneralInfoItemHolder holder;
		if (convertView == null)
		{
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			convertView = layoutInflater.inflate(R.layout.more_panel_list_item, parent, false);
			holder = new GeneralInfoItemHolder(this, convertView);
			convertView.setTag(holder);
		} 
		else
		{
			holder = (GeneralInfoItemHolder) convertView.getTag();
		}

		ArticleItem item = getItem(position);
		TextView titleView = holder.titleView;
		// Reset on every bind because a recycled row may carry an earlier background.
		titleView.setBackgroundColor(Color.TRANSPARENT);
		// Appending an empty string turns a null title into the text "null" rather than throwing.
		titleView.setText(item.title + "");
		return convertView;
	}
}
