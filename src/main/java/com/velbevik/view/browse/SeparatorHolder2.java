/*
 * Holds one separator row for a RecyclerView: it finds a label, colors it from app color
 * resources, and stretches the row across every staggered-grid column.
 */
package com.velbevik.view.browse;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

public final class SeparatorHolder2 extends RecyclerView.ViewHolder {

	TextView separatorLabel;

	public SeparatorHolder2(View viewToUse) {
		super(viewToUse);
		// The view passed in must contain a TextView with this id; otherwise the cast or the next
		// line fails.
		separatorLabel = (TextView) viewToUse.findViewById(R.id.separatorLL);
		separatorLabel.setBackgroundColor(AppUtils.getColor(viewToUse.getContext(), R.color.TGTopBarBkgColor));
		separatorLabel.setTextColor(AppUtils.getColor(viewToUse.getContext(), R.color.bottomBarTextIconColor));
		StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
				StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
		// Full span places the separator across all columns rather than in one column cell.
		layoutParams.setFullSpan(true);
		viewToUse.setLayoutParams(layoutParams);
	}

}
