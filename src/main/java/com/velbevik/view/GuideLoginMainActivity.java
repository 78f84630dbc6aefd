/*
 * Offers three ways in: a Facebook button, a register button and an email login button, with the
 * last two forwarding this intent's "facebook-session" extra (-1 if absent). The Facebook path is
 * handled in shareContent for request code 309, where login runs in the background and its status
 * goes to handleAuthResult. That method shows a dialog or, on 200, finishes with RESULT_OK. For
 * other requests, onActivityResult treats a RESULT_OK return as a successful email login and
 * finishes with RESULT_OK.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.AccountUtils;
import com.velbevik.util.AppUtils;

/**
 * Login mtrip
 */
public class GuideLoginMainActivity extends AbstractFacebookActivity {

	@Override
    protected final void checkServices(Bundle extra) {
		super.checkServices(extra);
		// The layout is set here, after the super call, rather than in onCreate.
		setContentView(R.layout.guide_chooser_mtrip_login);
		//on click facebook login
		findViewById(R.id.facebookBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				shareToFacebook(309);
			}
		});
		//on mtrip register
		findViewById(R.id.joinMtripBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				ActivityNavigator.getInstance().openLoginRegister(GuideLoginMainActivity.this, getIntent().getIntExtra("facebook-session", -1));
			}
		});
		//on mtrip login
		findViewById(R.id.loginToMtripBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				ActivityNavigator.getInstance().openLogin((Context) GuideLoginMainActivity.this, getIntent().getIntExtra("facebook-session", -1));
			}
		});
	}

	@Override
	protected final void shareContent(int resId) {
		switch (resId) {
			case 309:
				// Message 93 is sent before the background login and matched by notifyProgress(93)
				// in onPostExecute. The default branch also calls notifyProgress(93), so other ids
				// get the same call.
				sendHandlerMessage(93);
				new AsyncTask<Void, Void, Integer>() {

					@Override
	                protected final Integer doInBackground(Void... params) {
						return loginWithFacebook();
	                }

					@Override
	                protected final void onPostExecute(Integer errorCode) {
						notifyProgress(93);
						// Both 200 and 208 record the Facebook login event. Only 200 finishes the
						// activity in handleAuthResult; 208 reaches its default branch.
						if (errorCode == 200 || errorCode == 208) {
							validate("Account", "Login", "Facebook", true);
						}
						handleAuthResult(errorCode);
	                }

					private Integer loginWithFacebook() {
						Integer status;
						try {
							status = new AccountUtils(getApplicationContext(), getGuideDao()).loginWithFacebook(getApplicationContext(), AbstractFacebookActivity.getAccessToken());
						} catch (Exception e) {
							AppUtils.logException(e, false);
							// -1 takes the default branch of handleAuthResult, which shows the
							// authentication failed dialog.
							status = -1;
						}
						return status;
	                }
				}.execute();
			break;
			default:
				notifyProgress(93);
				break;
		}
		// Runs for every resId, right after the task is started, without waiting for the
		// background login to return.
		super.shareContent(pendingRequestCode);
    }

	@Override
    protected final int handleAuthResult(int authResult) {
		// The code is returned unchanged except for 200, which becomes 0 after the activity
		// finishes.
		int rc = authResult;
	    switch(authResult) {
		case 203://password error
			ActivityNavigator.showCancelDialog(this, getString(R.string.The_login_information_corresponds_to_an_account_but_the_password_is_incorrect) + "\n\n" + getString(R.string.If_you_want_to_create_a_new_account_modify_the_username_and_email_address___If_you_have_forgotten_your_password_we_can_send_you_a_link_to_reset_your_password));
			break;
		case 200:
			Intent data = new Intent();
			// Passes the caller's session extra back so the opener gets the same value it sent.
			data.putExtra("facebook-session", getIntent().getIntExtra("facebook-session", -1));
			setResult(RESULT_OK, data);
			finish();
			rc = 0;
			break;
		case 205:
			ActivityNavigator.showCancelDialog(this, getString(R.string.An_account_with_the_same_email_address_already_exists) + "\n\n" + getString(R.string.Please_provide_another_email_address));
			break;
		default:
			ActivityNavigator.showCancelDialog(this, getString(R.string.Authentication_failed) + "\n\n" + getString(R.string.Please_retry));
			break;
			
	    }
	    return rc;
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // For example, a return to request code 44 with RESULT_OK records an email login and
	    // finishes with RESULT_OK. A Facebook request (309) is left to shareContent.
	    if (pendingRequestCode != 309 && resultCode == RESULT_OK) {
		    validate("Account", "Login",
				    "email",
				    true);
		    Intent result = new Intent();
		    result.putExtra("facebook-session", getIntent().getIntExtra("facebook-session", -1));
		    setResult(RESULT_OK, result);
		    finish();
	    }
    }

	@Override
	public final void handleBack() {
		// No result is set here, so the caller receives RESULT_CANCELED unless a result was set
		// earlier.
		finish();
	}
}
