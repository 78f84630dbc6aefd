/*
 * Shows an exploration map of the guide's POIs and chooses what to draw from the map mode and
 * street index saved in preferences. prepareArguments reads those preferences, and setupMap
 * inserts the SimpleMarkerMapView made by createMap into the layout. onMapAttached loads the map
 * file and centers on all POIs, and notifyHost picks the final focus. Marker taps and balloon
 * events arrive through MarkerCallback, and a search result switches the drawn street in a
 * background task. Every map call casts mapControl to SimpleMarkerMapView, so createMap must keep
 * returning that type.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.app.AppState;
import com.velbevik.time.BrowserMode2;
import com.velbevik.time.MapMode;
import com.velbevik.location.LastLocationCache;
import com.velbevik.map.MapControl;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlay.BalloonOverlayItem;
import com.velbevik.osm.views.overlays.AbstractMarkerMapView;
import com.velbevik.osm.views.overlays.MarkerCallback;
import com.velbevik.osm.views.overlays.SimpleMarkerMapView;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.PageInfo;
import com.velbevik.view.poi.GuideHtmlPoiNavigationMapActivity;
import com.skobbler.ngx.search.SKSearchResult;

import org.mapsforge.android.maps.b_2;
import org.mapsforge.android.maps.c.f;

public final class MapViewExplorationFragment extends BaseMapFragment implements
		MarkerCallback {

	/**
	 * Map mode read from preferences in prepareArguments; it is null after onDestroy.
	 */
	private MapMode mode;
	private View balloonLayout;
	/**
	 * Street chosen by the user and saved in preferences; -1 means none, and then no street paths
	 * are drawn.
	 */
	int streetIndex;

	/**
	 * setupMap adds the result to the layout as a View, so the returned object must be both a
	 * MapControl and a View.
	 */
	@Override
	public final MapControl createMap(final View root) {
		return new SimpleMarkerMapView(getAppContext(), getDao());
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		this.mode = null;
		this.balloonLayout = null;
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.map_view;
	}

	@Override
	protected final void initPreferences() {
		// nothing two do
	}

	/**
	 * The balloon layout is hidden at bind time and is not made visible anywhere in this class.
	 */
	@Override
	protected final void bindViews(final View root) {
		this.balloonLayout = root.findViewById(R.id.balloon_main_layout);
		this.balloonLayout.setVisibility(View.GONE);
	}

	/**
	 * Adds the map to mapContentView, registers this fragment for marker events and wires the plus
	 * and minus buttons to the map's zoom.
	 */
	@Override
	protected final void setupMap() {
		((LinearLayout) getView().findViewById(R.id.mapContentView))
				.addView((View) this.mapControl);
		((SimpleMarkerMapView) this.mapControl).setListener(this);
		((SimpleMarkerMapView) this.mapControl).setZoomControls(this.getView()
				.findViewById(R.id.zoomPlusIB), this.getView().findViewById(
				R.id.zoomMinusIB));
	}

	@Override
	protected final boolean prepareArguments() {
		final Context context = getAppContext();
		// Falls back to the EXPLORATION code when no mode has been saved.
		this.mode = MapMode.fromCode(AppPreferences.getMapMode(context, MapMode.EXPLORATION.code));
		this.streetIndex = AppPreferences.getStreetUserEntry(context);
		
		return true;
	}

	/**
	 * Loads the offline map file and fits the view around every POI. In STREETS mode with a saved
	 * street, it also overlays that street's polylines and recenters on them. A null mode makes
	 * the switch throw; that failure and any load failure are logged, not rethrown.
	 */
	@Override
	protected final void onMapAttached() {
		super.onMapAttached();
		if (this.mapControl != null) {
			try {
				((SimpleMarkerMapView) this.mapControl).loadMapFile();
				((SimpleMarkerMapView) this.mapControl)
						.centerOnPoints(getDao().getAllPois());

				switch (this.mode) {
				case STREETS:
					if (this.streetIndex != -1) {
						((SimpleMarkerMapView) this.mapControl).showPathsAndCenter(getDao()
								.readStreetPolylines(this.streetIndex, getAppContext()), true);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
	}
	
	@Override
	protected final void updateCamera() {
		ViewUtils.restoreState((AbstractMarkerMapView) this.mapControl, this.getClass(),
				this.getSettingsKey(), this.settings);
	}

	/**
	 * Decides the final map focus in priority order and returns at the first case that applies:
	 * the user's cached position in around-me mode, then a POI id passed in the intent, then the
	 * default. Any exception falls back to resetting the saved map settings.
	 */
	@Override
	protected final void notifyHost() {
		try {
			if (this.mode == MapMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME) {
				Location position = LastLocationCache.getInstance()
						.getLastLocation();
				if (position != null) {
					// Zooms out two levels from the current zoom before centering on the user; for
					// example, zoom 15 becomes 13.
					b_2 mapPos = ((SimpleMarkerMapView) this.mapControl).t();
					mapPos.a((byte) (((SimpleMarkerMapView) this.mapControl).t().b() - 2));
					mapPos.a(position.getLatitude(), position.getLongitude());
					return;
				}
			}

			// center on an existing POI if requested
			if (this.getActivity().getIntent() != null) {
				// Ids of 0 or below, including the -1 default for a missing extra, skip POI
				// centering.
				final int centerPoiId = this.getActivity().getIntent()
						.getIntExtra("ID_POI_KEY_TO_CENTER", -1);
				if (centerPoiId > 0) {
					// Trip-journal POIs come from the main DAO and are drawn with their trip
					// image, looked up by POI name; other modes draw the guide attraction. If
					// nothing was found, execution falls through to the defaults below.
					if(this.mode == MapMode.LOCATE_POI_TRIP_JOURNAL) {
						final PointOfInterest2 poi = new PointOfInterest2(getMainDao().loadPoi(centerPoiId), getDao());
						final boolean found = ((SimpleMarkerMapView)this.mapControl).showRouteImage(poi, getMainDao().loadTripImage(poi.name));
						if(found) {
							return;
						}
					} else {
						boolean found = ((SimpleMarkerMapView)this.mapControl).showRoute(this.getDao().loadAttraction(centerPoiId));
						if(found) {
							return;
						}
					}
				}
			}

			// STREETS and ROUTAGE keep their saved mode; every other mode, and a null mode, is
			// written back as EXPLORATION with no current direction.
			if(this.mode != null) {
				switch (this.mode) {
				case STREETS:
				case ROUTAGE:
					break;
				default:
					this.resetMapSettings();
					break;
				}
			} else {
				this.resetMapSettings();
			}
			
			// Reached only when no earlier branch returned.
			if(this.mapControl != null) {
				((SimpleMarkerMapView)this.mapControl).e();
			}

		} catch (Exception e) {
			this.resetMapSettings();
		}
	}

	/**
	 * Reports cancellation when there is no map or the map has no location fix yet.
	 */
	@Override
	public final boolean isCancelled() {
		return (this.mapControl == null || ((SimpleMarkerMapView) this.mapControl)
				.getMyLocation() == null);
	}

	/**
	 * The task's background step does nothing and yields null; force and service are ignored.
	 */
	@Override
	protected final MapTask createTask(GeoBounds box, boolean resetMapPos,
			boolean fitBound, boolean force, boolean service) {
		return new MapTask(this, box, resetMapPos, fitBound) {
			@Override
			protected final Object doInBackground(Object[] params) {
				return null; // nothing to do
			}
		};
	}

	/**
	 * Rounds the value to a whole number before setting it as the location bearing; for example,
	 * 12.6 becomes 13.0.
	 */
	@Override
	public final void onProgressUpdate(float zoomLevel) {
		((SimpleMarkerMapView) this.mapControl).setLocationBearing((float) Math
				.round(zoomLevel));
	}

	/**
	 * A selected location only recenters the map. Otherwise, the POI's id, title and flags are
	 * stored in settings under keys supplied by the host activity, which must implement PageInfo,
	 * and then the POI page opens.
	 */
	@Override
	public final void onLocationSelected(final OsmLocation loc) {
		if (loc.selected) {
			((SimpleMarkerMapView) this.mapControl).centerOn(loc);
		} else {
			// open poi page
			final PageInfo activity = (PageInfo) this
					.getActivity();
			this.settings.setBoolPref(activity.getLink(), false);
			this.settings.setBoolPref(activity.getSubtitle(), true);
			this.settings.setIntPref(activity.getPoiIdKey(), loc.poiId);
			this.settings.setStringPref(activity.getSubjectKey(), loc.title);
			this.settings.setIntPref(activity.getType(), 0);

			// A type of coupon, matched case-insensitively, opens the coupon map; anything else,
			// including a null type, opens the HTML guide page in guide-browser mode.
			if("coupon".equalsIgnoreCase(loc.type)) {
				ActivityNavigator.getInstance().openPoiCouponMap((Context) this.getActivity());
			} else {
				AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER;
				ActivityNavigator.getInstance().openHtmlPoiActivity(this.getActivity(), GuideHtmlPoiNavigationMapActivity.class);
			}
		}
	}

	@Override
	public final void showLocation(Location location, String step,
			int position, int length, String state, boolean addressLoaded,
			int locationState, boolean reset) {
		// nothing to do for now
	}

	/**
	 * Draws the tapped attraction via showRoute. Only when that succeeds is the map zoomed out two
	 * levels, and the return value tells the caller whether the tap was handled.
	 */
	@Override
	public final boolean onPoiTapped(final int id) {
		boolean selected = false;
		// center on selected POI
		final PointOfInterest2 selectedPoi = getDao().loadAttraction(id);
		final boolean showPoi;
		showPoi = ((SimpleMarkerMapView)this.mapControl).showRoute(selectedPoi);

		if (showPoi) {
			// zoom out by two levels
			((SimpleMarkerMapView)this.mapControl).t().a(
					(byte) (((SimpleMarkerMapView)this.mapControl).t().b() - 2));
			selected = true;
		}
		
		return selected;
	}

	@Override
	public final void onShowBalloon(f itemizedOverlay,
			OsmLocation location, BalloonOverlayItem item) {
		if(this.mapControl != null) {
			((SimpleMarkerMapView)this.mapControl).setRouteItemListener(item);
		}
	}

	/**
	 * Saves the result id as the new street index, then draws that street's paths off the UI
	 * thread while the loading indicator is shown.
	 */
	@Override
	public final void showSearchResult(final SKSearchResult r) {
		// persist street index selection
		AppPreferences.setStreetUserEntry((int)r.getId(), this.getAppContext());
		// The long id is narrowed to int, both for the preference and for the field the task
		// reads.
		this.streetIndex = (int)r.getId();
		
		final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				return loadPoi();
			}

			private Void loadPoi() {
				try {
					// Errors while drawing are swallowed; the task still finishes and hides the
					// loading indicator.
					if (MapViewExplorationFragment.this.streetIndex != -1) {
						((SimpleMarkerMapView) MapViewExplorationFragment.this.mapControl)
								.showPathsAndCenter(getDao().readStreetPolylines(
										MapViewExplorationFragment.this.streetIndex, getAppContext()), true);
					}
				} catch (Exception e) {
					return null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void result) {
				super.onPostExecute(result);
				// Skips hiding the indicator when the fragment's UI is already gone.
				if (!MapViewExplorationFragment.this.isUiGone()) {
					MapViewExplorationFragment.this.hideLoading(95);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				MapViewExplorationFragment.this.showLoading(95);
			}

		};

		asyncTask.execute();
	}

	/**
	 * Reloads only while the map and UI exist; redraw, reset and fitBound are not used, and
	 * forceDownload is passed through.
	 */
	@Override
	public final void reloadMap(boolean redraw, boolean reset,
			boolean fitBound, boolean forceDownload) {
		if(this.mapControl != null && !this.isUiGone()) {
			((SimpleMarkerMapView)this.mapControl).reload(forceDownload, true);
			((SimpleMarkerMapView)this.mapControl).y().k();
		}
	}

	@Override
	public final void onClear() {
		if(this.mapControl != null) {
			((SimpleMarkerMapView)this.mapControl).clearSelection();
		}
	}

	/**
	 * Saves EXPLORATION as the map mode and -1 as the current direction in preferences.
	 */
	private void resetMapSettings() {
		AppPreferences.setMapMode(2, MapMode.EXPLORATION.code, this.getAppContext());
		AppPreferences.setCurrentDirection(-1, this.getAppContext());
	}

	/**
	 * The compass azimuth is rounded to whole degrees before it becomes the location bearing.
	 */
	@Override
	public final void onProgress(float azimut) {
		((SimpleMarkerMapView) this.mapControl).setLocationBearing((float) Math
				.round(azimut));
	}
}
