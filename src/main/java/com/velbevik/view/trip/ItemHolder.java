/*
 * Keeps a row's itemBtn1 text view and sets its dark grey colour once at creation, so binding a
 * row only needs to set its text.
 */
package com.velbevik.view.trip;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

public final class ItemHolder {

	public TextView textView;

	public ItemHolder(View view) {
		textView = (TextView) view.findViewById(R.id.itemBtn1);
		textView.setTextColor(AppUtils.getColor(view.getContext(), R.color.TGDarkGreyColor));
	}

}
