/*
 * Loads one trip page's rows into a MatrixCursor off the UI thread and installs them in that
 * page's list. doInBackground asks the trip fragment to build the cursor. onPostExecute wraps the
 * cursor in a PoiCursorAdapter2, sets it on the list and attaches a HeaderDecoration built on that
 * adapter.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;

import com.velbevik.util.AppUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.view.adapter.listener.HeaderDecoration;

final class PoiCursorLoader extends AsyncTask<Void, Void, Cursor>{
	private HeaderDecoration cardAdapter;
	
	PoiCursorLoader(TripPageFragment tripPageFragment) {
		pageFragment = tripPageFragment;
	}
	
	final TripPageFragment pageFragment;


	private Cursor loadCursor(){
		Tracker2 tracker = new Tracker2();
		MatrixCursor cursor = null;
		try{
			// The pager position is zero-based, so page 0 asks for cursor 1. Any exception here
			// yields a null cursor, which onPostExecute still passes to the adapter.
			cursor = pageFragment.fragment.buildCursor(pageFragment.pageNumber+1);
	
		}catch(Exception e){
			return null;
		}
		return cursor;
	}
	
	@Override
	protected final Cursor doInBackground(Void... params) {
		
		return loadCursor();
	}
	
	@Override
	protected final void onPostExecute(Cursor cursor) {
		super.onPostExecute(cursor);
		// if owner fragment has been destroyed, exit
		if(pageFragment.fragment.isUiGone() || pageFragment.listView == null){return;} 
		
		try{
			// we need to set the list view adapter in the main thread (ui thread)
			final PoiCursorAdapter2 poiAdapter;
			poiAdapter = new PoiCursorAdapter2(pageFragment.fragment, cursor);
			pageFragment.listView.setAdapter(poiAdapter);
			if(cardAdapter != null){
				pageFragment.listView.removeItemDecoration(cardAdapter);
				cardAdapter = null;
			} 
			// A 3 dp shadow converted to pixels, e.g. 6 px at a display density of 2.0.
			int shadowSizeInt = AppUtils.dpToPx(3, pageFragment.getResources().getDisplayMetrics());
			cardAdapter = new HeaderDecoration(poiAdapter, shadowSizeInt);
		
			// Index 0 inserts the header decoration ahead of the PageItemDecoration that
			// TripPageFragment added when creating the view.
			pageFragment.listView.addItemDecoration(cardAdapter, 0);
		}catch(Exception e){
		}
	}
	
}
