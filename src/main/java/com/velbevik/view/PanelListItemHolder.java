/*
 * Row holder for the panel list that keeps the icon and title text views so the adapter can fill
 * them without repeated lookups.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class PanelListItemHolder
{
	public final TextView titleView;
    public final TextView iconView;
	final GuideContainerPanelListAdapter adapter;
	
	public PanelListItemHolder(GuideContainerPanelListAdapter adapter, View row)
	{
		super();
		this.adapter = adapter;
		iconView = (TextView) row.findViewById(R.id.itemIconIV);
		titleView = (TextView) row.findViewById(R.id.itemTitleTV);
	}
}
