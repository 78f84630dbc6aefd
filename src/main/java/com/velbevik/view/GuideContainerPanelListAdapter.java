/*
 * Lists articles for the guide container panel, with a symbol text beside each title, reusing rows
 * through a PanelListItemHolder kept in the row's tag. Every bind resets the background, the
 * visibility and both texts, so nothing set for an earlier article survives on a recycled row.
 */
package com.velbevik.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.model.ArticleItem;

import java.util.ArrayList;

final class GuideContainerPanelListAdapter extends ArrayAdapter<ArticleItem>
{
	final GuideContainerPanelListActivity activity;

	/**
	 * Constructs a GuideContainerPanelListAdapter object.
	 * 
	 * @param activity
	 *            the GuideContainerPanelListActivity context
	 * @param items
	 *            the ArrayList<ArticleItem> of items to list
	 */
	public GuideContainerPanelListAdapter(GuideContainerPanelListActivity activity, ArrayList<ArticleItem> items)
	{
		// The layout id given here is also inflated directly in getView, which builds every row
		// itself.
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
		// Relies on getItem returning an article for every position.
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PanelListItemHolder holder;
		if (convertView == null)
		{
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			convertView = layoutInflater.inflate(R.layout.more_panel_list_item, parent, false);
			holder = new PanelListItemHolder(this, convertView);
			convertView.setTag(holder);
		} 
		else
		{
			holder = (PanelListItemHolder) convertView.getTag();
		}

		ArticleItem item = getItem(position);
		TextView titleView = holder.titleView;
		titleView.setBackgroundColor(Color.TRANSPARENT);
		titleView.setVisibility(View.VISIBLE);
		holder.iconView.setVisibility(View.VISIBLE);
		String icon = item.symbol;
		// A null or empty symbol clears the icon text so that a reused row does not keep the
		// previous article's symbol.
		if (!TextUtils.isEmpty(icon))
		{
			holder.iconView.setText(icon);
		} 
		else
		{
			holder.iconView.setText("");
		}
		titleView.setText(item.title + "");
		return convertView;
	}
}
