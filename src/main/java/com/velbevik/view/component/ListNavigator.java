/*
 * Steps back and forth through an in-memory list, keeping the current element and index. The next
 * and previous views are enabled only when a move that way is possible. setItems picks the start
 * index and sets both views; moveNext, movePrevious and moveTo shift the index within the same
 * list. A disabled navigator ignores any items and keeps both views off.
 */
package com.velbevik.view.component;

import android.view.View;

import java.util.ArrayList;

/**
 * @param <T> Navigation item type
 */
public abstract class ListNavigator<T> extends BaseNavigator<T> {

	protected ArrayList<T> items;
	private boolean disabled = false;

	/**
	 * Creates a navigator whose buttons stay disabled.
	 */
	public ListNavigator(View nextView, View prevView, byte disabled) {
		// Only the choice of this overload matters; the byte value is never read.
		this.disabled = true;
		bindViews(nextView, prevView);
		this.setItems(null, 0);
	}
	
	public ListNavigator(View nextView, View prevView) {
		// Leaves items null, so moves do nothing until setItems is called.
		bindViews(nextView, prevView);
	}

	public ListNavigator(ArrayList<T> items, View nextView, View prevView,
			int startPosition) {

		this.bindViews(nextView, prevView);
		this.setItems(items, startPosition);
	}

	public void setItems(ArrayList<T> items, int startPosition) {
		if (this.disabled) {
			this.setViewState(this.nextView, false);
			this.setViewStateFinal(this.previousView, false);
		} else if (items != null && !items.isEmpty()) {
			// The caller's list is stored without copying, so clear() and getItems() act on that
			// same list.
			this.items = items;
			int count = this.items.size();

			// With 3 items, start 2 gives next off and previous on; start 5 falls back to index 0,
			// giving next on and previous off.
			if (startPosition >= 0 && startPosition < count) {
				this.position = startPosition;
			} else {
				this.position = 0;
			}

			item = items.get(this.position);
			int nextPos = this.position + 1, prevPos = this.position - 1;
			
			// Toggle 'next' button
			boolean enable = nextPos >= 0 && nextPos < count;
			this.setViewState(this.nextView, enable);

			// Toggle 'previous' button
			enable = prevPos < 0 || prevPos >= count ? false : true;
			this.setViewStateFinal(previousView, enable);
		}
	}

	public final ArrayList<T> getItems() {
		return items;
	}

	public final void clear() {
		if (items != null)
			items.clear();
		// position is left unchanged; with the list empty, later moves find no valid index and do
		// nothing.
		item = null;
	}

	public final int getPosition() {
		return position;
	}

	@Override
	public final void moveNext() {
		if (disabled) {
			// In disabled mode the callback still fires, but both views are forced off.
			onItemChanged();
			setViewState(nextView, false);
			setViewStateFinal(previousView, false);
		} else {
			if (items != null) {
				int nextPos = position + 1, count = items.size();

				if (nextPos >= 0 && nextPos < count) {
					item = items.get(nextPos);
					position = nextPos;
					onItemSelected();
					nextPos = position + 1;
					// Disable next button it reached the last
					if (nextPos >= 0 && nextPos < count) {
						setViewState(nextView, true);
					} else {
						setViewState(nextView, false);
					}

					// Enable prev button since it's not the first
					setViewStateFinal(previousView, true);
				}
			}
		}
	}

	@Override
	public final void movePrevious() {
		if (disabled) {
			onItemSelected();
			setViewState(nextView, false);
			setViewStateFinal(previousView, false);
		} else {
			if (items != null) {
				int prevPos = position - 1, count = items.size();

				if (prevPos >= 0 && prevPos < count) {
					item = items.get(prevPos);
					position = prevPos;
					onItemChanged();
					prevPos = position - 1;
					// Disable prev button it reached the first
					if (prevPos >= 0 && prevPos < count) {
						setViewStateFinal(previousView, true);
					} else {
						setViewStateFinal(previousView, false);
					}

					// Enable next button since it's not the last
					setViewState(nextView, true);
				}
			}
		}
	}

	public void moveTo(int itemPosition) {
		if (items != null && items.size() > 0)
			setItems(items, itemPosition);

	}

}
