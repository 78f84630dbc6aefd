/*
 * Holds a section separator row: the label is recolored from app colors, and the row is set to
 * span every column of a staggered grid.
 */
package com.velbevik.view.browse;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

public final class SeparatorViewHolder2 extends RecyclerView.ViewHolder {

	TextView	label;

	public SeparatorViewHolder2(View itemView) {
		super(itemView);

		this.label = (TextView) itemView.findViewById(
			R.id.separatorLL);
		label.setBackgroundColor(AppUtils.getColor(itemView.getContext(),
				R.color.TGTopBarBkgColor));
		label.setTextColor(AppUtils.getColor(itemView.getContext(),
				R.color.bottomBarTextIconColor));
		StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Without full span, the separator would take a single grid column beside content items
		// instead of a line of its own.
		layoutParams.setFullSpan(true);
		itemView.setLayoutParams(layoutParams);
	}
}
