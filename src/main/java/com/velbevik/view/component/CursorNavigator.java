/*
 * Steps back and forth through the rows of a database cursor, exposing one column's string value
 * as the current item. The next and previous views are enabled only when a move in that direction
 * is possible. The constructor binds the views and then calls setCursor to pick the start row;
 * moveNext, movePrevious and moveTo reposition within the same cursor and reload the item.
 */
package com.velbevik.view.component;

import android.database.Cursor;
import android.view.View;

import java.util.Locale;

public abstract class CursorNavigator extends BaseNavigator<String> {

	public String columnName;
	protected Cursor cursor;

	public CursorNavigator(Cursor cursor, View nextView, View prevView,
			int startPosition, String columnName) {
		// Uppercased with the default locale, so loadItem looks the column up by the uppercased
		// name.
		this.columnName = columnName.toUpperCase(Locale.getDefault());
		this.bindViews(nextView, prevView);

		this.setCursor(cursor, startPosition);
	}

	public final int getItemCount() {
		return cursor != null ? cursor.getCount() : 0;
	}

	public void close() {
		if (cursor != null)
			cursor.close();
		item = null;
	}

	public final int getPosition() {
		return position;
	}

	@Override
	public final void moveNext() {
		if (cursor != null) {
			int nextPos = position + 1;
			int count = cursor.getCount();
			if (nextPos >= 0 && nextPos < count) {
				loadItem(nextPos);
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

	@Override
	public final void movePrevious() {
		if (cursor != null) {
			int prevPos = position - 1;
			int count = cursor.getCount();

			if (prevPos >= 0 && prevPos < count) {
				loadItem(prevPos);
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

	public void moveTo(int itemPosition) {
		if (cursor != null && cursor.getCount() > 0) {
			// Reuses setCursor on the same cursor, so an out-of-range position resets to the first
			// row.
			setCursor(cursor, itemPosition);
		}
	}

	private void loadItem(int nextPos) {
		cursor.moveToPosition(nextPos);
		item = cursor.getString(cursor.getColumnIndex(columnName));
	}

	public void setCursor(Cursor cursor, int startPosition) {
		// An empty cursor is ignored entirely and the field is not assigned, so a navigator built
		// with one reports zero items and never moves.
		if (cursor.getCount() != 0) {
			this.cursor = cursor;
			int count = this.cursor.getCount();

			// Out-of-range starts fall back to row 0. With 5 rows, start 7 gives row 0 (next on,
			// previous off), and start 4 gives next off and previous on.
			if (startPosition >= 0 && startPosition < count) {
				position = startPosition;
			} else {
				position = 0;
			}

			loadItem(position);
			
			int nextPos = position + 1, prevPos = position - 1;

			boolean enable = nextPos >= 0 && nextPos < count;
			this.setViewState(this.nextView, enable);

			enable = prevPos < 0 || prevPos >= count ? false : true;
			this.setViewStateFinal(previousView, enable);
		}
	}

}
