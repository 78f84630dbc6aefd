/*
 * Fragment that shows the signed-in user's name and avatar, or a login button when the user is
 * signed out. onCreateView binds the views and starts CheckLoginTask, and when that task confirms
 * a login, FetchProfileTask reads the name and image key from stored account data or the Facebook
 * profile. Tapping the profile opens a logout confirmation, and its id reaches onItemAction, which
 * runs LogOutTask to sign out of Facebook and clear user data. A successful return from the login
 * activity (request code 54) or a Facebook profile change reloads the profile.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.AccountPrefs;
import com.velbevik.storage.AccountUtils;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.GuideChooserMtripLoginActivity;
import com.velbevik.view.component.CircleImageView;

/**
 * Shows the user profile and handles login and logout
 */
public final class UserProfileFragment extends BaseFragment implements ItemActionListener {
    /**
     * These views are set in onCreateView and cleared in onDestroy, and the tasks check isGone,
     * and for most uses null, before touching them.
     */
    CircleImageView avatarView;
    TextView nameView;
    /**
     * This is the inflated root, so a tap anywhere on the profile opens the logout confirmation.
     */
    View profileView;
    View loginButton;
    /* Facebook handler */
    private CallbackManager callbackManager;
    /* Facebook handler */
    private ProfileTracker profileTracker;

    public UserProfileFragment() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 54 is the request code LoginClickListener uses. Only a successful return reloads the
        // profile, and the result is still forwarded to Facebook below.
        if (requestCode == 54 && resultCode == Activity.RESULT_OK) {
            loadProfile();
        }

        // Every result is forwarded, whatever its code, so Facebook login flows can complete.
        // callbackManager is null only before onCreate.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new Tracker2();
        View view = inflater.inflate(R.layout.user_profile_fragment, container, false);

        loginButton = view.findViewById(R.id.loginBtn);
        // Hidden until CheckLoginTask decides that the user is signed out.
        loginButton.setVisibility(View.GONE);
        loginButton.setOnClickListener(new LoginClickListener(this));
        nameView = (TextView) view.findViewById(R.id.nameET);
        avatarView = (CircleImageView) view.findViewById(R.id.iconContactTV);
        avatarView.init();
        profileView = view;
        profileView.setOnClickListener(new LogoutClickListener(this));
        // Each time the view is created, login is checked again, so the shown state follows the
        // current account.
        loadProfile();

        return view;
    }

    /**
     * Checks login and loads user info
     */
    private void loadProfile() {
        // The check runs off the UI thread, and its result decides whether the profile fetch
        // starts.
        new CheckLoginTask(this).execute();
    }

	/**
	 * Shows the image for a key derived from name, loaded from the current locale graphics
	 * directory. A blank name clears the image, and a gone fragment or a null holder does nothing.
	 */
	public final void loadCoverImage(ImageView holder, String name) {

		if (isGone()) {
			return;
		}
		
		if (holder == null) {
			return;
		}

		if (AppUtils.isBlank(name)) {
			holder.setImageBitmap(null);
		} else {
            Context context = getActivity().getApplicationContext();
            // Spaces are stripped after trimming and a suffix is added. For example, " 2 " becomes
            // "2_cover_img".
            final String cover = name.trim().replaceAll(" ", "") + "_cover_img";
            StoragePaths constants = StoragePaths.getInstance(context);
            getImageLoader().displayWithOptions(cover, constants.getCurrentLocaleGraphicsDir(context), holder, context, false, StoragePaths.getInstance(getAppContext()).getBaseDir(), true);
		}
	}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize Facebook SDK
        FacebookSdk.sdkInitialize(getAppContext());

        // Register listener
        callbackManager = CallbackManager.Factory.create();
        // The login callback registered here ignores every outcome; profile refreshes come from
        // the tracker created next.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));

        // Register Profile change event
        profileTracker = new ProfileChangeTracker(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // View references are dropped, so tasks finishing after destruction find null or a gone
        // fragment and skip their updates.
        avatarView = null;
        nameView = null;
        profileView = null;
        loginButton = null;

        if (profileTracker != null) {
            // Stopping the tracker ends profile-change callbacks, which would otherwise start
            // FetchProfileTask on a destroyed fragment.
            profileTracker.stopTracking();
            profileTracker = null;
        }
    }

    @Override
    public final void onItemAction(int id, String text) {
        // This is the same string id LogoutClickListener passes to its confirmation dialog; other
        // ids are ignored.
        if (id == R.string.Log_out_from_account) {
            new LogOutTask(this).execute();
        }
    }

    @Override
    public void onItemUpdate(int type, String data) {
    }

    @Override
    public void onItemRemoved(int type) {
    }

    /**
     * Handles user logout requests
     */
    final static class LogOutTask extends AsyncTask {
        private final UserProfileFragment outer;

        LogOutTask(UserProfileFragment fragment) {
            outer = fragment;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return logOutAndClear();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Nothing is updated once the fragment is gone.
            if (outer.isGone()) {
                return;
            }

            ((AbstractMtripActivity)outer.getActivity()).notifyProgress(95);

            // The views are reset to the signed-out state whatever doInBackground returned: login
            // shown, name hidden, profile re-enabled and avatar cleared.
            if (outer.loginButton != null) {
                outer.loginButton.setVisibility(View.VISIBLE);
            }

            if (outer.nameView != null) {
                outer.nameView.setVisibility(View.INVISIBLE);
            }

            if (outer.profileView != null) {
                outer.profileView.setEnabled(true);
            }

            if (outer.avatarView != null) {
                outer.avatarView.setImageBitmap(null);
            }
        }

        /**
         * The profile view is disabled so it cannot open another confirmation while logging out,
         * and it is re-enabled in onPostExecute. The handler message 95 sent here is paired with
         * notifyProgress(95) on completion.
         */
        @Override
        protected void onPreExecute() {
            // Disable view
            outer.profileView.setEnabled(false);
            ((AbstractMtripActivity)outer.getActivity()).sendHandlerMessage(95);
        }

        private Boolean logOutAndClear() {
            try {
                // Log out
                LoginManager.getInstance().logOut();

                // Returns the result of clearing user data. Any exception, including one from the
                // Facebook logout, falls through to false.
                return AppPreferences.getInstance(outer.getActivity().getApplicationContext()).clearUserData(outer.getAppContext(), null, outer.getDao(), outer.getDaoSession());
            } catch (Exception ex) {
            }

            return false;
        }
    }

    /**
     * Fetches profile from either Facebook or stored information
     */
    final static class FetchProfileTask extends AsyncTask<Void, Void, String[]> {

        private final UserProfileFragment outer;

        FetchProfileTask(UserProfileFragment fragment) {
            outer = fragment;
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return fetchProfile();
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            if (outer.isGone()) {
                return;
            }

            // A null result means no profile could be read, and the views are left untouched.
            if (result != null) {
                // result[1] holds the image key and result[0] the display name.
                outer.loadCoverImage(outer.avatarView, result[1]);

                if (outer.nameView != null) {
                    outer.nameView.setText(result[0]);
                }
            }
        }

        /**
         * Reads the user name and image key from the stored account or from Facebook
         */
        private String[] fetchProfile() {
            try {
                Context context = outer.getAppContext();
                AccountPrefs settings = AppPreferences.getInstance(context).getUserInfo(context);

                // Stored data is used when both region and email are set, or whenever Facebook is
                // not logged in. The name slot then holds region, and the key is loginType as
                // text, or empty when loginType is 0 or less, which clears the avatar.
                if (!AppUtils.isBlank(settings.region) && !AppUtils.isBlank(settings.getEmail(context)) || !AbstractFacebookActivity.isLoggedIn()) {
                    return new String[]{
                            settings.region,
                            (settings.loginType > 0 ? settings.loginType + "" : "")
                    };
                }

                // The Facebook path returns null when there is no access token or no current
                // profile.
                if (AccessToken.getCurrentAccessToken() == null) {
                    return null;
                }

                Profile profile = Profile.getCurrentProfile();

                if (profile == null) {
                    return null;
                }

                String userName = Utils.defaultIfEmpty(profile.getFirstName(), "");
                // The first name, or empty when Facebook has none, is saved through the DAO before
                // it is returned.
                outer.getDao().saveNamedItem(userName);

                // Without a stored email, the Graph picture URL for the profile id is written into
                // the email field of the DAO's settings.
                if (AppUtils.isBlank(settings.getEmail(context))) {
                    // Store the Facebook profile picture
                    AttractionDao dao = outer.getDao();
                    String url = "http://graph.facebook.com/" + profile.getId() + "/picture?type=normal";
                    AccountPrefs prefs = dao.getSettings();
                    prefs.setEmail(url, dao.context);
                    dao.saveItem(prefs);
                }

                // Here loginType is used as-is, so 0 becomes "0" rather than empty.
                return new String[]{
                        userName,
                        settings.loginType + ""
                };
            } catch (Exception ex) {
                // Errors are logged, and the method yields null.
                AppUtils.logException(ex, false);
            }

            return null;
        }
    }

    /**
     * Checks if user is logged in
     */
    final static class CheckLoginTask extends AsyncTask {
        private final UserProfileFragment outer;

        CheckLoginTask(UserProfileFragment fragment) {
            outer = fragment;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return checkLogin();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((Boolean) result);

            if (outer.isGone()) {
                return;
            }

            // A null result, from an exception in checkLogin, is treated as signed out.
            if (result == null || !(Boolean) result) {
                // Not logged in or can't know
                if (outer.loginButton != null) {
                    outer.loginButton.setVisibility(View.VISIBLE);
                }

                outer.nameView.setVisibility(View.INVISIBLE);
            } else {
                // Logged in
                if (outer.loginButton != null) {
                    outer.loginButton.setVisibility(View.GONE);
                }

                outer.nameView.setVisibility(View.VISIBLE);
                // Profile details are fetched only after the login is confirmed.
                new FetchProfileTask(outer).execute();
            }
        }

        private Boolean checkLogin() {
            try {
                return AccountUtils.isLoggedIn(outer.getAppContext());
            } catch (Exception ex) {
            }

            return null;
        }
    }

    /**
     * Opens the Mtrip Login activity
     */
    final static class LoginClickListener implements View.OnClickListener {
        private final UserProfileFragment outer;

        LoginClickListener(UserProfileFragment fragment) {
            outer = fragment;
        }

        @Override
        public void onClick(View v) {
            ActivityNavigator.getInstance();
            // MODE_KEY and the request code are both 54, which onActivityResult matches to reload
            // the profile on RESULT_OK.
            final Intent login = new Intent(outer.getActivity().getApplicationContext(), GuideChooserMtripLoginActivity.class);
            login.putExtra("MODE_KEY", 54);
            outer.startActivityForResult(login, 54);
        }
    }

    /**
     * Asks the user to confirm the logout
     */
    final static class LogoutClickListener implements View.OnClickListener {
        private final UserProfileFragment outer;

        LogoutClickListener(UserProfileFragment fragment) {
            outer = fragment;
        }

        @Override
        public void onClick(View v) {
            // The Log_out_from_account id given here is the id onItemAction checks before it
            // starts LogOutTask.
            BaseAlertDialogFragment.showAlertDialog(outer.getChildFragmentManager(), outer.getString(R.string.Logout), outer.getString(R.string.Cancel), outer.getString(R.string.Log_out_from_account) + " ?", R.string.Log_out_from_account, null);
        }
    }

    /**
     * Facebook Callback Handler
     */
    final static class FacebookLoginCallback implements FacebookCallback {
        private final UserProfileFragment outer;

        FacebookLoginCallback(UserProfileFragment fragment) {
            outer = fragment;
        }
        
		/**
		 * All three login outcomes are ignored, and the view is refreshed through
		 * ProfileChangeTracker instead.
		 */
		@Override
		public void onCancel() {
		}

		@Override
		public void onError(FacebookException error) {
		}

		@Override
		public void onSuccess(Object result) {
		}
    }

    /**
     * Reloads the profile when the Facebook profile changes
     */
    final static class ProfileChangeTracker extends ProfileTracker {
        private final UserProfileFragment outer;

        ProfileChangeTracker(UserProfileFragment fragment) {
            outer = fragment;
        }

        @Override
        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            // Each change starts a new fetch. The profiles passed in are unused, because the task
            // reads the current profile itself.
            new FetchProfileTask(outer).execute();
        }
    }
}
