package com.velbevik.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.view.fragment.GeneralSettingsFragment;
import com.velbevik.view.fragment.Reloadable;
import com.velbevik.view.fragment.ToolBarFragment;

/**
 * The settings of the More tab (distance unit, home currency, language) in a GeneralSettingsFragment,
 * under the tab bar. A change of language shows the screen again in the new language.
 */
public class MoreSettingsActivity extends AbstractMtripActivity implements Reloadable {

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.more_panel_list_activity);
		final FragmentManager fragmentManager = getSupportFragmentManager();
		((ToolBarFragment) fragmentManager.findFragmentById(R.id.toolbarFragment)).selectTab(R.id.moreRL);
		((TextView) findViewById(R.id.titleTV)).setText(R.string.Settings);
		if (fragmentManager.findFragmentById(R.id.fragmentContainerFL) == null) {
			fragmentManager.beginTransaction().add(R.id.fragmentContainerFL, new GeneralSettingsFragment()).commit();
		}
	}

	@Override
	public void reload() {
		restart();
	}

	@Override
	public void handleBack() {
		ActivityNavigator.getInstance().openMorePanelList(this);
	}
}
