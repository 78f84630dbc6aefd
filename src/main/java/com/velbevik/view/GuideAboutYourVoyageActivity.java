/*
 * Uses the voyage layout and puts the launching intent's "KY_TEXT" string into its description
 * view; back simply finishes the activity.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

/**
 * Shows the description text passed with the launching intent.
 */
public class GuideAboutYourVoyageActivity extends AbstractMtripActivity {

	@Override
	public final void handleBack() {
		finish();
	}

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);

		setContentView(R.layout.guide_about_your_voyage);

		TextView des = (TextView) findViewById(R.id.descriptionTV);
		des.setText(getIntent().getStringExtra("KY_TEXT"));
	}

}
