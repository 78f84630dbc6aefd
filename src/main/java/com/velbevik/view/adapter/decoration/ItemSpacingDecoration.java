package com.velbevik.view.adapter.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.view.adapter.listener.ItemsListener;

/**
 * Even spacing between the cells of a sectioned grid: the section headers span the whole width
 * without spacing, the cells share the spacing between their columns.
 */
public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

	private final int spacing;
	private final ItemsListener<?> adapter;

	public ItemSpacingDecoration(int spacing, ItemsListener<?> adapter) {
		this.spacing = spacing;
		this.adapter = adapter;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		if (position == RecyclerView.NO_POSITION || adapter.isSection(position)) {
			outRect.set(0, 0, 0, 0);
			return;
		}
		// At least one column, so a zero span count cannot divide by zero.
		int columns = Math.max(1, adapter.getSpanCount());
		int header = adapter.getHeaderPosition(position);
		// index of the cell in its section (or in the list when there are no sections)
		int index = header >= 0 ? position - header - 1 : adapter.getPositionInSection(position);
		int column = index % columns;
		// Spacing 12, 3 columns: left/right are 12/4, 8/8 and 4/12, so every gap and outer edge is
		// 12.
		outRect.left = spacing - column * spacing / columns;
		outRect.right = (column + 1) * spacing / columns;
		// Only a section's first row gets top spacing; the others get it from the row above.
		outRect.top = index < columns ? spacing : 0;
		outRect.bottom = spacing;
	}
}
