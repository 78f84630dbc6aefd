/*
 * Booking date screen: it fills the date picker fragment from the stored CHECKING and CHECKOUT
 * values and sets the place name from an intent extra. The next button is wired to
 * GuideBookingDateActivity$1 with the LINK_KEY link.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.calendar.TowDateFragment;

public class GuideBookingDateActivity extends AbstractMtripActivity {

	@Override
	public final void handleBack() {
		finish();
	}

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.guide_booking_date);
		
		String link = getIntent().getStringExtra("LINK_KEY");
		
		TowDateFragment towDateFragment = (TowDateFragment) getSupportFragmentManager().findFragmentById(R.id.dateFragment);
		// The fragment is looked up first because the listener keeps a reference to it to read the
		// picked dates on click.
		findViewById(R.id.nextBtn).setOnClickListener(new GuideBookingDateActivity$1(this, towDateFragment, link));
		// -1 is the fallback passed when a stored date is absent.
		towDateFragment.showDates(appSettings.getLongPref("CHECKING", -1l), appSettings.getLongPref("CHECKOUT", -1l), getApplicationContext());
		((TextView) findViewById(R.id.poiNameTv)).setText(getIntent().getStringExtra("facebook-session"));
	}
}
