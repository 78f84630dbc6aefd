/*
 * Holds a section separator row in the browse grid, colored from app resources and stretched
 * across all columns of the staggered grid.
 */
package com.velbevik.view.browse;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

public final class SeparatorViewHolder extends RecyclerView.ViewHolder {
    TextView separatorView;

    public SeparatorViewHolder(View itemView) {
        super(itemView);

        separatorView = (TextView)itemView.findViewById(R.id.separatorLL);
        // The background uses the top bar color and the text uses the bottom bar text color, both
        // resolved through AppUtils against the item's context.
        separatorView.setBackgroundColor(AppUtils.getColor(itemView.getContext(), R.color.TGTopBarBkgColor));
        separatorView.setTextColor(AppUtils.getColor(itemView.getContext(), R.color.bottomBarTextIconColor));

        StaggeredGridLayoutManager.LayoutParams layoutParams =
                new StaggeredGridLayoutManager.LayoutParams(
                        StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                        StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        // Full span makes the separator cover the whole grid width instead of one column.
        layoutParams.setFullSpan(true);
        itemView.setLayoutParams(layoutParams);
    }
}
