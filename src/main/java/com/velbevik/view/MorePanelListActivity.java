package com.velbevik.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.view.fragment.MorePanelFragment;
import com.velbevik.view.fragment.ToolBarFragment;

/**
 * The "More" tab: the list of the More panel (login, restore purchase, journal, articles, settings,
 * update, search, currency converter, about, help) in a MorePanelFragment, under the tab bar.
 */
public class MorePanelListActivity extends AbstractMtripActivity {

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.more_panel_list_activity);
		final FragmentManager fragmentManager = getSupportFragmentManager();
		((ToolBarFragment) fragmentManager.findFragmentById(R.id.toolbarFragment)).selectTab(R.id.moreRL);
		((TextView) findViewById(R.id.titleTV)).setText(R.string.More);
		if (fragmentManager.findFragmentById(R.id.fragmentContainerFL) == null) {
			fragmentManager.beginTransaction().add(R.id.fragmentContainerFL, new MorePanelFragment()).commit();
		}
	}

	@Override
	public void handleBack() {
		ActivityNavigator.getInstance().openGuide(this);
	}
}
