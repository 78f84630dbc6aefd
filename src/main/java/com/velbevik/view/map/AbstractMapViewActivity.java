/*
 * Base activity for screens that host a map fragment of type T. In checkServices it inflates the
 * subclass layout, looks up the fragment by id and calls setupViews only when the fragment is
 * found. Location fixes from onLocationUpdate are posted as Messages to a LocationHandler, and
 * fixes from onLocationReceived are forwarded to the fragment. The followingLocation flag is
 * cleared by onFollowLocationUpdate and set again by onLocationStop. The PageInfo key methods join
 * a prefix, the concrete class name and the current guide id, so each subclass and guide gets its
 * own keys.
 */
package com.velbevik.view.map;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.MapLauncher;
import com.velbevik.location.LocationFinder;
import com.velbevik.time.MapMode;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.view.AbstractCompassActivity;
import com.velbevik.view.PageInfo;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.LocationCallback;
import com.velbevik.view.fragment.RoutingOptionsFragment;
import com.velbevik.view.fragment.SearchFragment;
import com.velbevik.view.fragment.map.BaseMapFragment;

public abstract  class AbstractMapViewActivity<T extends BaseMapFragment> extends AbstractCompassActivity implements PageInfo, LocationCallback {
	
		
	
	protected T mapFragment;
	/**
	 * Starts true; read through isLocationFollowing.
	 */
	boolean followingLocation = true;
	
	/**
	 * Set to null in onDestroy, after which onLocationUpdate posts nothing.
	 */
	private LocationHandler locationHandler = new LocationHandler(this);
	

	
	/**
	 * Joins the prefix, the fully qualified class name and the id. For example, id "7" with class
	 * com.x.Foo gives "latitude_com.x.Foo_7", so the same id under two activities is stored under
	 * separate keys.
	 */
	public static String buildLatitudeKey(String id, Class cls) {		
		return "latitude_" + cls.getName() + "_" + id;	
	}

	public static String buildLongitudeKey(String id, Class cls) {
		return "longitude_" + cls.getName() + "_" + id;
	}

	public static String buildZoomKey(String id, Class cls) {
		return "zoomLevel_" + cls.getName() + "_" + id;
	}
	
	@Override
	public boolean isActive() {
		return false;
	}
	
	@Override
	protected void checkServices(Bundle bun) {	
		super.checkServices(bun);
		new StringBuilder("getViewLayoutRessId ").append(getClass().toString());
		new Tracker2();
		// The layout must be set before findMapFragment, because the fragment is looked up in this
		// layout. If the layout has no mapViewF, mapFragment stays null and setupViews is skipped;
		// the other methods check for null.
		setContentView(getLayoutId());
		mapFragment = findMapFragment();
		if (mapFragment != null) {			
			setupViews();			
		}		
	}
	
	protected T findMapFragment() {
		final T result = (T) getSupportFragmentManager().findFragmentById(R.id.mapViewF);
		return result;
	}
		
	protected abstract void setupViews();

	protected abstract int getLayoutId();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After these are cleared, later callbacks do nothing: onLocationReceived and onProgress
		// skip the fragment, isCancelled returns true and onLocationUpdate posts no message.
		mapFragment = null;
		locationHandler = null;
	}
	
	@Override
	public void onLocationReceived(Location location) {		
		super.onLocationReceived(location);
		if (mapFragment != null) {
			mapFragment.onLocationUpdate(location);
		}
	}
	
	protected final boolean isLocationFollowing() {
		return followingLocation;
	}

	/**
	 * The map moves to the new fix once; later fixes leave it where the user
	 * puts it, until the next location search (see onLocationStop)
	 */
	protected final void onFollowLocationUpdate() {
		followingLocation = false;
	}
	
	@Override
	public final void onWirelessSettingsRequested() {
		super.onWirelessSettingsRequested();
		SessionUtils.ensureSession(getApplicationContext());
		// The session is ensured before the guide id, data version and language are read for the
		// offline sync.
		OfflineDataManager.sync(this, SessionUtils.getCurrentGuideId(), SessionUtils.getDataVersion(getApplicationContext()), SessionUtils.getLanguage(getApplicationContext()));
	}

	@Override
	public final void onDownloadFinished() {
		GuideUtils.showShortToast(this, R.string.Download_finish);
	}
	
	public Class getActivityClass() {
		return getClass();
	}



	protected final void setupDisplayOptionButton() {
		// Each click creates a new RoutingOptionsFragment and shows it as a dialog under the same
		// tag.
		findViewById(R.id.displayOptionMapBtn).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				showLegendFragmentDialog();
			}
			
			private void showLegendFragmentDialog() {
				final FragmentManager fm = getSupportFragmentManager();
				final RoutingOptionsFragment editNameDialog = new RoutingOptionsFragment();				
				editNameDialog.show(fm, "fragment_edit_name");
			}
		});
	}


	@Override
	public String getCurrentSubjectKey() {
		// Like the other key methods, this ensures the session before the guide id is read from
		// it.
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_CURRENT_SUBJECT_"+ name+"_"+SessionUtils.getCurrentGuideId();
	}

	
	@Override
	public String getSubtitle() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_MAP_MODE_"+ name+"_"+SessionUtils.getCurrentGuideId();
	}

	
	public String getMessKey() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "mess_"+ name+"_"+SessionUtils.getCurrentGuideId();
	}

	
	public String getStartDateKey() {
		return null;
	}

	
	public String getEndDateKey() {
		return null;
	}

	@Override
	public String getName2() {
		return null;
	}

	@Override
	public String getImageUrl() {
		return null;
	}

	@Override
	public String getCode() {
		return null;
	}

	public String getSelectionKey() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "current_selection_"+ name+"_"+SessionUtils.getCurrentGuideId();
	}

	@Override
	public String getPoiIdKey() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "id_poi_key_of_br_"+ name+"_"+SessionUtils.getCurrentGuideId();
	}

	@Override
	public String getType() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "CURRENT_POSITION_POI_"+ name+"_"+SessionUtils.getCurrentGuideId();
	}

	
	@Override
	public String getLink() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_HAS_VIEW_PAGER_"+ name+"_"+SessionUtils.getCurrentGuideId();
	}

	@Override
	public final LocationFinder getLocator() {
		return getLocationTracker();
	}
	
	@Override
	public final void onLocationUpdate(Location location) {
		// Null fixes and fixes that arrive while finishing are dropped. Any other fix is put in
		// Message.obj and passed to the handler instead of being handled inline.
		if (location == null || isFinishing()) {
			return;
		}
		final Message result = Message.obtain();
		result.obj = location;
		if (locationHandler != null) {
			locationHandler.sendMessage(result);
		}
	}

	@Override
	public final void onLocationStop() {
		followingLocation = true;
	}

	
	@Override
	public final void onProgress(float progress) {
		if (mapFragment != null) {
			mapFragment.onProgressUpdate(progress);
		}
	}

	@Override
	public boolean isCancelled() {
		// With no fragment this reports cancelled, so callers that check it stop after onDestroy
		// or when the layout has no map.
		return mapFragment == null || mapFragment.isCancelled();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only RESULT_OK is handled here; super is called afterwards for every result.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 923:
			case 645:
				// Both request codes read the start coordinates from the extras, with -500 for a
				// missing one. The map is then opened in ROUTAGE mode toward the end POI id stored
				// in preferences.
				final org.mapsforge.a.a.a_2 startLoc = new org.mapsforge.a.a.a_2(data.getDoubleExtra("start_lat", -500), data.getDoubleExtra("start_lon", -500));
				MapLauncher.getInstance().openMapAtLocation(AppPreferences.getEndPoiId(getApplicationContext()), startLoc, MapMode.ROUTAGE, this);
				break;
			case 550:
				FragmentManager fm = getSupportFragmentManager();
				if (fm != null) {
					// The search fragment is refreshed only if the current layout contains it.
					Fragment frag = fm.findFragmentById(R.id.searchPoiFragment);
					if (frag != null) {
						((SearchFragment) frag).refresh();
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected ImageLoader createComponentHelper() {
		// The loader is given the white color resolved from resources.
		return new ImageLoader(AppUtils.getColor(getApplicationContext(), R.color.white));
	}	

	@Override
	public boolean isAnalyticsEnabled() {
		return false;
	}
	
}
