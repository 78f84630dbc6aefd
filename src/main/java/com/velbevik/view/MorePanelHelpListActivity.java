/*
 * Shows the help articles in the shared More panel layout, with the More tab selected in the
 * toolbar fragment; back returns to the More panel list instead of the previous screen.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.view.fragment.MorePanelHelpFragment;
import com.velbevik.view.fragment.ToolBarFragment;

/**
 * The help articles of the More tab, in a MorePanelHelpFragment under the tab bar.
 */
public class MorePanelHelpListActivity extends AbstractMtripActivity {

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.more_panel_list_activity);
		final FragmentManager fragmentManager = getSupportFragmentManager();
		((ToolBarFragment) fragmentManager.findFragmentById(R.id.toolbarFragment)).selectTab(R.id.moreRL);
		((TextView) findViewById(R.id.titleTV)).setText(R.string.Help);
		// The fragment is added only when the container is empty, so a recreated screen keeps its
		// restored fragment rather than stacking a second one.
		if (fragmentManager.findFragmentById(R.id.fragmentContainerFL) == null) {
			fragmentManager.beginTransaction().add(R.id.fragmentContainerFL, new MorePanelHelpFragment()).commit();
		}
	}

	@Override
	public void handleBack() {
		ActivityNavigator.getInstance().openMorePanelList(this);
	}
}
