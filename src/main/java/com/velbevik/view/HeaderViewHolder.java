package com.velbevik.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public final class HeaderViewHolder extends RecyclerView.ViewHolder
{
	public final TextView titleView;

	/**
	 * Constructs a HeaderViewHolder object.
	 * 
	 * @param root
	 *            the root view
	 */
	public HeaderViewHolder(View root)
	{
		super(root);
		titleView = (TextView) root;
	}
}
