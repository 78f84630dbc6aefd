/*
 * Base list dialog that loads GuideCategory items in the background and either shows them or picks
 * the only one automatically. onActivityCreated starts loader 0, and its background work calls the
 * subclass's loadItems. When exactly one non-null item comes back, its id goes straight to an
 * ItemSelectListener and the dialog closes through DismissHandler. Otherwise the items are wrapped
 * by createAdapter and shown. A tap reports the row id and closes the dialog. The request code
 * from getRequestCode is passed back with every selection.
 */
package com.velbevik.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.Tracker2;
import com.velbevik.view.adapter.GuideListAdapter;
import com.velbevik.view.fragment.BaseAlertDialogFragment;
import com.velbevik.view.model.GuideCategory;

import java.util.List;

public abstract class ListDialogFragment<T extends BaseAdapter> extends BaseAlertDialogFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

	protected ListView listView;
	/**
	 * Set to null in onDestroy, which is why every use checks it first.
	 */
	private DismissHandler handler = new DismissHandler(this);

	
	/**
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(final Loader loader, final Object data) {
		final List<GuideCategory> items = (List<GuideCategory>) data;
		if (listView != null && !isDismissed()) {
			// With a single item, for example one guide category, the user is not asked to choose.
			// The item is reported and the dialog is closed.
			if(items != null && items.size() == 1) {
				// Single item: select it directly
				final GuideCategory gitem = items.get(0);
				if (gitem != null) {
			    			if (getParentFragment() instanceof ItemSelectListener) {
								((ItemSelectListener) getParentFragment()).onItemSelected(getRequestCode(), gitem.id);
							} else if (getActivity() instanceof ItemSelectListener) {
								((ItemSelectListener) getActivity()).onItemSelected(getRequestCode(), gitem.id);
							}
				    		// The dismiss is posted as a message, so it runs later on the
				    		// handler's thread instead of inside this callback.
				    		if(handler != null)
				    			handler.sendEmptyMessage(0);
					
				}
				
			} else {
				final View v = getView();
				if (v != null) {
					v.setVisibility(View.VISIBLE);
				}
				// Any result other than exactly one item, including null or empty, goes to
				// createAdapter as it is.
				listView.setAdapter(createAdapter(items));
			}
		}
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		final View v = ((LayoutInflater) builder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getLayoutResId(), null);
		// A layout from getLayoutResId must contain R.id.listView, or the next line fails.
		listView = (ListView) v.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		final android.support.v7.app.AlertDialog dialog = builder.setView(v).create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface shownDialog) {
				onDialogShown(dialog);
			}
		});
		return dialog;
	}

	protected int getLayoutResId() {
		return R.layout.list_view_v3;
	}

	/**
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A dialog that was already dismissed does not start loading.
		if (!isDismissed()) {
			getLoaderManager().initLoader(0, null, this);
		}
	}

	/**
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<List<GuideCategory>> onCreateLoader(final int id, final Bundle args) {
		return new AsyncTaskLoader<List<GuideCategory>>(getActivity()) {
			@Override
			public List<GuideCategory> loadInBackground() {
				final Tracker2 tracker = new Tracker2();
				return loadItems();
			}

			@Override
			protected void onStartLoading() {
				super.onStartLoading();
				// The loader keeps no cached result, so forceLoad is needed to run
				// loadInBackground each time loading starts.
				forceLoad();
			}
		};
	}

	/**
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
	 */
	@Override
	public void onLoaderReset(final Loader loader) {
		if(listView != null && !isDismissed())
			listView.setAdapter(null);
	}
	
	/**
	 * The default adapter is a GuideListAdapter built on the application context. Subclasses may
	 * override it.
	 */
	protected ArrayAdapter<GuideCategory> createAdapter(final List<GuideCategory> list) {
		return new GuideListAdapter(list, false, getActivity()
				.getApplicationContext());
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroys loader 0 and drops the handler, so a pending single-item dismiss finds the
		// fragment through its weak reference only.
		getLoaderManager().destroyLoader(0);
		handler = null;
	}


	/**
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		// The adapter's row id is narrowed to int and reported as the selected item id, the same
		// value the single-item path reports as gitem.id.
		if (getParentFragment() instanceof ItemSelectListener) {
			((ItemSelectListener) getParentFragment()).onItemSelected(getRequestCode(), (int)id);
		} else if (getActivity() instanceof ItemSelectListener) {
			((ItemSelectListener) getActivity()).onItemSelected(getRequestCode(), (int)id);
		}
		dismiss();
	}
	
	/**
	 * Runs on the loader's background thread. A single-element result triggers automatic
	 * selection.
	 */
	protected abstract List<GuideCategory> loadItems();
	
	protected abstract int getRequestCode();
}
