package com.velbevik.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.view.fragment.GeneralSettingsFragment;
import com.velbevik.view.fragment.Reloadable;

/**
 * The settings (distance unit, home currency, language) opened from the container's panel, for the
 * request code 35: it answers RESULT_OK when it is left, so that the caller reloads its data. A change of
 * language shows the screen again in the new language.
 */
public class GuideContainerSettingsActivity extends AbstractMtripActivity implements Reloadable {

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.guide_container_settings_activity);
		((TextView) findViewById(R.id.titleTV)).setText(R.string.Settings);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
		final FragmentManager fragmentManager = getSupportFragmentManager();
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
		setResult(RESULT_OK);
		finish();
	}
}
