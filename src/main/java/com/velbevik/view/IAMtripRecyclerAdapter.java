/*
 * Turns a list of GuideInfo entries into RecyclerView rows: entries that are pending or selected
 * become header rows showing their short name in upper case, and all others become PoiViewHolder
 * rows. Every lookup goes through getItem, so a null list or an out-of-range position yields no
 * item instead of an exception. The list is kept by reference, so changes to it appear once the
 * adapter is notified.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.model.GuideInfo;
import com.velbevik.util.AppUtils;
import com.velbevik.view.adapter.listener.ItemsListener;

import java.util.ArrayList;

final class IAMtripRecyclerAdapter extends RecyclerView.Adapter implements ItemsListener
{
	final GuideIAMtripActivity activity;
	private final ArrayList<GuideInfo> items;

	/**
	 * Constructs an IAMtripRecyclerAdapter object.
	 * 
	 * @param activity
	 *            the GuideIAMtripActivity context
	 * @param items
	 *            the ArrayList<GuideInfo> of items to list
	 */
	IAMtripRecyclerAdapter(GuideIAMtripActivity activity, ArrayList<GuideInfo> items)
	{
		super();
		this.activity = activity;
		this.items = items;
		setHasStableIds(true);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// view type 0 is a header row
		if (viewType == 0)
		{
			return new HeaderViewHolder(((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_hearder, parent,
					false));
		} 
		else
		{
			return new PoiViewHolder(activity, ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.guide_in_app_items, parent, false));
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Type -1 marks a null or missing entry, which is left unbound.
		int type = getItemViewType(position);
		if (type == 0)
		{
			HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
			String title = getItem(position).shortName;
			if (!AppUtils.isNullOrEmpty(title))
			{
				viewHolder.titleView.setText(title.toUpperCase());
			} 
			else
			{
				viewHolder.titleView.setText("");
			}
		} 
		else if (type != -1)
		{
			((PoiViewHolder) holder).bind(getItem(position),
					position == getItemCount() - 1 ? null : position+1 < getItemCount() ? getItem(position + 1) : null);
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		GuideInfo guide = getItem(position);
		// Example: selected=true gives 0 (header), pending=false and selected=false gives 1001
		// (POI row), and a null entry gives -1.
		int type = guide == null ? -1 : guide.pending || guide.selected ? 0 : 1001;
		return type;
	}

	@Override
	public int getItemCount()
	{
		return items != null ? items.size() : 0;
	}

	private GuideInfo getItem(int position)
	{
		// Returns null for a negative position, a position past the end, or a null list.
		return position >= 0 && items != null && position < items.size() ? items.get(position) : null;
	}

	public long d(int position)
	{
		GuideInfo guide = getItem(position);
		// Selected entries get -201; all others, including missing ones, get -200.
		return guide != null && guide.selected ? -201L : -200L;
	}

	@Override
	public int getItemPosition(int position)
	{
		return position;
	}

	@Override
	public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent)
	{
		return new HeaderViewHolder(((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_hearder, parent, false));
	}

	@Override
	public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		GuideInfo item = getItem(position);
		HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
		if (item != null)
		{
			String title = item.shortName;
			if (!AppUtils.isNullOrEmpty(title))
			{
				viewHolder.titleView.setText(title.toUpperCase());
			} 
			else
			{
				viewHolder.titleView.setText("");
			}
		} 
		else
		{
			viewHolder.titleView.setText("");
		}
	}

	@Override
	public boolean isHeader(int position)
	{
		// A row counts as a header exactly when its view type is 0.
		return getItemViewType(position) == 0;
	}

	@Override
	public int getSpanCount()
	{
		return 1;
	}

	@Override
	public int getSpanSize(int position)
	{
		return position;
	}

	@Override
	public long getHeaderId(int position)
	{
		GuideInfo guide = getItem(position);
		// Example: selected=false, pending=false, available=true gives -201, the same id as
		// selected entries; pending=true with selected=false gives -200.
		return guide != null && (guide.selected || (!guide.pending && guide.available)) ? -201L : -200L;
	}
}
