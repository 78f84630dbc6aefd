/*
 * ArrayAdapter that shows share item strings, one name per row, and reuses inflated rows through a
 * view holder.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.depaso.euskadiguide.R;

import java.util.ArrayList;

final class ShareItemsAdapter extends ArrayAdapter<String> {
	final ShareItemsDetailActivity activity;

	/**
	 * The byte argument is ignored. This constructor only delegates to the private one.
	 */
	ShareItemsAdapter(final ShareItemsDetailActivity activity,
			final ArrayList<String> items, final byte ignored) {
		this(activity, items);
	}

	private ShareItemsAdapter(final ShareItemsDetailActivity activity,
			final ArrayList<String> items) {
		// The row layout given to super is the same one inflated in getView.
		super(activity.getApplicationContext(),R.layout.share_items_detail_items, items);
		this.activity = activity;
	}

	@Override
	public final View getView(final int position, final View convertView,final ViewGroup parent) {
		// Check if an existing view is being reused, otherwise inflate the view
		View view;
		ShareItemViewHolder shareItemViewHolder;
		// A new row is inflated and its holder stored as the tag. A recycled row gets its holder
		// back from that tag, so every row view must carry one.
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.share_items_detail_items, parent,false);
			shareItemViewHolder = new ShareItemViewHolder(view);
			view.setTag(shareItemViewHolder);
		} else {
			view = convertView;
			shareItemViewHolder = (ShareItemViewHolder) view.getTag();
		}
		// Sets the string at this position as the row text.
		shareItemViewHolder.nameView.setText(getItem(position));
		return view;
	}
}
