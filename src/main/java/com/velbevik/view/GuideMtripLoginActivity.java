/*
 * Shows a sign-in form with a name field and a coupon (password) field, or the profile layout
 * instead when an account is already logged in. The backdrop is a blurred splash image built on a
 * background thread. The form is revealed either after a slide-in animation or, when offline, once
 * that backdrop is set. Two waiting buttons each get an AsyncLoader. Its canStart validates input,
 * onPrepare locks the other controls, load calls AccountUtils, and isSuccessful turns the returned
 * status code into navigation or a dialog. The integer extra "MODE_KEY" decides where a successful
 * login leads.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.AccountUtils;
import com.velbevik.storage.ActivityHelper;
import com.velbevik.request.ApiResponse;
import com.velbevik.util.AppUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.component.police.EditTextMtrip;
import com.velbevik.view.component.police.AsyncLoader;
import com.velbevik.view.component.police.WaitingButton;

public class GuideMtripLoginActivity extends AbstractFacebookActivity {

    /**
     * The form widgets are held as fields so onDestroy can clear them; the loaders below check
     * them for null before use.
     */
    EditTextMtrip nameEditText;
    EditTextMtrip couponEditText;
    /**
     * The login button; the forgot-password loader disables it in onPrepare and enables it again
     * in isSuccessful.
     */
    WaitingButton validationButton;

    public GuideMtripLoginActivity() {
        super();
    }

    @Override
    public final void handleBack() {
        finish();
    }

    /**
     * Nulling the widgets after super.onDestroy lets loaders that finish late see null instead of
     * a dead view; canStart and the finally block below test for this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        validationButton = null;
        couponEditText = null;
        nameEditText = null;
    }

    @Override
    protected final void checkServices(Bundle savedInstanceState) {
        super.checkServices(savedInstanceState);
        // When already logged in, the method returns right after setting the profile layout, so
        // none of the form wiring below runs and the fields stay null.
        if (AccountUtils.isLoggedIn(getApplicationContext())) {
            // a user already logged in: the profile (tapped to log out) and the user's stats
            setContentView(R.layout.user_profile_activity);
            return;
        }
        setContentView(R.layout.guide_mtrip_login);
        final View loadTripView = this.findViewById(R.id.layoutMainLL);
        // The form starts invisible, so it never shows before either the animation or the
        // background load makes it visible.
        loadTripView.setVisibility(View.INVISIBLE);
        final Context context = this.getApplicationContext();
        final boolean connected = AppUtils.isNetworkAvailable(context);
        // Online, the form appears after the slide-down animation's duration; offline, it is made
        // visible in onPostExecute instead.
        if (connected) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
            loadTripView.startAnimation(anim);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTripView.setVisibility(View.VISIBLE);
                }
            }, anim.getDuration());
        }
        // Decoding and blurring the splash bitmap runs off the UI thread; onPostExecute casts the
        // result back to Bitmap, so doInBackground must return one.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return ActivityHelper.blurBitmapSafely(AppUtils.decodeResource(GuideMtripLoginActivity.this.getResources(), R.drawable.mtrip_splash_screen), context);
            }

            @Override
            protected void onPostExecute(Object bitmap) {
                super.onPostExecute(bitmap);
                ViewUtils.setBackground(GuideMtripLoginActivity.this
                        .findViewById(R.id.bkgLoginIV), new BitmapDrawable(GuideMtripLoginActivity.this.getResources(), (Bitmap) bitmap));
                if (!connected) {
                    loadTripView.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
        nameEditText = (EditTextMtrip) this.findViewById(R.id.nameET);
        couponEditText = (EditTextMtrip) this.findViewById(R.id.couponET);
        final EditTextMtrip bookingIdEditText = (EditTextMtrip) this.findViewById(R.id.bookindIdET);

        // The help text, booking-number row and skip button are hidden, so only name, coupon and
        // the two buttons are offered.
        this.findViewById(R.id.helpITV).setVisibility(View.GONE);
        this.findViewById(R.id.bookingNumberLL).setVisibility(View.GONE);

        // The mode defaults to -1 when the extra is missing; any value other than 44 or 48 makes a
        // successful login navigate nowhere and report failure.
        final int mode = this.getIntent().getIntExtra("MODE_KEY", -1);

        validationButton = (WaitingButton) this.findViewById(R.id.waitingValidationBtn);
        final WaitingButton forgotPasswordButton = (WaitingButton) this.findViewById(R.id.waitingForgotPasswordBtn);

        validationButton.setTask(new AsyncLoader() {
            @Override
            public final Object load() {
                // load must return this ApiResponse<Boolean>, because isSuccessful casts its
                // argument to that type.
                final ApiResponse<Boolean> response = new ApiResponse<Boolean>();
                response.statusCode = new AccountUtils(GuideMtripLoginActivity.this.getApplicationContext(),
                        GuideMtripLoginActivity.this.getGuideDao()) //
                        .login(GuideMtripLoginActivity.this.getApplicationContext(), nameEditText.getText().toString(), //
                                couponEditText.getText().toString());
                // The body is filled only in mode 44; in every other mode it stays unset, and only
                // the mode 44 branch reads it.
                if (mode == 44) {
                    // check if there is any cached address
                    response.body = GuideMtripLoginActivity.this.getGuideDao().cachedAddress();
                }
                return response;
            }

            // Maps the login status code to an outcome. 200 and 220 count as success and log a
            // "user/login" event, 230 means wrong name or booking ID, 201 a wrong password, 203 a
            // wrong email, and any other code a server connection failure. It returns true only
            // when a success code meets mode 44 or 48.
            @Override
            public final boolean isSuccessful(final Object responseObject) {
                final ApiResponse<Boolean> response = (ApiResponse<Boolean>) responseObject;
                boolean retour = false;
                // Nothing is shown if the activity is already finishing, because dialogs and
                // navigation would target a closing window.
                if (!GuideMtripLoginActivity.this.isFinishing()) {
                    try {
                        if (response.statusCode == 200 || response.statusCode == 220) {
                            GuideMtripLoginActivity.this.validateSimple("user", "login", "");
                            // Mode 48 always opens trip loading. Mode 44 opens the trip in
                            // non-edit mode when the cached-address lookup returned true, and trip
                            // loading otherwise.
                            switch (mode) {
                                case 48:
                                    ActivityNavigator.getInstance().openLoadTripWithParent(GuideMtripLoginActivity.this,
                                            GuideMtripLoginActivity.this.getIntent());
                                    retour = true;
                                    break;
                                case 44:
                                    if (response.body.booleanValue()) {
                                        ActivityNavigator.getInstance().setEditModeAndOpenTrip(
                                                GuideMtripLoginActivity.this, false);
                                    } else {
                                        ActivityNavigator.getInstance().openLoadTripWithParent(GuideMtripLoginActivity.this,
                                                GuideMtripLoginActivity.this.getIntent());
                                    }
                                    retour = true;
                                    break;
                            }
                        } else {
                            if (response.statusCode == 230) {
                                GuideMtripLoginActivity.this.showTitledMessage(R.string.The_information_entered_is_incorrect,
                                        R.string.Please_enter_your_name_and_booking_ID_exactly_as_displayed_in_your_booking_confirmation__);
                            } else if (response.statusCode == 201) {
                                ActivityNavigator.showMessageDialog(GuideMtripLoginActivity.this,
                                        GuideMtripLoginActivity.this.getString(R.string.Sorry__it_appears_the_password_you_entered_for_STRING_is_incorrect,
                                                nameEditText.getText().toString()), GuideMtripLoginActivity.this.getString(R.string.Whoops__));
                            } else if (response.statusCode == 203) {
                                GuideMtripLoginActivity.this.showTitledMessage(
                                        R.string.Sorry__it_appears_the_email_address_you_entered_is_incorrect__, R.string.Whoops__);
                            } else {
                                GuideMtripLoginActivity.this.showTitledMessage(R.string.The_connection_to_the_authentication_server_failed,
                                        R.string.Whoops__);
                            }
                        }
                    } catch (Exception ce) {
                        AppUtils.logException(ce, false);
                    } finally {
                        if (!GuideMtripLoginActivity.this.isFinishing()) {
                            // The fields and the forgot button stay disabled only after a 200. Any
                            // other code, including the 220 success code, re-enables them for
                            // another attempt.
                            if (response == null || response.statusCode != 200) {
                                if (nameEditText != null) {
                                    nameEditText.setEnabled(true);
                                }

                                if (couponEditText != null) {
                                    couponEditText.setEnabled(true);
                                }

                                if (forgotPasswordButton != null) {
                                    forgotPasswordButton.setEnabled(true);
                                }
                            }
                        }
                    }
                }
                return retour;
            }

            // Checks run in order (name, then coupon, then network), and only the first failure is
            // reported; the network check decides the result only when both fields are valid.
            @Override
            public final boolean canStart() {
                boolean can = false;
                if (nameEditText == null || !nameEditText.hasValidText()) {
                    GuideMtripLoginActivity.this.showMissingInfoError(R.string.You_must_provide_a_valid_email_address_or_username);
                } else if (couponEditText == null || !couponEditText.hasValidText()) {
                    GuideMtripLoginActivity.this.showMissingInfoError(R.string.You_must_provide_a_valid_password);
                } else {
                    can = GuideMtripLoginActivity.this.checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_signing_in);
                }
                return can;
            }

            // Locks both text fields and the forgot button while the login request runs; the
            // finally block in isSuccessful unlocks them unless the code was 200.
            @Override
            public void onPrepare() {
                forgotPasswordButton.setEnabled(false);
                nameEditText.setEnabled(false);
                couponEditText.setEnabled(false);
            }
        });

        // Requests an email with the account's authentication details for the address typed in the
        // name field.
        forgotPasswordButton.setTask(new AsyncLoader() {
            @Override
            public final boolean isSuccessful(Object object) {
                Integer code = (Integer) object;
                // The login button is re-enabled on every outcome, undoing this loader's
                // onPrepare.
                validationButton.setEnabled(true);
                final String email = nameEditText.getText().toString();
                // 200 confirms the email was sent and -1 is treated as a connection failure; any
                // other code is reported as an address matching no account. Whatever the code, the
                // method returns true.
                if (code.intValue() == 200) {
                    ActivityNavigator.showOkDialog(GuideMtripLoginActivity.this, GuideMtripLoginActivity.this.getString(
                            R.string.An_email_with_your_authentication_information_has_been_sent_to_STRING, email));
                } else if (code.intValue() != -1) {
                    ActivityNavigator.showOkDialog(
                            GuideMtripLoginActivity.this,
                            GuideMtripLoginActivity.this.getString(R.string.The_email_address_STRING_does_not_match_any_account___Please_enter_the_email_associated_to_your_account,
                                    email));
                } else {
                    showInfoMessage(R.string.The_connection_to_the_authentication_server_failed);
                }
                return true;
            }

            // Its result is cast to Integer in isSuccessful, so sendAuthEmail's return value must
            // be an Integer code.
            @Override
            public final Object load() {
                return new AccountUtils(GuideMtripLoginActivity.this.getApplicationContext(), getGuideDao()) //
                        .sendAuthEmail(nameEditText.getText().toString());
            }

            @Override
            public boolean canStart() {
                boolean result = true;
                // Only a minimum length is checked here: a one-character entry such as "a" is
                // rejected, while "ab" passes on to the server.
                if (nameEditText == null || nameEditText.getText().toString().length() < 2) {
                    showMissingInfoError(R.string.Please_enter_a_valid_email_address_associated_with_your_account_so_that_we_can_send_you_your_account_information);
                    result = false;
                }
                return result;
            }

            @Override
            public void onPrepare() {
                validationButton.setEnabled(false);
            }
        });

        this.findViewById(R.id.skipLoginBtn).setVisibility(View.GONE);
    }

    @Override
    public final void onRefresh() {
        super.onRefresh();
    }

    /**
     * For one specific parent id, opens the device's mail composer through an ACTION_SENDTO mailto
     * URI addressed to the support address; other ids only get the superclass handling.
     */
    @Override
    public final void onItemUpdate(final int parrentId, final String url) {
        super.onItemUpdate(parrentId, url);
        if (parrentId == 21232331) {
            ActivityNavigator.getInstance();
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "support@guide.example", null));
            this.startActivity(intent);
        }
    }

    @Override
    public final void onItemAction(final int parrentId, final String className) {
        super.onItemAction(parrentId, className);
    }
}
