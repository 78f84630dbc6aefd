package com.velbevik.view;

import android.os.Bundle;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.ImageLoader;

public class GuideAddAFlightActivity extends AbstractMtripActivity {

	@Override
	protected final ImageLoader createComponentHelper() {
		return new ImageLoader(AppUtils.getColor(getApplicationContext(), R.color.white));
	}

	@Override
	public final void handleBack() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_a_flight_fragment);
	}
}
