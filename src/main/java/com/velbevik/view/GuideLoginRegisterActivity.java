/*
 * Shows a sign-up form that collects a name, an email and a password typed twice, checks them
 * according to a mode read from the launching intent, and registers the account on a background
 * task. checkServices builds the layout, fills the name and email from stored user info and wires
 * the join button. The task's integer result goes to handleAuthResult on the UI thread, which
 * turns codes 200 to 203 into dialogs. onItemAction handles the same string id that those choice
 * dialogs receive, and resends the confirmation email. The mode and the two text fields are set in
 * checkServices and read later by the click handler and the result handling.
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
import com.velbevik.util.AppUtils;

/**
 * Register mtrip
 *
 */
public class GuideLoginRegisterActivity extends AbstractMtripActivity {

	/**
	 * Champs de saisie de l'email de l'utilisateur
	 */
	EditText emailField;
	/**
	 * Champs de saisie du nom de l'utilisateur
	 */
	EditText nameField;
	/**
	 * Mode d'acces a la page, lu depuis l'intent.
	 */
	int mode;
	
	/**
     * @see  com.velbevik.view.AbstractMtripActivity#checkServices(android.os.Bundle)
    **/
	@Override
    protected final void checkServices(Bundle extra) {
		super.checkServices(extra);
		setContentView(R.layout.guide_login_register_activity);
		Context ctx = getApplicationContext();
		// The value is -1 when the extra is absent, and -1 matches no case in the click switch, so
		// the default checks apply.
		mode = getIntent().getIntExtra("MODE_KEY", -1);
		nameField = (EditText) findViewById(R.id.nameET);
		emailField = (EditText) findViewById(R.id.yourEmailET);
		final EditText passwordField = (EditText) findViewById(R.id.couponET);
		final EditText confirmPasswordField = (EditText) findViewById(R.id.confirmPasswordET);
		final View joinBtn = findViewById(R.id.joinMtripBtn);
		findViewById(R.id.userEmailNameLL).setVisibility(View.VISIBLE);
		emailField.setVisibility(View.VISIBLE);
		//try to load email address
		String email = appSettings.getUserInfo(ctx).getEmail(ctx);
		emailField.setText(email);
		String name = appSettings.getUserInfo(ctx).getName(ctx);
		nameField.setText(name);
		joinBtn.setOnClickListener(new View.OnClickListener() {
			/**
			 * Verifie les champs saisis selon le mode puis lance l'authentification sur un thread.
			 */
			@Override
			public final void onClick(View v) {
				final String name = nameField.getText().toString();
				final String email = emailField.getText().toString();
				// Mode 51 only requires a non-empty name and mode 54 only a valid email. Any other
				// mode requires a name of at least 3 characters and a valid email, so a two-letter
				// name is rejected there.
				switch (mode) {
				case 51:
					if (name.length() <= 0) {
						ActivityNavigator.showCancelDialog(GuideLoginRegisterActivity.this, getString(R.string.You_must_provide_a_valid_email_address_or_username));
						return;
					}
					break;
				case 54:
					if (!AppUtils.isValidEmail(email)) {
						sendErrorMessage(R.string.Please_enter_a_valid_email);
						return;
					}
					break;
				default: 
					if (name == null || name.length() < 3) {
						ActivityNavigator.showCancelDialog(GuideLoginRegisterActivity.this, getString(R.string.Please_enter_a_valid_username_of_at_least_decimalValue__characters, 3));
						return;
					} else if (!AppUtils.isValidEmail(email)) {
						sendErrorMessage(R.string.Please_enter_a_valid_email);
						return;
					}
					break;
				}
				final String password = passwordField.getText().toString();
				final String confirmPassword = confirmPasswordField.getText().toString();
				// The network check runs first, and the || stops the password length check from
				// running when it fails. Either failure ends the click without going further.
				if (!checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_signing_in) || !checkPasswordLength(password)) {
					return;
				}
				// The confirmation must be longer than 5 characters and equal the password. Any
				// failure shows the mismatch message, so "abcde" typed in both fields is reported
				// as a mismatch.
				if (password == null || confirmPassword == null || confirmPassword.length() <= 5 || !password.equals(confirmPassword)) {
					sendErrorMessage(R.string.The_passwords_do_not_match);
				} else {
					final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
					new AsyncTask<Void, Void, Integer>() {

						@Override
						protected final Integer doInBackground(Void... params) {
							// This runs off the UI thread. Name, email and password are the final
							// values captured at click time, so edits made afterwards do not
							// change this request.
							return new AccountUtils(getApplicationContext(), getGuideDao()).register(getApplicationContext(), name, email, password);
						}

						@Override
						protected final void onPostExecute(Integer result) {
							// A finishing activity gets no dialog. The value 93 is the same one
							// sent in onPreExecute when the task starts.
							if (!isFinishing()) {
								notifyProgress(93);
								if (joinBtn != null) {
									joinBtn.setEnabled(true);
								}
								handleAuthResult(result.intValue());
							}
						}

						@Override
						protected final void onPreExecute() {
							sendHandlerMessage(93);
							// Disabling the button blocks a second registration while one is
							// pending. onPostExecute enables it again.
							joinBtn.setEnabled(false);
						}
					}.execute();
				}
			}
		});
	}

	/**
	 * 
     * @see com.velbevik.view.AbstractMtripActivity#onItemAction(int, java.lang.String)
     */
	@Override
	public final void onItemAction(int viewId, String tag) {
		switch (viewId) {
			// This is the string id that handleAuthResult passes as the last argument of the
			// choice dialog, for code 202 and for a mode 55 success.
			case R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__:
				if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
					// The email is read on the UI thread before the task starts, and the
					// background work uses this copy.
					final String email = emailField.getText().toString();
					new AsyncTask<Void, Void, Integer>() {

						@Override
						protected final Integer doInBackground(Void... params) {
							return sendConfirmation();
						}

						@Override
						protected final void onPostExecute(Integer status) {
							if (!isFinishing()) {
								notifyProgress(93);
								// Only 200 counts as sent. The -1 from sendConfirmation and every
								// other code show the server failure message.
								if (status == 200) {
									ActivityNavigator.showOkDialog(GuideLoginRegisterActivity.this, getString(R.string.We_have_sent_you_an_email_to_confirm_your_email_address_and_validate_your_new_account));
								} else {
									sendErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
								}
							}
						}

						@Override
						protected final void onPreExecute() {
							sendHandlerMessage(93);
						}

						// Any exception becomes -1, so onPostExecute always receives a status to
						// compare.
						private Integer sendConfirmation() {
							Integer rc;
							try {
								rc = new AccountUtils(getApplicationContext(), getGuideDao()).resendConfirmation(email);
							} catch (Exception e) {
								AppUtils.logException(e, false);
								rc = -1;
							}
							return rc;
						}

					}.execute();
				}
				break;
			default: break;
		}
    }

	@Override
	public final void onItemUpdate(int viewId, String tag) {}

	@Override
    protected void onDestroy() {
	    super.onDestroy();
	    // emailField is null after this point, so onItemAction and handleAuthResult rely on it
	    // being read before the activity is destroyed.
	    emailField = null;
    }

	@Override
    public final void onUrlOpened(String url) {
	    // The opened url is accepted only when it is a valid email address. It then needs a
	    // network connection before requestAuthEmail is called.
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
	    switch (authResult) {
	    // Code 203 returns itself without reaching the superclass. An email of at least 2
	    // characters gets the password error dialog, and a shorter one gets the missing-info
	    // error.
	    case 203://Password error
		    String email = emailField.getText().toString();
		    if (email != null && email.length() >= 2) {
		    	ActivityNavigator.getInstance().showPasswordErrorDialog(this, email);
			} else {
				showMissingInfoError(R.string.Please_enter_a_valid_email_address_associated_with_your_account_so_that_we_can_send_you_your_account_information);
			}
			return authResult;
	    case 200://success
			// In mode 55 a successful registration shows the confirm or resend choice and returns
			// 0, skipping the superclass handling. Other modes pass 200 on to it.
			switch (mode) {
			case 55:
				ActivityNavigator.getInstance().showChoiceDialog(this, getString(R.string.Resend), getString(R.string.OK), getString(R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__), R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__);
				return 0;
			default:
				return super.handleAuthResult(authResult);
			}
	    case 201://User not found
	    	// The email is read again through the view id yourEmailET, which is the same view that
	    	// checkServices stores in emailField.
	    	ActivityNavigator.showCancelDialog(this, getString(R.string.The_email_address_STRING_does_not_match_any_account___Please_enter_the_email_associated_to_your_account, ((EditText)findViewById(R.id.yourEmailET)).getText().toString()));
		    // Unlike 202 and 203, this break falls through to the superclass call below, so code
		    // 201 gets both the dialog and the default handling.
		    break;
	    case 202://not confirmed
			ActivityNavigator.getInstance().showChoiceDialog(this, getString(R.string.Resend), getString(R.string.OK), getString(R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__), R.string.Please_confirm_your_account_before_logging_in___If_you_did_not_receive_a_confirmation_email__please_check_your_spam_folder_or_click_here_to_resend_the_confirmation_email__);
			return 0;
		default:
			break;
    	}
	    return super.handleAuthResult(authResult);
    }

	@Override
	public final void handleBack() {
		// Back only closes this screen, without any extra navigation.
		finish();
	}

}
