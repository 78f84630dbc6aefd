/*
 * Base list dialog that fills its ResourceCursorAdapter from a background cursor query.
 * onCreateDialog starts loader 0, and that loader calls the subclass's loadCursor off the main
 * thread. The finished cursor is swapped into the adapter and the list is refreshed. Reset swaps
 * in null, and onDestroyView destroys the same loader.
 */
package com.velbevik.view;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;

import com.velbevik.view.CursorLoaderBase;

public abstract class CursorDialogFragment extends BaseListDialogFragment<ResourceCursorAdapter> implements LoaderManager.LoaderCallbacks {

	
	/**
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(final Loader loader, final Object data) {
		final Cursor cursor = (Cursor) data;
		// A result that arrives after dismissal, or before the adapter exists, is ignored.
		if (!isDismissed() && adapter != null) {
			adapter.swapCursor(cursor);
			refreshList();
		}
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Loader id 0 must match the id destroyed in onDestroyView.
		getLoaderManager().initLoader(0, null, this);
		return dialog;
	}

	/**
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		return new CursorLoaderBase(getActivity()) {
			@Override
			public Object loadInBackground() {
				return queryCursor();
			}

			@Override
			public Cursor queryCursor() {
				try {
					// Any query failure becomes a null cursor, so onLoadFinished swaps in null and
					// the list shows empty instead of crashing.
					return CursorDialogFragment.this.loadCursor();
				} catch (Exception e) {
					return null;
				}
			}
		};
	}

	/**
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
	 */
	@Override
	public void onLoaderReset(final Loader loader) {
		if(!isDismissed() && adapter != null) {
			adapter.swapCursor(null);
			refreshList();
		}
	}

	/**
	 * @see android.support.v4.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getLoaderManager().destroyLoader(0);
	}

	/**
	 * Runs on the loader's background thread, so it must not touch views.
	 */
	protected abstract Cursor loadCursor();
}
