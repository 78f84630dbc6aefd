package com.velbevik.view.adapter.listener;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Frames the rows of a list of cards with an edge on every side (the top edge only above the first
 * row); the section headers, when the adapter has some, run from side to side without edges.
 */
public final class HeaderDecoration extends RecyclerView.ItemDecoration {

	private final RecyclerView.Adapter<?> adapter;
	private final int edge;

	/**
	 * @param adapter the list's adapter; its headers are known when it is an {@link ItemsListener}
	 * @param edge the edge, in pixels
	 */
	public HeaderDecoration(RecyclerView.Adapter<?> adapter, float edge) {
		this.adapter = adapter;
		// Offsets are whole pixels: 2.6 rounds to 3.
		this.edge = Math.round(edge);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		// Only an ItemsListener adapter marks sections; with any other adapter every row gets
		// edges.
		boolean header = position != RecyclerView.NO_POSITION && adapter instanceof ItemsListener
				&& ((ItemsListener<?>) adapter).isSection(position);
		if (position == RecyclerView.NO_POSITION || header) {
			outRect.set(0, 0, 0, 0);
			return;
		}
		outRect.left = edge;
		outRect.right = edge;
		outRect.bottom = edge;
		// Only position 0 gets a top edge; between rows, only the upper row's bottom edge.
		outRect.top = position == 0 ? edge : 0;
	}
}
