package com.velbevik.view.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

/**
 * Views of a row of the city list: its name and its check mark
 */
final class ItemViewHolder {
	public final TextView label;
	public final CheckBox checkBox;

	ItemViewHolder(View view) {
		label = (TextView) view.findViewById(R.id.itemBtn1);
		checkBox = (CheckBox) view.findViewById(R.id.checkBox);
	}
}
