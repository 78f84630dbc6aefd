/*
 * Row holder for the general info list that hides the row's icon once at creation and keeps the
 * title view for the adapter to fill on each bind.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class GeneralInfoItemHolder
{
	public final TextView titleView;
	final GeneralInfoListAdapter adapter;
	
	public GeneralInfoItemHolder(GeneralInfoListAdapter adapter, View row)
	{
		super();
		this.adapter = adapter;
		row.findViewById(R.id.itemIconIV).setVisibility(View.GONE);
		titleView = (TextView) row.findViewById(R.id.itemTitleTV);
	}
}
