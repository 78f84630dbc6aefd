package com.velbevik.view.adapter;

import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A PagerAdapter that uses a Cursor as its data source, creating one view per row.
 */
public abstract class CursorPagerAdapter extends PagerAdapter {
	private Cursor cursor;

	/**
	 * Create a new cursor adapter that's backed by the given {@link Cursor}.
	 * 
	 * @param cursor for the adapter to consume
	 */
	public CursorPagerAdapter(final Cursor cursor) {
		// the subclasses read the cursor's columns once their own fields are set
		this.cursor = cursor;
	}

	/**
	 * Return the cursor that backs this adapter. The returned cursor should not be modified or
	 * closed.
	 * 
	 * @return The cursor that backs this adapter.
	 */
	public final Cursor getCursor() {
		return cursor;
	}

	/**
	 * Hook called when a non-null {@link Cursor} is set on this adapter.
	 * 
	 * @param cursor reference to the new cursor
	 */
	protected abstract void onCursorChanged(final Cursor cursor);

	/**
	 * Swap in a new Cursor and notify that the data set changed. The old Cursor is
	 * <em>not</em> closed.
	 * 
	 * @param newCursor The new cursor to be used.
	 */
	public final void swapCursor(final Cursor newCursor) {
		// The field is set before the hook runs, so getCursor() inside onCursorChanged already
		// returns the new cursor. A null cursor skips the hook but still notifies, and getCount()
		// then returns 0.
		this.cursor = newCursor;
		if (newCursor != null) {
			onCursorChanged(cursor);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (cursor == null) ? 0 : cursor.getCount();
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		// create a new view
		View view = null;
		// With no cursor or an out-of-range position, nothing is added and the page key is null.
		if (cursor != null && cursor.moveToPosition(position)) {
			view = newView(cursor, container);
			bindView(view, cursor);
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(final View v, final Object obj) {
		// The page key from instantiateItem is the view itself.
		return v == obj;
	}

	@Override
	public int getItemPosition(final Object object) {
		// Every page is reported as changed, so notifyDataSetChanged makes the pager rebuild all
		// pages; rows of a swapped cursor can shift, so old positions cannot be kept.
		return POSITION_NONE;
	}

	/**
	 * Makes a new view to hold the data pointed to by cursor.
	 *
	 * @param cursor The cursor from which to get the data. The cursor is already moved to the
	 * 		  correct position.
	 * @param parent The parent to which the new view is attached to
	 * @return the newly created view.
	 */
	protected abstract View newView(final Cursor cursor, final ViewGroup parent);

	/**
	 * Bind an existing view to the data pointed to by cursor
	 *
	 * @param view Existing view, returned earlier by newView
	 * @param cursor The cursor from which to get the data. The cursor is already moved to the
	 * 		  correct position.
	 */
	protected abstract void bindView(final View view, final Cursor cursor);

	/**
	 * Closes the cursor and drops the reference to it.
	 * <p>
	 * This is a destructive method. The adapter will be no longer valid after calling this method.
	 */
	public final void releaseCursor() {
		if (cursor != null) {
			cursor.close();
		}
		// A second call does nothing more; afterwards getCount() returns 0.
		cursor = null;
	}

}
