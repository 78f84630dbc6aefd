/*
 * Drives a Skobbler map surface for a fragment, as a base class whose subclasses supply the
 * layout, the data and loadContent. onCreateView inflates the layout and, for fragments that use
 * location, finds the surface and registers this fragment as its listener. When the surface
 * reports itself ready, onSurfaceCreated applies map settings, loads the data bounds on a
 * background thread, then positions the camera and reloads the map. Later pan and zoom ends start
 * a map task for the visible area. Taps and selections add, swap and restore marker annotations
 * through the shared fields, which clearOverlays resets.
 */
package com.velbevik.view.map;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.map.MapControl;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.model.LocatedItem;
import com.velbevik.model.MapAnnotation;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.util.AndroidMonitorTracker2;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.fragment.map.MapTask;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMaps.SKLanguage;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKCalloutView;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapCustomPOI;
import com.skobbler.ngx.map.SKMapInternationalizationSettings;
import com.skobbler.ngx.map.SKMapInternationalizationSettings.SKMapInternationalizationOption;
import com.skobbler.ngx.map.SKMapPOI;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceListener;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKPOICluster;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.search.SKSearchResult;
import com.skobbler.ngx.versioning.SKMapUpdateListener;
import com.skobbler.ngx.versioning.SKVersioningManager;

/**
 * Base map fragment backed by a Skobbler map surface.
 */
public abstract class BaseMapFragment<T extends SKMapSurfaceViewIMap> extends com.velbevik.view.fragment.map.BaseMapFragment<T> implements
	SKMapSurfaceListener, SKMapUpdateListener
{

	/**
	 * balloonLayout is looked up in the inflated layout and hidden by bindViews, and hidden again
	 * on a single tap; balloonView is a separately inflated bubble from createBalloonView;
	 * onDestroy drops both.
	 */
	protected View balloonView, balloonLayout;

	/**
	 * Taken from the surface in setupMap; hidden on a single tap and by clearOverlays, and set to
	 * null in onDestroy.
	 */
	public SKCalloutView calloutView;

	protected SKAnnotation overlayAnnotation;

	/**
	 * Small marker of the point whose balloon is open; clearOverlays deletes the annotation with
	 * its id, adds this one back in its place, then forgets it.
	 */
	protected SKAnnotation pinAnnotation = null;

	/**
	 * Numbered marker kept by showNumberedBalloon; clearOverlays swaps it back onto the map the
	 * same way as pinAnnotation.
	 */
	protected MapAnnotation selectionAnnotation = null;

	private boolean active = true;

	@Override
	public final T createMap(View parent)
	{
		// Looks up the view with id glSurface; the cast fails with ClassCastException if that view
		// is not an SKMapSurfaceViewIMap.
		return (T) findSurfaceView(parent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Done before super.onCreate, so the helper is initialized with the current network state
		// before the superclass runs its own onCreate.
		Context context = getHostContext();
		AppUtils2.initialize(context, SessionUtils.hasNetworkAccess(context));
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActionPan()
	{
		// Unused event
	}

	@Override
	public void onActionZoom()
	{
		// Unused event
	}

	/**
	 * Called once the GL surface exists; nothing is configured if the fragment is already
	 * finishing.
	 */
	@Override
	public void onSurfaceCreated(SKMapViewHolder sKMapViewHolder)
	{
		new StringBuilder("onSurfaceCreated.initMapViewSetting").append(this.getClass().toString());
		AndroidMonitorTracker2 tr = new AndroidMonitorTracker2();
		if (!isFinishing())
		{
			SKMapSurfaceViewIMap surfaceView = (SKMapSurfaceViewIMap) mapControl;
			if (surfaceView != null)
			{
				SKMapSettings mapSettings = surfaceView.getMapSettings();
				// No follow mode and no rotation, while zoom and pan both stay enabled with
				// inertia.
				mapSettings.setFollowerMode(SKMapSettings.SKMapFollowerMode.NONE);
				mapSettings.setMapRotationEnabled(false);
				mapSettings.setMapZoomingEnabled(true);
				mapSettings.setMapPanningEnabled(true);
				mapSettings.setZoomWithAnchorEnabled(true);
				surfaceView.getMapSurfaceView().showHeadingIndicator(true);
				mapSettings.setInertiaRotatingEnabled(false);
				mapSettings.setInertiaZoomingEnabled(true);
				mapSettings.setInertiaPanningEnabled(true);
				mapSettings.setCompassShown(false);
				// Labels use English first with the local language as fallback, and both the local
				// and the international name are drawn.
				SKMapInternationalizationSettings internationalizationSettings = new SKMapInternationalizationSettings();
				internationalizationSettings.setPrimaryLanguage(SKLanguage.LANGUAGE_EN);
				internationalizationSettings.setFallbackLanguage(SKLanguage.LANGUAGE_LOCAL);
				internationalizationSettings.setFirstLabelOption(SKMapInternationalizationOption.MAP_INTERNATIONALIZATION_OPTION_LOCAL);
				internationalizationSettings.setSecondLabelOption(SKMapInternationalizationOption.MAP_INTERNATIONALIZATION_OPTION_INTL);
				internationalizationSettings.setShowBothLabels(true);
				surfaceView.getMapSettings().setMapInternationalizationSettings(internationalizationSettings);
				// Mode 1 when a connection is available, mode 2 otherwise
				SKMaps.getInstance().setConnectivityMode(
					SessionUtils.hasNetworkAccess(surfaceView.getContext()) ? (byte) 1 : (byte) 2);
			}

			final View v = getView();
			if (null != v)
			{
				// Fades out the placeholder background view that covers the map until the surface
				// is ready.
				ViewUtils.fadeOut(v.findViewById(R.id.hack_fake_bkg));
				// Bounds come from the data manager off the UI thread; onPostExecute then runs on
				// the UI thread, where the map may be touched.
				new AsyncTask<Void, Void, GeoBounds>()
				{

					@Override
					protected final GeoBounds doInBackground(final Void... params)
					{
						return loadBounds();
					}

					@Override
					protected final void onPostExecute(final GeoBounds bounds)
					{
						super.onPostExecute(bounds);
						// Checked again because the fragment may have finished, or the map been
						// released, while the bounds were loading.
						if (!isFinishing() && mapControl != null)
						{
							((SKMapSurfaceViewIMap) mapControl).setArea(bounds);
							updateCamera();
							BaseMapFragment.this.notifyHost();
							reloadMap(false, false, false, false);
							((SKMapSurfaceViewIMap) mapControl).onViewReady();
						}
					}

					// Any exception from the data manager is logged and turned into a null result
					// rather than ending the task.
					private GeoBounds loadBounds()
					{
						GeoBounds bounds = null;
						try
						{
							bounds = getDataManager().getBounds(true, true);
						}
						catch (final Exception ex)
						{
							AppUtils.logException(ex, false);
						}
						return bounds;
					}
				}.execute();
			}
		}
	}

	@Override
	public void onMapRegionChanged(SKCoordinateRegion sKCoordinateRegion)
	{
		// Unused event
	}

	@Override
	public void onMapRegionChangeStarted(SKCoordinateRegion sKCoordinateRegion)
	{
		// Forwarded so a subclass that overrides onActionPan sees every pan start; here that
		// method does nothing.
		onActionPan();
	}

	@Override
	public void onMapRegionChangeEnded(SKCoordinateRegion region)
	{
		if (null != mapControl && !isFinishing())
		{
			SKMapSurfaceView mv = ((SKMapSurfaceViewIMap) mapControl).getMapSurfaceView();
			if (null != mv)
			{
				// Converts the settled region to a bounding box so the map task loads content for
				// exactly the visible area.
				final GeoBounds bounds = new GeoBounds(mv.getBoundingBoxForRegion(region));
				this.startMapTask(bounds, false, false, null, false, false);
			}
		}
	}

	@Override
	public void onDoubleTap(SKScreenPoint sKScreenPoint)
	{
		// Unlike most handlers this one does not check mapControl for null before the cast and
		// call.
		SKMapSurfaceView msv = ((SKMapSurfaceViewIMap) mapControl).getMapSurfaceView();
		if (null != msv)
		{
			msv.zoomInAt(sKScreenPoint);
		}
	}

	@Override
	public void onSingleTap(SKScreenPoint sKScreenPoint)
	{
		// Any tap on the map dismisses the open callout and balloon.
		if (null != calloutView) {
			calloutView.setVisibility(View.GONE);
		}
		if(null != balloonLayout) {
			ViewUtils.hide(balloonLayout);
		}
	}

	@Override
	public void onRotateMap()
	{
		// Unused event
	}

	@Override
	public void onLongPress(SKScreenPoint sKScreenPoint)
	{
		// Unused event
	}

	@Override
	public void onInternetConnectionNeeded()
	{
		// Unused event
	}

	@Override
	public void onMapActionDown(SKScreenPoint sKScreenPoint)
	{
		// Unused event
	}

	@Override
	public void onMapActionUp(SKScreenPoint sKScreenPoint)
	{
		// Unused event
	}

	@Override
	public void onPOIClusterSelected(SKPOICluster sKPOICluster)
	{
		// Unused event
	}

	@Override
	public void onMapPOISelected(SKMapPOI sKMapPOI)
	{
		// Unused event
	}

	@Override
	public void onCustomPOISelected(SKMapCustomPOI sKMapCustomPOI)
	{
		// Unused event
	}

	@Override
	public void onCompassSelected()
	{
		if (mapControl == null)
		{
		}
	}

	@Override
	public void onCurrentPositionSelected()
	{
		// Unused event
	}

	@Override
	public void onObjectSelected(int i)
	{
		// Unused event
	}

	@Override
	public void onInternationalisationCalled(int i)
	{
		// Unused event
	}

	@Override
	public void onBoundingBoxImageRendered(int i)
	{
		// Unused event
	}

	@Override
	public void onGLInitializationError(String s)
	{
		// Unused event
	}

	@Override
	public void onScreenshotReady(Bitmap bitmap)
	{
		// Unused event
	}

	/**
	 * Hides the callout, removes the overlay annotation, and for the pin and selection markers
	 * deletes whatever annotation holds their id and re-adds the stored one, clearing each
	 * reference so the swap happens once.
	 */
	protected final void clearOverlays()
	{
		if (null != calloutView)
		{
			calloutView.setVisibility(View.GONE);
		}
		if (overlayAnnotation != null)
		{
			((SKMapSurfaceViewIMap) mapControl).deleteAnnotation(overlayAnnotation.getUniqueID());
			overlayAnnotation = null;
		}
		if (pinAnnotation != null)
		{
			((SKMapSurfaceViewIMap) mapControl).deleteAnnotation(pinAnnotation.getUniqueID());
			((SKMapSurfaceViewIMap) mapControl).addAnnotation(pinAnnotation);
			pinAnnotation = null;
		}

		if (selectionAnnotation != null)
		{
			((SKMapSurfaceViewIMap) mapControl).deleteAnnotation(selectionAnnotation.getUniqueID());
			((SKMapSurfaceViewIMap) mapControl).addAnnotation(selectionAnnotation);
			selectionAnnotation = null;
		}
	}

	@Override
	public final void onProgress(float level)
	{
	}

	@Override
	public void onDestroy()
	{
		// The superclass runs first; view and annotation references are then dropped so they are
		// not held after destruction.
		super.onDestroy();
		calloutView = null;
		balloonLayout = null;
		balloonView = null;
		pinAnnotation = null;
		selectionAnnotation = null;
	}

	@Override
	protected final void onMapAttached()
	{
	}

	/**
	 * Preferences are read and views bound before the map is looked up; the map part is skipped
	 * entirely when usesLocation is false.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View visualView = inflater.inflate(getLayoutId(), container, false);
		new StringBuilder("onCreateCustom ").append(this.getClass().toString());
		AndroidMonitorTracker2 tr = new AndroidMonitorTracker2();
		initPreferences();
		bindViews(visualView);
		if (usesLocation())
		{
			try
			{
				// A failed lookup is logged and leaves mapControl unset, which routes to
				// checkPlayServices below.
				mapControl = (T) findSurfaceView(visualView);
			}
			catch (final Exception e)
			{
				AppUtils.logException(e, false);
			}
			if (null != mapControl && !isFinishing())
			{
				setupMap();
			}
			else if (null == mapControl && !isFinishing())
			{
				checkPlayServices();
			}
		}
		return visualView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	protected final View createBalloonView()
	{
		// Inflated with no parent, so the bubble is not attached anywhere yet; its arrow is hidden
		// and a tap on the bubble calls loadContent.
		final LayoutInflater inflater = (LayoutInflater) getHostContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View bl = inflater.inflate(R.layout.custom_balloon_overlay_osm, null);
		bl.findViewById(R.id.arrowBallon1).setVisibility(View.GONE);
		bl.findViewById(R.id.mainViewBubble).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public final void onClick(View v)
			{
				loadContent();
			}
		});
		return bl;
	}

	/**
	 * Subclasses overriding this should call it or set balloonLayout and balloonView themselves,
	 * since onSingleTap and onDestroy use them.
	 */
	@Override
	protected void bindViews(final View visualView)
	{
		balloonLayout = visualView.findViewById(R.id.balloon_main_layout);
		if (null != balloonLayout)
		{
			balloonLayout.setVisibility(View.GONE);
		}
		balloonView = createBalloonView();
	}

	/**
	 * Registering this fragment as surface listener is what delivers every on* map callback here,
	 * including onSurfaceCreated; the fragment also becomes the map update listener.
	 */
	@Override
	protected final void setupMap()
	{
		((SKMapSurfaceViewIMap) mapControl).setMapSurfaceListener(this);
		calloutView = ((SKMapSurfaceViewIMap) mapControl).getCalloutView();
		SKVersioningManager.getInstance().setMapUpdateListener(this);
	}

	private static SKMapSurfaceViewIMap findSurfaceView(final View content)
	{
		return (SKMapSurfaceViewIMap) content.findViewById(R.id.glSurface);
	}

	/**
	 * Prefers a position saved under the current session key, else centers on the loaded area;
	 * nothing moves while the area is null.
	 */
	@Override
	protected final void updateCamera()
	{
		new StringBuilder("restoreMapView ").append(this.getClass().toString());
		AndroidMonitorTracker2 tr = new AndroidMonitorTracker2();
		try
		{
			if (!isFinishing() && mapControl != null)
			{
				final GeoBounds bounds = ((SKMapSurfaceViewIMap) mapControl).getArea();
				if (null != bounds)
				{
					if (hasSavedPosition())
					{
						Context context = getHostContext();
						SessionUtils.ensureSession(context);
						final String key = SessionUtils.getCurrentKey();
						// The -500 fallback lies outside any valid latitude (±90) or longitude
						// (±180), so a missing value cannot pass the validity check below.
						final float lat = NumberUtils.parseFloat(settings.getStringPref(latitudeKey(key)), -500.0f);
						final float lon = NumberUtils.parseFloat(settings.getStringPref(longitudeKey(key)), -500.0f);
						final int zoom = NumberUtils.parseInt(settings.getStringPref(zoomKey(key)), -1);

						// The saved point is used only if it is a valid coordinate and lies inside
						// the current area, so a stale position from other data is ignored.
						if (GeoUtils.isValidCoordinate(lat, lon) && bounds.contains(lat, lon))
						{
							((SKMapSurfaceViewIMap) mapControl).setPositionAndZoom(org.mapsforge.a.a.a_2.a(lat, lon), (byte) zoom);
							return;
						}
					}
					if (!isFinishing())
					{
						((SKMapSurfaceViewIMap) mapControl).setPositionAndZoom(bounds.getCenter().toMapPoint(),
							(byte) (bounds.rank - (bounds.rank - bounds.sortKey) / 2));
					}
				}

			}
		}
		catch (final Exception e)
		{
		}
	}

	@Override
	public final void fitToBounds(GeoBounds bounds, boolean animate)
	{
		// The animate flag is not used; the box is fitted with an offset of 4 on both axes.
		fitBounds(bounds);
	}

	protected final void fitBounds(GeoBounds bounds)
	{
		if (null != mapControl && bounds != null)
		{
			SKBoundingBox b =
					new SKBoundingBox(bounds.north, bounds.west, bounds.south, bounds.east);
			((SKMapSurfaceViewIMap) mapControl).getMapSurfaceView().fitBoundingBox(b, 4, 4);
		}
	}

	@Override
	public void zoomToBounds(int zoomOffset)
	{
		// Fits the whole loaded area with zoomOffset as both offsets, then starts a map task for
		// that same box; a null area does nothing.
		final GeoBounds bounds = ((SKMapSurfaceViewIMap) mapControl).getArea();
		if (null != bounds)
		{
			SKBoundingBox b =
					new SKBoundingBox(bounds.north, bounds.west, bounds.south, bounds.east);
			((SKMapSurfaceViewIMap) mapControl).getMapSurfaceView().fitBoundingBox(b, zoomOffset, zoomOffset);
			this.startMapTask(new GeoBounds(b), false, false, null, false,false);
		}
	}

	@Override
	public final boolean isCancelled()
	{
		// True once the map, its surface or the fragment is gone, so running work can tell it
		// should stop.
		return mapControl == null || ((SKMapSurfaceViewIMap) mapControl).getMapSurfaceView() == null || isFinishing();
	}

	@Override
	protected MapTask createTask(GeoBounds area, boolean center, boolean fit, boolean animated,
		boolean disableFilters)
	{
		return new EClosure3(this, area, center, fit, disableFilters);
	}

	protected boolean isBalloonEnabled()
	{
		// Off by default; subclasses return true to enable balloons.
		return false;
	}

	@Override
	public final void onProgressUpdate(float progress)
	{

	}

	@Override
	public void showLocation(Location location, String label, int catId, int subId, String defaultIcon, boolean animateTransitions,
		int itemId, boolean fullyDefined)
	{
		// A location that is not fully defined gets a LocatedItem built from the arguments and a
		// balloon marker; the map is centered on the location in both cases.
		if (!fullyDefined)
		{
			final LocatedItem item = new LocatedItem();
			item.poiId = itemId;
			item.setLatitude(location.getLatitude());
			item.setLongitude(location.getLongitude());
			item.subcategoryId = subId;
			item.iconName = defaultIcon;
			item.categoryId = catId;
			showBalloonForPoint(item);
		}
		((SKMapSurfaceViewIMap) mapControl).centerOnLocation(location, animateTransitions);
	}

	@Override
	public final int getCameraZoom()
	{
		return ((SKMapSurfaceViewIMap) mapControl).getZoom();
	}

	@Override
	public final void onCursorChanged(final Cursor newCursor)
	{
		this.reloadMap(false, false, false, false);
	}

	@Override
	public final void showSearchResult(final SKSearchResult result)
	{
		// -400 identifies the search result annotation
		((SKMapSurfaceViewIMap) mapControl).deleteAnnotation(-400);
		SKCoordinate location = result.getLocation();
		((SKMapSurfaceViewIMap) mapControl).addAnnotation(
			ViewUtils.createSearchAnnotation(-400, location.getLatitude(), location.getLongitude(), getHostContext()));
		((SKMapSurfaceViewIMap) mapControl).centerOn(location);
	}

	protected final void showBalloonForPoint(final LocatedItem item)
	{
		// The point's own annotation is deleted, its small marker is kept in pinAnnotation for
		// clearOverlays to restore later, and a big marker with the same id is shown in its place.
		clearOverlays();
		((SKMapSurfaceViewIMap) mapControl).deleteAnnotation(item.poiId);
		int pinId = item.poiId;
		double pinLatitude = item.getLatitude();
		double pinLongitude = item.getLongitude();
		getHostContext();
		pinAnnotation = ViewUtils.createAnnotation(pinId, pinLatitude, pinLongitude, false,
			((SKMapSurfaceViewIMap) mapControl).getMarkerView(item.categoryId, item.subcategoryId, item.iconName));
		SKMapSurfaceViewIMap surfaceView = (SKMapSurfaceViewIMap) mapControl;
		int selectedId = item.poiId;
		double selectedLatitude = item.getLatitude();
		double selectedLongitude = item.getLongitude();
		getHostContext();
		surfaceView.addAnnotation(ViewUtils.createAnnotation(selectedId, selectedLatitude, selectedLongitude, false,
			((SKMapSurfaceViewIMap) mapControl).getBigMarkerView(item.categoryId, item.subcategoryId, item.iconName)));
	}

	@Override
	public void onNewVersionDetected(int i)
	{
		// Unused event
	}

	@Override
	public void onMapVersionSet(int i)
	{
		// Unused event
	}

	@Override
	public void onVersionFileDownloadTimeout()
	{
		// Unused event
	}

	@Override
	public void onNoNewVersionDetected()
	{
		// Unused event
	}

	public final void fitBoundingBox(SKBoundingBox box, int horizontalOffset, int verticalOffset)
	{
		((SKMapSurfaceViewIMap) mapControl).getMapSurfaceView().fitBoundingBox(box, horizontalOffset, verticalOffset);
	}

	protected void showNumberedBalloon(final LocatedItem item, final int number)
	{
		// Two labeled annotations share the point's id: the one with the number text in the number
		// typeface is kept as selectionAnnotation, and the one with the icon text in the icon
		// typeface is added to the map.
		clearOverlays();
		((SKMapSurfaceViewIMap) mapControl).deleteAnnotation(item.poiId);
		MapAnnotation numberAnnotation = ViewUtils.createLabeledAnnotation(item.poiId, item.getLatitude(), item.getLongitude(),
			item.subcategoryId, String.valueOf(number), getHostContext(), FontUtils.getNumberTypeface(getHostContext()));
		numberAnnotation.hasNumber = true;
		numberAnnotation.number = number;
		selectionAnnotation = numberAnnotation;
		MapAnnotation iconAnnotation = ViewUtils.createLabeledAnnotation(item.poiId, item.getLatitude(), item.getLongitude(),
			item.subcategoryId, item.iconName, getHostContext(), FontUtils.getIconTypeface(getHostContext()));
		iconAnnotation.hasNumber = true;
		iconAnnotation.number = number;
		((SKMapSurfaceViewIMap) mapControl).addAnnotation(iconAnnotation);
	}

	/**
	 * Called when the user taps the balloon bubble made by createBalloonView.
	 */
	protected abstract void loadContent();
}
