/*
 * Shows a route between two points on the map, with a swipeable banner of turn-by-turn advices
 * below it. prepareArguments loads the start and end ids, the start coordinates and the last shown
 * advice from preferences. notifyHost then loads the destination name in the background, clears
 * and reloads the map, and calls calculateRoute. calculateRoute runs RouteCalculator2 on a worker
 * thread, which reports back through routeListener. That listener fills the banner on the UI
 * thread and fits the map to the route. Picking a banner page marks the advice on the map, and
 * onPause saves the current page so a recreated fragment can reopen it.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.model.LocatedItem;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.views.overlays.BaseMapFragmentOverlays;
import com.velbevik.storage.RouteCalculator2;
import com.velbevik.storage.RouteCallback;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.PageInfo;
import com.velbevik.view.component.BannerGallery;
import com.velbevik.view.fragment.ModeSelectionListener;
import com.velbevik.view.fragment.TransportModeFragment2;
import com.velbevik.view.poi.GuideHtmlPoiNavigationMapActivity;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.routing.SKRouteAdvice;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;
import java.util.List;

public class MapViewSKRoutingFragment extends MapViewSKFragment implements ModeSelectionListener {

	/** The destination text. */
	TextView destinationText;

	/** The estimated time text. */
	TextView estimatedTimeText;

	/** The bottom banner overlay. */
	BannerGallery directionBanner;

	/** The selected annotation to be displayed. */
	SKAnnotation selectedAnnotation;

	/** The location of the selected annotation. */
	private SKCoordinate selectedLocation;

	/** The route calculator. */
	RouteCalculator2 routeCalculator;

	/** The bottom banner. */
	ViewGroup bottomBanner;

	/** The destination info layout. */
	View destinationInfoLayout;

	/**
	 * Preference id of the end point, where -1 means none. getStartPoint only uses it when no
	 * start coordinates are stored.
	 */
	private int endIndex;

	/**
	 * Start latitude from preferences. The code treats -500 in either coordinate as "no coordinate
	 * stored".
	 */
	private double startLatitude;

	private double startLongitude;

	private int startIndex;

	/**
	 * Advice page to reopen after the next route result. It is loaded in prepareArguments and set
	 * back to -1 once used, so later recalculations open on the first advice.
	 */
	int selectedAdviceIndex;
	/**
	 * Incremented each time a route result is applied to the banner on the UI thread.
	 */
	public int refreshCount;

	/**
	 * Custom callout content, inflated in bindViews and attached to calloutView in notifyHost.
	 */
	private View balloonView2;

	/**
	 * Receives RouteCalculator2 results. It may be called off the UI thread, so every view change
	 * inside it is posted with runOnUiThread.
	 */
	RouteCallback routeListener = new RouteCallback() {

		@Override
		public void onFailed() {
			SKRouteListener.SKRoutingErrorCode errorCode = SKRouteListener.SKRoutingErrorCode.NO_RESULTS_FOUND;
			GuideUtils.showLongToast(getActivity(), getString(R.string.We_cannot_calculate_the_routing_between_the_specified_locations));
		}

		// With no advices, the banner adapter is cleared. Otherwise the banner is filled and,
		// unless the user has already swiped the banner, the map is fitted to all advices.
		@Override
		public void onAdvicesReady(final List<SKRouteAdvice> advices, final int time) {
			// onDestroy sets directionBanner to null, so this check drops results that arrive
			// after the fragment is torn down.
			if (!isFragmentGone() && directionBanner!=null) {
				if (advices != null && !advices.isEmpty()) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							((SKMapSurfaceViewIMap) mapControl).getMapSurfaceView().deleteAnnotation(-2147483647);
							// Checked again because the runnable runs later, after the fragment
							// may have gone.
							if(directionBanner!=null && !isFragmentGone()) {
								settings.getBoolPrefDefaultFalse("KEY_ROUTE_MODIFY_BY_USER");
								bottomBanner.setVisibility(View.VISIBLE);
								destinationInfoLayout.setVisibility(View.VISIBLE);
	
								// A time above 90 leaves the estimate blank. For example, 45 is
								// formatted by AppUtils.formatDuration and 120 shows nothing.
								if (time > 90) {
									estimatedTimeText.setText("");
								} else {
									estimatedTimeText.setText(AppUtils.formatDuration(time, getAppContext()));
								}
								refreshCount++;
	
								// Only the saved index is used if it is within range. For example,
								// a saved 3 with 5 advices opens page 3, while a saved 7 with 5
								// advices, or -1, falls back to page 0.
								if (advices != null && !advices.isEmpty()) {
									directionBanner.setAdapter(new SkRouteDirectionsPagerAdapter(MapViewSKRoutingFragment.this, advices));
									if (selectedAdviceIndex >= 0 && directionBanner.getAdapter() != null && directionBanner.getAdapter().getCount() > selectedAdviceIndex) {
										directionBanner.setCurrentItem(selectedAdviceIndex);
										SKRouteAdvice item = advices.get(selectedAdviceIndex);
										if (item != null) {
											SKCoordinate advicePosition = item.getAdvicePosition();
											((SKMapSurfaceViewIMap) mapControl).addAnnotation(ViewUtils.createRouteMarker(-2147483647, advicePosition.getLatitude(), advicePosition.getLongitude(), getAppContext()));
										}
									} else {
										SKRouteAdvice item = advices.get(0);
										if (item != null) {
											SKCoordinate advicePosition = item.getAdvicePosition();
											((SKMapSurfaceViewIMap) mapControl).addAnnotation(ViewUtils.createRouteMarker(-2147483647, advicePosition.getLatitude(), advicePosition.getLongitude(), getAppContext()));
											directionBanner.setCurrentItem(0);
										}
									}
								} else {
									directionBanner.setAdapter(null);
								}
								selectedAdviceIndex = -1;
							}
						}
					});

					// The pref is set once the user swipes past page 0. After that, new results no
					// longer move the camera away from where the user is looking.
					if (!settings.getBoolPrefDefaultFalse("KEY_ROUTE_MODIFY_BY_USER")) {
						SKMapSurfaceView mapSurfaceView = ((SKMapSurfaceViewIMap) mapControl).getMapSurfaceView();
						if (mapSurfaceView != null) {
							// The fit is queued on the map surface's own event queue rather than
							// run directly.
							mapSurfaceView.queueEvent(new Runnable() {
								@Override
								public void run() {
									if(directionBanner!=null && !isFragmentGone()) {
										// Padding leaves room for the banner. It is at least 80
										// plus 80, so a 60px banner gives 160 and a 200px banner
										// gives 280.
										int padding = Math.max(directionBanner.getMeasuredHeight(), 80) + 80;
										fitBoundingBox(GeoBounds.boundsOfAdvices(advices), padding, padding);
									}
								}
							});
						}

					}
				} else {
					directionBanner.setAdapter(null);
				}
			}
		}
	};


	@Override
	protected int getLayoutId() {
		return R.layout.map_view_sk_routing_new;
	}

	@Override
	protected boolean prepareArguments() {
		final Context context = getAppContext();
		startIndex = AppPreferences.getStartPoiId(context);
		endIndex = AppPreferences.getEndPoiId(context);
		startLatitude = AppPreferences.getStartLat(context);
		startLongitude = AppPreferences.getStartLon(context);
		selectedAdviceIndex = AppPreferences.getCurrentDirection(context);
		return true;
	}

	

	/**
	 * Left empty on purpose: this fragment needs no preferences loaded here.
	 */
	@Override
	protected void initPreferences() {

	}

	@Override
	protected void notifyHost() {
		// The lookup runs in doInBackground, and the views are changed only in onPostExecute on
		// the UI thread.
		new AsyncTask<Integer, Integer, Object>() {

			@Override
			protected Object doInBackground(Integer... params) {
				return loadDestinationName();
			}

			/**
			 * Gets the destination name.
			 * @return the destination name if available
			 */
			private Object loadDestinationName() {
				// Any lookup failure is swallowed and yields null, which leaves the banner hidden.
				try {
					PointOfInterest2 startPoint = getRoute();
					if (startPoint != null) {
						return startPoint.name;
					}

				} catch (Exception e) {

				}
				return null;
			}

			@Override
			protected void onPostExecute(Object destinationName) {
				try {
					// The fragment may be gone by the time the background work finishes.
					if(isFragmentGone()) return;
					
					if (destinationName != null) {
						destinationText.setText(destinationName.toString());
						bottomBanner.setVisibility(View.VISIBLE);
						destinationInfoLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}
				super.onPostExecute(destinationName);
			}

		}.execute();
		// Zooms to bounds and clears overlays without reloading markers. reloadMap also starts the
		// route calculation.
		reloadMap(true, true, false, false);
		calloutView.setCustomView(balloonView2);
	}

	@Override
	public void reloadMap(boolean zoomOnBound, boolean clearOverlays, boolean reCalculate, boolean showMarkers) {
		if (mapControl != null) {
			// Removes both the overlays and every SDK annotation, including the route marker.
			if (clearOverlays) {
				clearOverlays();
				((SKMapSurfaceViewIMap) mapControl).getMapSurfaceView().deleteAllAnnotationsAndCustomPOIs();
			}

			// The map task is started with the bounds of the currently visible region.
			final GeoBounds boundsOf = new GeoBounds(((SKMapSurfaceViewIMap) mapControl).getMapSurfaceView().getBoundingBoxForRegion(((SKMapSurfaceViewIMap) mapControl).getMapSurfaceView().getCurrentMapRegion()));
			startMapTask(boundsOf, zoomOnBound, reCalculate, null, false, showMarkers); 
			
			try {
				((SKMapSurfaceViewIMap) mapControl).clearOverlays();
				calculateRoute();

				// Reopens a callout that was visible before the reload, at the location of the
				// last tapped annotation.
				if (calloutView != null && calloutView.getVisibility() == View.VISIBLE && selectedLocation != null) {
					calloutView.showAtLocation(selectedLocation, true);
				}
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}

		}
	}

	@Override
	public void onAnnotationSelected(SKAnnotation annotation) {
		// Stores the tapped annotation for the balloon click handler. A balloon is shown only when
		// the id matches an attraction in the POI store, and any failure is ignored.
		try {
			selectedLocation = annotation.getLocation();
			selectedAnnotation = annotation;
			LocatedItem item  = getPoiStore().getAttraction(annotation.getUniqueID());
			if (item != null) {
				BaseMapFragmentOverlays.showCityAreaBalloon(item,FontUtils.getTypeface(getAppContext()), calloutView.getRootView());
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Both branches look up the POI at startIndex. The method returns null when startIndex is -1,
	 * or when no coordinates are stored and endIndex is -1.
	 */
	public PointOfInterest2 getRoute() {
		PointOfInterest2 route = null;
		if (startLatitude != -500d && startLongitude != -500d && startIndex != -1) {
			route = getPoiStore().getPoiById(startIndex);
		} else if (startIndex != -1 && endIndex != -1) {
			route = getPoiStore().getPoiById(startIndex);
		}
		return route;
	}

	private void calculateRoute() {
		if(!isFragmentGone()) {
			if (routeCalculator == null) {
				routeCalculator = new RouteCalculator2(((SKMapSurfaceViewIMap) getMapControl()).getMapSurfaceView());
			}
			// Cancels any routing still in progress so that only the latest request reports to
			// routeListener.
			routeCalculator.cancel();
			final Thread routingThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Checked inside the thread because onDestroy may release the calculator and
					// set it to null before the thread runs.
					if (routeCalculator != null) {
						// The transport mode is read when the thread runs, defaulting to 1. This
						// lets onModeSelected pick up a mode just saved by the child fragment.
						routeCalculator.startRouting(getAppContext(), getRoute(), getStartPoint(), getPoiStore(), settings.getIntPref("KEY_ROUTE_MODE", 1), routeListener);
					}
				}
			});
			routingThread.start();
		}
	}

	/**
	 * Prefers the stored coordinates. Without them it uses the POI at endIndex, and it returns
	 * null when neither is available.
	 */
	public a_2 getStartPoint() {
		a_2 geoPointstart;
		if (startLatitude != -500d && startLongitude != -500d && startIndex != -1) {
			geoPointstart = new a_2(startLatitude, startLongitude);
		} else if (startIndex != -1 && endIndex != -1) {
			geoPointstart = getPoiStore().getPoiById(endIndex);
		} else {
			geoPointstart = null;
		}
		return geoPointstart;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the calculator first and then drops the references, so any routing thread still
		// pending sees null.
		if (routeCalculator != null) {
			routeCalculator.release();
			routeCalculator = null;
		}

		routeListener = null;
		if (directionBanner != null) {
			directionBanner.setAdapter(null);
			directionBanner = null;
		}
		if (bottomBanner != null) {
			bottomBanner.removeAllViews();
			bottomBanner = null;
		}
		selectedAnnotation = null;
		destinationInfoLayout = null;
		estimatedTimeText = null;
		// Clears the SDK-wide route listener so the singleton no longer calls into this destroyed
		// fragment.
		SKRouteManager.getInstance().setRouteListener(null);
	}

	@Override
	protected void bindViews(View v) {
		final FragmentManager childFragmentManager = getChildFragmentManager();
		// The tag check keeps the transport mode fragment from being added a second time when the
		// views are rebound after recreation.
		if (childFragmentManager.findFragmentByTag("route_mode_container") == null) {
			TransportModeFragment2 mTransportModeFragment = new TransportModeFragment2();
			childFragmentManager.beginTransaction().add(R.id.routeModeContainer, mTransportModeFragment, "route_mode_container").commit();
		}

		destinationText = (TextView) v.findViewById(R.id.destinationFinalTV);
		estimatedTimeText = (TextView) v.findViewById(R.id.estimatedTime);
		// Destination layout
		bottomBanner = (ViewGroup) v.findViewById(R.id.bottomBannerLL);
		// The bottom banner starts GONE and the destination info starts INVISIBLE. Both become
		// visible once a destination name or route result arrives.
		bottomBanner.setVisibility(View.GONE);

		destinationInfoLayout = v.findViewById(R.id.destinationInfoLL);
		destinationInfoLayout.setVisibility(View.INVISIBLE);

		directionBanner = (BannerGallery) v.findViewById(R.id.directionBannerGallery1);
		BannerGallery.initialize();
		directionBanner.setPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int pos) {
				// Swiping past the first advice counts as a user change and stops later results
				// from refitting the map.
				if(pos > 0)
					settings.setBoolPref("KEY_ROUTE_MODIFY_BY_USER", true);
				final SkRouteDirectionsPagerAdapter adapter = ((SkRouteDirectionsPagerAdapter) directionBanner.getAdapter());
				SKRouteAdvice currentAdvice = adapter.getItem(pos);
				if (currentAdvice != null) {
					final SKCoordinate advicePosition = currentAdvice.getAdvicePosition();
					((SKMapSurfaceViewIMap) mapControl).addAnnotation(ViewUtils.createRouteMarker(-2147483647, advicePosition.getLatitude(), advicePosition.getLongitude(), getAppContext()));

					List<SKCoordinate> points = new ArrayList<SKCoordinate>();
					final int padding = Math.max(directionBanner.getMeasuredHeight(), 80) + 80;
					// Page 0 frames the start point and the first advice. Any other page frames
					// that advice and the one before it, so page 2 frames advices 1 and 2.
					if (pos == 0) {
						points.add(getStartPoint());
						points.add(advicePosition);
						fitBoundingBox(GeoBounds.boundsOf(points), padding, padding);
					} else if (pos > 0) {
						if (pos - 1 >= 0) {
							points.add(advicePosition);
							points.add(adapter.getItem(pos - 1).getAdvicePosition());
							fitBoundingBox(GeoBounds.boundsOf(points), padding, padding);
						}
					}
				}
			}

			@Override
			public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(final int arg0) {
			}
		});

		// The listener does nothing on click, but it makes the root view clickable, so taps on
		// empty areas stop here.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View arg0) {

			}
		});

		// createbubble
		LayoutInflater inflater = (LayoutInflater) getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		balloonView2 = inflater.inflate(R.layout.custom_balloon_overlay_osm, null);
		balloonView2.findViewById(R.id.arrowBallon1).setVisibility(View.GONE);
		balloonView2.findViewById(R.id.mainViewBubble).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The host activity must implement PageInfo. Its keys tell the opened activity
				// which POI and subject to show.
				if (selectedAnnotation == null) {
					calloutView.setVisibility(View.GONE);
				} else {
					PageInfo pageInfo = ((PageInfo) getActivity());	
					settings.setBoolPref(pageInfo.getLink(), false);
					settings.setBoolPref(pageInfo.getSubtitle(), true);
					settings.setIntPref(pageInfo.getPoiIdKey(), selectedAnnotation.getUniqueID());
					settings.setIntPref(pageInfo.getSubjectKey(), getPoiStore().getSubjectIdOfAttraction(selectedAnnotation.getUniqueID()));
					settings.setIntPref(pageInfo.getType(), 0);
					ActivityNavigator.getInstance().openHtmlPoiActivity(getActivity(), GuideHtmlPoiNavigationMapActivity.class);
			
				}
			}
		});
	}

	@Override
	protected boolean isBalloonEnabled() {
		// Disables the base class's balloon handling. This fragment shows its own callout through
		// balloonView2.
		return false;
	}

	@Override
	public void zoomToBounds(int padding) { 
		// The padding argument is ignored and replaced by the banner-based padding. Nothing
		// happens before the banner is bound.
		if( mapControl !=null && directionBanner!=null)
			super.zoomToBounds(Math.max(directionBanner.getMeasuredHeight(), 80) + 80);
	}

	@Override
	public void onPause() { 
		if (directionBanner != null) {
			// Saves the visible advice page before pausing. prepareArguments reads it back into
			// selectedAdviceIndex.
			AppPreferences.setCurrentDirection(directionBanner.getCurrentItem(), getAppContext());
		}
		super.onPause(); 
	}

	@Override
	protected boolean hasSearchBar() {
		return true;
	}

	@Override
	public void onModeSelected(int position) {
		// Called when the transport mode changes. It cancels the current route and calculates a
		// new one with the mode stored in settings.
		calculateRoute();
	}

}
