package com.velbevik.view.adapter;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

/**
 * A cached view of the row contents.
 */
public final class GuideItemViewHolder {
	// the icon or the txt field (subject)
	public TextView iconView;
	// the 1st button
	public TextView itemButton;

	public GuideItemViewHolder(final View row) {
		iconView = (TextView) row.findViewById(R.id.iconITV);
		itemButton = (TextView) row.findViewById(R.id.itemBtn1);
	}
}
