/*
 * Holder for the row that leads to the trip dialog. A tap saves the trip fragment's selected tab,
 * then opens the trip fragment dialog on its child fragment manager.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppUtils;

final class NoAccommodationRowHolder extends android.support.v7.widget.RecyclerView.ViewHolder implements View.OnClickListener {

	final PoiCursorAdapter2 adapter;

	public NoAccommodationRowHolder(PoiCursorAdapter2 adapter, View itemView) {
		super(itemView);
		this.adapter = adapter;
		itemView.setOnClickListener(this);
	}

	@Override
	public final void onClick(View v) {
		// Any exception from saving the tab or opening the dialog is logged rather than thrown, so
		// a failed tap leaves the list in place.
		try{
			adapter.fragment.saveSelectedTab();
			ActivityNavigator.getInstance();
			ActivityNavigator.showTripFragmentDialog(adapter.fragment.getChildFragmentManager());
		}catch(Exception e){
			AppUtils.logException(e, false);
		}
		
	}
	
}
