package com.velbevik.view;

import android.os.Bundle;

import com.velbevik.ActivityNavigator;

/**
 * The home of the trip ("My Trip"): opens the trip as it was last shown, as a list or on the map.
 */
public class MyTripActivity extends AbstractMtripActivity {

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		ActivityNavigator.getInstance().openTripByMode(this, true);
	}
}
