/*
 * Drives a sign-in screen. checkServices fills the email field from stored user info and wires the
 * join and forgot-password buttons. A join click validates the input, runs login off the main
 * thread and passes the integer code to handleAuthResult. That method either finishes the activity
 * or opens a two-button dialog whose id comes back through onItemUpdate or onItemAction, which can
 * then request a password reset or resend the confirmation email. emailField is shared by all
 * these paths and is read when each action runs, not at setup.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.AccountUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;

/**
 * Activity de login
 */
public class GuideLoginActivity extends AbstractMtripActivity {

	/**
	 * Champ de login permettant d'afficher l'adresse email saisie par l'utilisateur.
	 */
    EditText emailField;

	@Override
	public final void handleBack() {
		// Back closes the screen without calling setResult, so the caller gets the default
		// cancelled result.
		finish();
	}
	
	@Override
	protected final void checkServices(Bundle extra) {
		super.checkServices(extra);
		// The layout must be set before the findViewById calls below, or they find no views.
		setContentView(R.layout.guide_login_activity);
		final Context ctx = getApplicationContext();
		emailField = (EditText) findViewById(R.id.yourEmailET);
		final EditText passwordField = (EditText) findViewById(R.id.couponET);
		final View joinBtn = findViewById(R.id.joinMtripBtn);
		// Prefills the stored email; the user may edit it before pressing join.
		String email = appSettings.getUserInfo(ctx).getEmail(ctx);
		emailField.setText(email);
		joinBtn.setOnClickListener(new View.OnClickListener() {
			/**
			 * Retrouve le mot de passe saisi par l'utilisateur et montre une page qui tourne et appelle
			 * le login sur un thread.
			 * @param v
			 */
			@Override
			public final void onClick(View v) {
				final String email = emailField.getText().toString();
				if (AppUtils.isValidEmail(email)) {
					final String password = passwordField.getText().toString();
					// The && short-circuits, so the password length is checked only once the
					// network check passes.
					if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_signing_in) && checkPasswordLength(password)) {
						final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the soft keyboard before the background login starts.
						imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
						new AsyncTask<Void, Void, Integer>() {

							@Override
							protected final Integer doInBackground(Void... params) {
								// Runs on a worker thread; the returned code (200, 201, 202 or 204
								// are handled) drives handleAuthResult.
								return new AccountUtils(getApplicationContext(), getGuideDao()).login(getApplicationContext(), email, password);
							}

							@Override
							protected final void onPostExecute(Integer errorCode) {
								// Skips all UI work if the activity is already closing when the
								// login returns.
								if (!isFinishing()) {
									notifyProgress(93);
									if (joinBtn != null) {
										joinBtn.setEnabled(true);
									}
									handleAuthResult(errorCode);
								}
							}

							@Override
							protected final void onPreExecute() {
								sendHandlerMessage(93);
								// Disables join while the request runs so a second click cannot
								// start another login; onPostExecute re-enables it.
								joinBtn.setEnabled(false);
							}

						}.execute();
					}
				} else {
					showMissingInfoError(R.string.You_must_provide_a_valid_email_address_or_username);
				}
			}
		});
		findViewById(R.id.forgotPwdBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				requestPasswordReset();
			}
		});
	}

    @Override
    public final void onItemUpdate(int viewId, String tag) {
	    super.onItemUpdate(viewId, tag);
	    // These ids match those given to showTwoButtonDialog in handleAuthResult: 4389302 from the
	    // user-not-found dialog, 489302 from the not-confirmed dialog.
	    switch (viewId) {
	    case 4389302:
		    requestPasswordReset();
		    break;
	    case 489302:
		    if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
			    new AsyncTask<String, Void, Integer>() {

					@Override
					protected final Integer doInBackground(String... params) {
						return sendConfirmation(params);
					}

					@Override
					protected final void onPostExecute(Integer status) {
						if (!isFinishing()) {
							notifyProgress(93);
							// Only status 200 counts as sent; any other code, including -1 from a
							// thrown exception, shows the server failure message.
							if (status == 200) {
								sendErrorMessage(R.string.We_have_sent_you_an_email_to_confirm_your_email_address_and_validate_your_new_account);
							} else {
								sendErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
							}
						}
					}

					@Override
					protected final void onPreExecute() {
						sendHandlerMessage(93);
					}

					private Integer sendConfirmation(String... email) {
						Integer rc;
						try {
							rc = new AccountUtils(getApplicationContext(), getGuideDao()).resendConfirmation(email[0]);
						} catch (Exception e) {
							AppUtils.logException(e, false);
							rc = -1;
						}
						return rc;
					}

				}.execute(emailField.getText().toString());
		    }
	    	break;
	    default: break;
	    }
    }

	@Override
    public final void onItemAction(int viewId, String tag) {
	    super.onItemAction(viewId, tag);
	    switch (viewId) {
	    case 4389302:
	    case 489302:
	    	// Closing either dialog this way ends the screen with RESULT_OK.
	    	setResult(RESULT_OK);
		    finish();
		    break;
	    default: break;
	    }
    }

	@Override
    protected void onDestroy() {
	    super.onDestroy();
	    // Drops the field reference once the activity is destroyed.
	    emailField = null;
    }

	final void requestPasswordReset() {
		final String email = emailField.getText().toString();
		// Checks run in order: fewer than 2 characters gives the missing-info error, a failed
		// isValidEmail gives a format error, and only a valid address with network access sends
		// the reset request.
		if (email == null || email.length() < 2) {
			showMissingInfoError(R.string.Please_enter_a_valid_email_address_associated_with_your_account_so_that_we_can_send_you_your_account_information);
		} else if (!AppUtils.isValidEmail(email)) {
			sendErrorMessage(R.string.Please_enter_a_valid_email);
		} else if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
			requestAuthEmail(email);
		}
	}
	
	@Override
    public final void onUrlOpened(String url) {
	    // The opened url string is used as the reset email only when it validates as an email.
	    if (AppUtils.isValidEmail(url)) {
		    if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
		    	requestAuthEmail(url);
		    }
	    } else {
	    	sendErrorMessage(R.string.Please_enter_a_valid_email);
	    }
    }

	@Override
    protected final int handleAuthResult(int authResult) {
		// -1 is returned for 201 and any unhandled code; 200, 202 and 204 return 0.
		int rc = -1;
	    switch (authResult) {
	    case 204://reset the account
	    	// Without network nothing is cleared and the screen stays open, yet 0 is still
	    	// returned.
	    	if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
		    	new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected final Boolean doInBackground(Void... params) {
						return resetUserData();
					}

					@Override
					protected final void onPostExecute(Boolean resetUserAndCleanDb) {
						if (!isFinishing()) {
							// Finishes with RESULT_OK whether or not the clear succeeded; the
							// Boolean is not checked.
							notifyProgress(93);
							setResult(RESULT_OK);
							finish();
						}
					}

					@Override
					protected final void onPreExecute() {
						sendHandlerMessage(93);
					}

					private Boolean resetUserData() {
						Boolean resetUserAndCleanDb;
						try {
							resetUserAndCleanDb = AppPreferences.getInstance(getApplicationContext()).clearUserData(getApplicationContext(), getMainDao(), null, getTripDao());
						} catch (Exception e) {
							// Any exception during the clear becomes false instead of escaping the
							// worker thread.
							resetUserAndCleanDb = false;
						}
						return resetUserAndCleanDb;
					}

				}.execute();
	    	}
	    	rc = 0;
	    	break;
	    case 200://success
	    	setResult(RESULT_OK);
	    	finish();
	    	rc = 0;
		    break;
	    case 201://User not found
	    	// The last argument is the dialog id that returns through onItemUpdate or
	    	// onItemAction.
	    	ActivityNavigator.getInstance().showTwoButtonDialog(getSupportFragmentManager(), getString(R.string.Please_enter_a_valid_email), getString(R.string.If_you_want_to_create_a_new_account_modify_the_username_and_email_address___If_you_have_forgotten_your_password_we_can_send_you_a_link_to_reset_your_password), getString(R.string.OK), getString(R.string.forgot_password), 4389302);
		    break;
	    case 202://Not confirmed
	    	ActivityNavigator.getInstance().showTwoButtonDialog(getSupportFragmentManager(), getString(R.string.The_account_exists_but_has_not_been_validated__), getString(R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__), getString(R.string.OK), getString(R.string.Resend), 489302);
	    	rc = 0;
		    break;
	    default: break;
	    }
	    return rc;
    }
}
