/*
 * Adds a fixed margin below every row that is not a section header, and a top margin on the first
 * row. Only an adapter that implements ItemsListener can mark headers. With any other adapter,
 * every row gets the margin.
 */
package com.velbevik.view.fragment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.view.adapter.listener.ItemsListener;

final class PageItemDecoration extends RecyclerView.ItemDecoration {
	PageItemDecoration(TripPageFragment tripPageFragment, int paddingDipLeft) {
		pageFragment = tripPageFragment;
		margin = paddingDipLeft;
	}

	final TripPageFragment pageFragment;
	final int margin;
	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		RecyclerView.Adapter adapter = parent.getAdapter();
			
		if(!(adapter instanceof ItemsListener) || !((ItemsListener)adapter).isSectionHeader(position)){
			outRect.bottom = this.margin;
			outRect.left = 0;
			outRect.right = 0;
		
			// The top margin goes only on adapter position 0, so the gap between two rows is one
			// margin, not two.
			if(position == 0)
			{
				outRect.top = this.margin;
			}
		}
	}

}
