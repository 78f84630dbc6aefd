/*
 * Base screen that hosts one list fragment in a container and passes search requests and location
 * fixes on to it. On setup it reuses the fragment the fragment manager already holds, or creates
 * and adds one. It keeps a reference only when that fragment implements OnBackPressedListener.
 * Location tracking runs between resume and pause. Opening wireless settings also ensures a
 * session and starts an offline data sync.
 */
package com.velbevik.view.browse;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.depaso.euskadiguide.R;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.OnBackPressedListener;

public abstract class AbstractGuideBrowserListActivityNew extends AbstractMtripActivity {

	/**
	 * Stays null when the fragment lacks the listener interface; then search returns false and
	 * location fixes are dropped.
	 */
	protected OnBackPressedListener browserFragment;

	protected abstract Fragment createFragment();

	@Override
	protected final ImageLoader createComponentHelper() {
		return new ImageLoader(AppUtils.getColor(getApplicationContext(), R.color.white));
	}

	@Override
	public boolean onSearchRequested() {
		return browserFragment == null ? false : browserFragment.onSearchRequested();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		browserFragment = null;
	}

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.guide_browser_list_activity_new);

		FragmentManager fm = getSupportFragmentManager();
		// After recreation the manager has already restored the fragment, so adding a new one here
		// would stack a duplicate.
		Fragment fragment = fm.findFragmentById(R.id.fragment_browser_container);
		if (fragment == null) {
			FragmentTransaction ft = fm.beginTransaction();
			fragment = createFragment();
			ft.add(R.id.fragment_browser_container, fragment);
			ft.commit();
		}
		// Runs for restored and newly created fragments alike, so the reference is rebound after
		// recreation.
		if (fragment instanceof OnBackPressedListener) {
			browserFragment = (OnBackPressedListener) fragment;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		followLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with followLocation in onResume, so no updates arrive while the screen is paused.
		getLocationTracker().removeUpdates();
	}

	@Override
	public boolean isAnalyticsEnabled() {
		return true;
	}

	@Override
	public final void onWirelessSettingsRequested() {
		super.onWirelessSettingsRequested();
		// Ensures a session first because the sync call reads its id.
		SessionUtils.ensureSession(getApplicationContext());
		OfflineDataManager.sync(this, SessionUtils.getSessionId(),
				SessionUtils.getLanguage(getApplicationContext()), SessionUtils
						.getAppVersion(getApplicationContext()));
	}

	@Override
	public final void onLocationReceived(Location location) {
		if (!isFinishing() && browserFragment != null) {
			browserFragment.onLocationChanged(location);
		}
	}
}
