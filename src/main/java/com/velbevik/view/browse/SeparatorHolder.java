package com.velbevik.view.browse;

import android.support.v7.widget.cw;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class SeparatorHolder extends cw {
	TextView titleView;

	public SeparatorHolder(final View itemView) {
		super(itemView);
		titleView = (TextView) itemView.findViewById(R.id.separatorAreaTextView);
	}
}
