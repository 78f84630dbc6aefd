/*
 * Container settings panel: checkServices builds a fixed menu and hands clicks to
 * GuideContainerPanelListActivity$1, which can replace the list with submenus in place. The id
 * given to each entry is the value that handler dispatches on. Coming back with RESULT_OK from
 * request 35 recreates the screen, which rebuilds the menu.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.ArticleItem;

import java.util.ArrayList;

public class GuideContainerPanelListActivity extends AbstractMtripActivity {

	ListView listView;
	TextView titleView;
	private ArrayList<ArticleItem> items;

	@Override
	public final boolean isPurchasing() {
		return true;
	}

	@Override
	public final void handleBack() {
		ActivityNavigator.getInstance();
	}
	
	@Override
	protected void onDestroy() {
		// items is set in checkServices, and clearing it here drops the menu entries along with
		// the activity.
		items.clear();
		items = null;
		listView = null;
		titleView = null;
		super.onDestroy();
	}

	@Override
	protected final void checkServices(Bundle paramBundle) {
		super.checkServices(paramBundle);
		setContentView(R.layout.guide_container_panel_list_activity);
		
		// called for its side effect; the result is unused
		getMainDao();
		
		listView = (ListView) findViewById(R.id.moreListView);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new GuideContainerPanelListActivity$1(this));
		items = new ArrayList<ArticleItem>();
		// Delete guides appears only for the Mtrip brand, while the other entries are always
		// listed, each with its id and a short icon string.
		if (appSettings.isMtripBrand) {
			items.add(new ArticleItem((int)-109, getString(R.string.Delete_guides), " 3 "));
		}
		items.add(new ArticleItem((int)-108, getString(R.string.Restore_purchased), " N "));
		items.add(new ArticleItem((int)-100, getString(R.string.Settings), " 1 "));
		items.add(new ArticleItem(22, getString(R.string.Help), " q "));
		items.add(new ArticleItem(6, getString(R.string.About), " t "));
		listView.setAdapter(new GuideContainerPanelListAdapter(this, items));

	}

	@Override
	protected void onResume() {
		if (listView != null) {
			// Restores the list position from the "PMP" preferences, defaulting to the first row.
			listView.setSelection(getSharedPreferences("PMP", 0).getInt("current_selection", 0));
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// recreate rebuilds the activity from scratch, so the menu is built again from its current
		// settings.
		if ((arg0 == 35) && (arg1 == RESULT_OK))
			recreate();
	}
}
