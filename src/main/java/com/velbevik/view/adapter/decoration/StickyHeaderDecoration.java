package com.velbevik.view.adapter.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.adapter.listener.ItemsListener;

/**
 * Keeps the header of the section at the top of a sectioned list drawn over the list while its rows
 * scroll under it; the next section's header pushes it up. The header rows themselves stay in the
 * list, so they get no offsets.
 */
public final class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

	private final ItemsListener adapter;
	/**
	 * Holder drawing the sticky header, and the header position it shows
	 */
	private RecyclerView.ViewHolder headerHolder;
	private int headerPosition = RecyclerView.NO_POSITION;

	public StickyHeaderDecoration(ItemsListener<?> adapter) {
		this.adapter = adapter;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, 0, 0);
	}

	/**
	 * Draws the header of the topmost row's section over the list (RecyclerView's
	 * ItemDecoration.onDrawOver).
	 */
	@SuppressWarnings("unchecked")
	public void onDrawOver(Canvas canvas, RecyclerView parent) {
		if (parent.getChildCount() == 0) {
			return;
		}
		View top = topChild(parent);
		int position = top == null ? RecyclerView.NO_POSITION : parent.getChildAdapterPosition(top);
		int header = position == RecyclerView.NO_POSITION ? -1 : adapter.getHeaderPosition(position);
		if (header < 0) {
			return;
		}
		// The holder is created once and reused; it is bound and measured again only when the top
		// section changes.
		if (headerHolder == null || headerPosition != header) {
			if (headerHolder == null) {
				headerHolder = adapter.createHeaderViewHolder(parent);
				// Without a holder nothing is drawn; the field stays null, so the next frame tries
				// again.
				if (headerHolder == null) {
					return;
				}
			}
			// Bound with the header's getCursorPosition, not its adapter position.
			adapter.bindHeaderViewHolder(headerHolder, adapter.getCursorPosition(header));
			headerPosition = header;
			View headerView = headerHolder.itemView;
			int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
			// A positive layout height is kept exactly; otherwise the header is measured to its
			// content.
			int heightSpec = headerView.getLayoutParams() != null && headerView.getLayoutParams().height > 0
					? View.MeasureSpec.makeMeasureSpec(headerView.getLayoutParams().height, View.MeasureSpec.EXACTLY)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			headerView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
			// Laid out at the origin; the canvas translation places it when drawn.
			headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
		}
		View headerView = headerHolder.itemView;
		int offset = 0;
		// the next section's header pushes the sticky one up
		View next = childAt(parent, parent.getScrollY() + headerView.getHeight());
		if (next != null) {
			int nextPosition = parent.getChildAdapterPosition(next);
			if (nextPosition != RecyclerView.NO_POSITION && nextPosition != header && adapter.isSection(nextPosition)) {
				// With a header 50 high and the next header 30 below the top, the offset is -20,
				// so the sticky bottom meets the next header; min keeps it from moving down.
				offset = Math.min(0, next.getTop() - parent.getScrollY() - headerView.getHeight());
			}
		}
		canvas.save();
		canvas.translate(parent.getPaddingLeft(), parent.getScrollY() + offset);
		headerView.draw(canvas);
		canvas.restore();
	}

	private static View topChild(ViewGroup parent) {
		return childAt(parent, parent.getScrollY());
	}

	/**
	 * @return the child under the vertical position (in the parent's content coordinates), or null
	 */
	private static View childAt(ViewGroup parent, int y) {
		for (int i = 0, count = parent.getChildCount(); i < count; i++) {
			View child = parent.getChildAt(i);
			if (child.getTop() <= y && child.getBottom() > y) {
				return child;
			}
		}
		return null;
	}
}
