// Stand-in for com.facebook.login.LoginManager (Facebook Android SDK 4.x): sign-in is not rebuilt here, so a
// log-in attempt reports an error (on the main thread) to the callbacks registered for it.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LoginManager {
	private static LoginManager instance;

	/** The login callback of each live callback manager (one per manager, as in the real SDK). */
	private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks =
			new WeakHashMap<CallbackManager, FacebookCallback<LoginResult>>();
	private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

	LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		synchronized (callbacks) {
			callbacks.put(callbackManager, callback);
		}
	}

	public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
		this.loginBehavior = loginBehavior;
		return this;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final List<FacebookCallback<LoginResult>> targets;
		synchronized (callbacks) {
			targets = new ArrayList<FacebookCallback<LoginResult>>(callbacks.values());
		}
		final FacebookException error = new FacebookException("Facebook sign-in is not available.");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (FacebookCallback<LoginResult> callback : targets) {
					callback.onError(error);
				}
			}
		});
	}

	/** Nobody is signed in: there is nothing to sign out. */
	public void logOut() {
	}
}
