/*
 * Hosts the add-a-flight flow as a full-screen AddAFlightRootDialogFragment shown over the
 * add_a_flight_fragment layout. It uses an image loader configured with the white colour resource,
 * and back simply finishes.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.flight.AddAFlightRootDialogFragment;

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
		// The dialog is shown only on first creation; after recreation the fragment manager
		// restores it, so showing it again would stack a second copy.
		if (savedInstanceState == null) {
			// the screen is the add-a-flight dialog: search, or add by hand
			AddAFlightRootDialogFragment dialog = new AddAFlightRootDialogFragment();
			dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
			dialog.show(getSupportFragmentManager(), AddAFlightRootDialogFragment.class.toString());
		}
	}
}
