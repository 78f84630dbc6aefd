package com.velbevik.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.view.fragment.SearchFragment;
import com.velbevik.view.fragment.ToolBarFragment;

/**
 * The search of places and streets of the guide (a SearchFragment) under the tab bar. Back leaves the
 * fragments the search opened, then goes back to the guide's home.
 */
public class MoreSearchPoiListActivity extends AbstractMtripActivity {

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.more_panel_list_activity);
		final FragmentManager fragmentManager = getSupportFragmentManager();
		((ToolBarFragment) fragmentManager.findFragmentById(R.id.toolbarFragment)).selectTab(R.id.guideRL);
		((TextView) findViewById(R.id.titleTV)).setText(R.string.Search);
		if (fragmentManager.findFragmentById(R.id.fragmentContainerFL) == null) {
			fragmentManager.beginTransaction().add(R.id.fragmentContainerFL, new SearchFragment(), SearchFragment.class.getName()).commit();
		}
	}

	@Override
	public void handleBack() {
		if (ActivityNavigator.handleBackPress(this, getSupportFragmentManager())) {
			ActivityNavigator.getInstance().openGuide(this);
		}
	}
}
