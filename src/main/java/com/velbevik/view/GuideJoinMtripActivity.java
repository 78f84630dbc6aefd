package com.velbevik.view;

/**
 * Creating an account ("join"), opened from the login chooser with the mode of the login in "MODE_KEY":
 * the registration form of GuideLoginRegisterActivity, which answers RESULT_OK once the account is
 * signed in.
 */
public class GuideJoinMtripActivity extends GuideLoginRegisterActivity {
}
