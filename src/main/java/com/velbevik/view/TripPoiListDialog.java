/*
 * Full-screen list dialog offering a fixed set of eight sections for a place, from its description
 * to whether it is closed. Each section is a GuideCategory with a one-character key, a translated
 * label and that label's string resource id. Items come from loadItems and are shown through a
 * GuideListAdapter that only swaps in the navigation row layout. newInstance calls removeExisting
 * with the class-name tag, then shows a new dialog under that same tag with an empty argument
 * bundle. The request code this dialog reports is 84.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.ArrayAdapter;

import com.depaso.euskadiguide.R;
import com.velbevik.view.adapter.GuideListAdapter;
import com.velbevik.view.model.GuideCategory;

import java.util.Arrays;
import java.util.List;

public class TripPoiListDialog extends ListDialogFragment {
	
	@Override
	protected int getRequestCode() {
		return 84;
	}

	@Override
	protected final ArrayAdapter createAdapter(List items) {
		return new GuideListAdapter(items, false, 
				getActivity().getApplicationContext()) {
			@Override
			public int getItemLayoutId() {
				return R.layout.list_view_v3_item_navigation;
			}
		};
	}
	
	public static TripPoiListDialog newInstance(FragmentManager fm) {
		removeExisting(fm, TripPoiListDialog.class.toString());
		
		TripPoiListDialog f = new TripPoiListDialog();
    	f.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
    	f.setArguments(new Bundle());
    	f.show(fm, TripPoiListDialog.class.toString());
    	
	    return f;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The default item selector is applied only when no custom selector is set and the list
		// view exists.
		if(!hasCustomSelector() && listView != null) {
			listView.setSelector(R.drawable._list_view_item_bkg_selector);
		}
	}
	
	@Override
	protected final List<GuideCategory> loadItems() {
		// Arrays.asList returns a fixed-size list, so callers cannot add or remove categories from
		// it.
		return Arrays.asList(
				new GuideCategory("\"", getString(R.string.Description), R.string.Description), 
				new GuideCategory("M", getString(R.string.Location_on_Map), R.string.Location_on_Map), 
				new GuideCategory("\u00d2", getString(R.string.Address___Contact), R.string.Address___Contact), 
				new GuideCategory("&", getString(R.string.Opening_Hours), R.string.Opening_Hours), 
				new GuideCategory("j", getString(R.string.Prices), R.string.Prices), 
				new GuideCategory("4", getString(R.string.Transport), R.string.Transport), 
				new GuideCategory("t", getString(R.string.Others), R.string.Others), 
				new GuideCategory("T", getString(R.string.Closed), R.string.Closed));
	}
}
