package com.velbevik.view.adapter;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Pager adapter that shows one Fragment per row of a Cursor and keeps track of the created
 * Fragments by the "_id" values of their rows.
 */
public abstract class CursorFragmentPagerAdapter extends FragmentStatePagerAdapter {
	protected Cursor cursor;
	protected int idColumn;
	protected boolean cursorValid;
	protected SparseIntArray positionIds;
	protected HashMap<Object, Integer> idToPosition = new HashMap<Object, Integer>();

	public CursorFragmentPagerAdapter(final FragmentManager fm,
			final Cursor cursor) {
		super(fm);

		final boolean cursorPresent = cursor != null;

		this.cursor = cursor;
		cursorValid = cursorPresent;
		idColumn = cursorPresent
				? cursor
						.getColumnIndexOrThrow("_id") : -1;
	}

	public final synchronized Cursor getCursor() {
		return cursor;
	}

	@Override
	public int getCount() {
		int c = 0;
		if (cursorValid) {
			c = cursor.getCount();
		}
		return c;
	}

	@Override
	public int getItemPosition(final Object object) {
		int result = POSITION_NONE;
		synchronized (idToPosition) {
			final Integer id = idToPosition.get(object);
			if (id == null || positionIds == null) {
				result = POSITION_NONE;
			} else {
				// Find the position where the old ID would be stored. If this
				// position isn't a match, then we know the object doesn't
				// match either and return POSITION_NONE. Otherwise, return
				// the position as normal.
				result = positionIds.get(id.intValue(), POSITION_NONE);
			}
		}

		return result;
	}

	@Override
	public synchronized Fragment getItem(final int position) {
		Fragment fragment = null;
		if (cursor != null && !cursor.isClosed()) {
			if (cursor.moveToPosition(position)) {
				fragment = createFragment(cursor);
			}
		}
		return fragment;
	}

	/**
	 * The Fragment to be displayed for the current row of the given Cursor.
	 *
	 * @param c the cursor, already moved to the row of the Fragment being created.
	 * @return a Fragment using cursor c.
	 */
	public abstract Fragment createFragment(Cursor c);

	/**
	 * Destroy the Fragment object which was created at the given position.
	 * <p/>
	 * The Fragment is removed through its own FragmentManager; any exception is ignored.
	 */
	@Override
	public synchronized void destroyItem(final ViewGroup container, final int position,
			final Object object) {
		try {
			if (idToPosition != null) {
				synchronized (idToPosition) {
					idToPosition.remove(object);
				}
			}

			// remove the fragment object from the fragment manager immediately
			final Fragment fragment = (Fragment) object;
			final FragmentTransaction trans = fragment.getFragmentManager().beginTransaction();
			trans.remove(fragment);
			trans.commit();

			super.destroyItem(container, position, object);
		} catch (final Exception e) {
			// ignored
		}

	}

	/** Trys to find the Fragment given the absolute position of the Cursor */
	public final Object findItemForPosition(final int pos) {
		Object ret = null;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToPosition(pos);
			final Integer id = Integer.valueOf(cursor.getInt(0));

			final Iterator<Map.Entry<Object, Integer>> iterator = idToPosition.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				final Map.Entry<Object, Integer> next = iterator.next();
				if (id.equals(next.getValue())) {
					ret = next.getKey();
					break;
				}
			}
		}
		return ret;
	}

	@Override
	public synchronized Object instantiateItem(final ViewGroup container,
			final int position) {
		Object object = null;
		if (cursorValid) {
			if (cursor.moveToPosition(position)) {
				final int id = cursor.getInt(idColumn);
				object = super.instantiateItem(container, position);
				synchronized (idToPosition) {
					idToPosition.put(object, Integer.valueOf(id));
				}
			} else {
				throw new IllegalStateException("couldn't move cursor to position " + position);
			}
		} else {
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
		return object;
	}

	/**
	 * Closes the cursor and clears the position and id mappings.
	 * <p>
	 * This is a destructive method. The adapter will be no longer valid after calling this method.
	 */
	public final void releaseCursor() {
		cursorValid = false;
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		if (positionIds != null) {
			positionIds.clear();
		}
		positionIds = null;
		if (idToPosition != null) {
			idToPosition.clear();
		}
		idToPosition = null;
	}

}
