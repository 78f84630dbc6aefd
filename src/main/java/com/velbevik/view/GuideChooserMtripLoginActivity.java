/*
 * Screen that lets the user sign in with Facebook, join, or log in by email, with behaviour chosen
 * by the MODE_KEY intent extra. The three buttons are wired to GuideChooserMtripLoginActivity$1 to
 * $3. The Facebook path comes back through shareContent, which starts the background login in $4.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.RuleText;

public class GuideChooserMtripLoginActivity extends AbstractFacebookActivity {
	int mode;

	@Override
	public final void handleBack() {
		finish();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// For the Facebook request the screen stays open, because the background login task
		// reports the outcome instead.
		if (pendingRequestCode == 309) {
			return;
		}
		// Any other result closes the screen. Only RESULT_OK is passed back, and modes 53 and 54
		// also record an email login.
		if (arg1 == RESULT_OK) {
			switch (mode) {
			default:
				break;
			case 53:
			case 54:
				validate("Account", "Login", "email", true);
				break;
			}
			setResult(RESULT_OK);
		}
		finish();
	}
	
	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.guide_chooser_mtrip_login);
		mode = getIntent().getIntExtra("MODE_KEY", -1);
		findViewById(R.id.facebookBtn).setOnClickListener(new GuideChooserMtripLoginActivity$1(this));
		findViewById(R.id.joinMtripBtn).setOnClickListener(new GuideChooserMtripLoginActivity$2(this));
		findViewById(R.id.loginToMtripBtn).setOnClickListener(new GuideChooserMtripLoginActivity$3(this));
		((TextView) findViewById(R.id.orTV)).setText(String.valueOf(getString(R.string.or_use_your)) + " "
				+ Html.fromHtml(RuleText.applyColor(getString(R.string.email_address), String.format("#%06X", Integer.valueOf(917542)))));
	}

	@Override
	protected final void shareContent(int code) {
		// Code 309 raises progress 93 and starts the login task, whose completion clears it; any
		// other code clears 93 directly. In both cases the superclass then receives mode, not
		// code.
		switch (code) {
		default:
			notifyProgress(93);
			break;
		case 309:
			sendHandlerMessage(93);
			new GuideChooserMtripLoginActivity$4(this).execute(new Void[] {});
			break;
		}
		super.shareContent(mode);
	}

}
