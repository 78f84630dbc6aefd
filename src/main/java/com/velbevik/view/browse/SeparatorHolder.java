/*
 * Holds the header row's title view, which NearAccomodationAdapter.bindHeaderViewHolder fills with
 * the section name.
 */
package com.velbevik.view.browse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class SeparatorHolder extends RecyclerView.ViewHolder {
	TextView titleView;

	public SeparatorHolder(final View itemView) {
		super(itemView);
		titleView = (TextView) itemView.findViewById(R.id.separatorAreaTextView);
	}
}
