/*
 * Shows a trip on an offline map overlay and reacts to marker taps, cursor changes and location
 * updates. prepareArguments reads the map mode and the stored street route index from preferences.
 * setupMap places the overlay in the layout and wires its listener and zoom buttons. onMapAttached
 * loads the map file, centres on the trip's points and, in streets mode, draws the chosen route.
 * Handlers check mapControl for null and cast it to the overlay type that createMap builds,
 * reporting to a host activity or parent fragment that implements MapCallback.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;

import com.depaso.euskadiguide.R;
import com.velbevik.map.MapControl;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlay.BalloonOverlayItem;
import com.velbevik.osm.views.overlays.AbstractMarkerMapView;
import com.velbevik.osm.views.overlays.BigItineraryOverlay;
import com.velbevik.osm.views.overlays.MarkerCallback;
import com.velbevik.time.MapMode;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.ViewUtils;

public final class OsmMapViewFragment extends BaseMapFragment implements
    MarkerCallback {

  /**
   * Read in prepareArguments and cleared in onDestroy; only STREETS triggers route drawing.
   */
  private MapMode viewMode;
  /**
   * Index of the route to draw in streets mode; -1 means no route is drawn.
   */
  private int routeIndex;

  @Override
  public MapControl createMap(final View layout) {
    return new BigItineraryOverlay(getHostContext(), getMapData());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    this.viewMode = null;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.trip_activity_map_view;
  }

  @Override
  protected void initPreferences() {
  }

  @Override
  protected void bindViews(final View layout) {
  }

  @Override
  protected boolean prepareArguments() {
    final Context context = getHostContext();
    // Falls back to the exploration mode's code when no mode is stored.
    this.viewMode = MapMode.fromCode(AppPreferences.getMapMode(context,
        MapMode.EXPLORATION.code));

    this.routeIndex = AppPreferences.getStreetUserEntry(context);

    return true;
  }

  @Override
  protected void onMapAttached() {
    super.onMapAttached();
    if (this.mapControl != null) {
      // Any failure while loading, centring or drawing is logged without rethrowing, leaving the
      // map attached.
      try {
        ((BigItineraryOverlay) this.mapControl).loadMapFile();
        ((BigItineraryOverlay) this.mapControl).centerOnPoints(getMapData()
            .getPoints());
        switch (this.viewMode) {
          case STREETS:
            if (this.routeIndex != -1)
              ((BigItineraryOverlay) this.mapControl).showPaths(getMapData()
                  .getRoute(this.routeIndex, getHostContext()));
            break;
          default:
            break;
        }
      } catch (final Exception e) {
        AppUtils.logException(e, false);
      }
    }
  }

  @Override
  protected void setupMap() {
    if (this.mapControl != null) {
      final LinearLayout l = (LinearLayout) getView().findViewById(
          R.id.mapContentView);
      // The overlay is itself a View and is added to the mapContentView container.
      l.addView((View) this.mapControl);
      ((BigItineraryOverlay) this.mapControl).setListener(this);
      ((BigItineraryOverlay) this.mapControl).setZoomControls(getView()
          .findViewById(R.id.zoomPlusIB), getView().findViewById(
          R.id.zoomMinusIB));
    }
  }

  @Override
  protected void updateCamera() {
    // Restores saved map view state from settings, keyed by this class and the fragment's state
    // key.
    ViewUtils.restoreState((AbstractMarkerMapView) this.mapControl,
        this.getClass(), getStateKey(), this.settings);
  }

  @Override
  protected void notifyHost() {
    // The activity takes precedence; if neither it nor the parent fragment implements MapCallback,
    // nothing is notified.
    if (getActivity() instanceof MapCallback)
      ((MapCallback) getActivity()).onMapUpdated();
    else if (getParentFragment() instanceof MapCallback)
      ((MapCallback) getParentFragment()).onMapUpdated();
  }

  @Override
  public boolean isCancelled() {
    // Reports cancelled when there is no map or the overlay has no current location yet.
    return this.mapControl == null
        || ((BigItineraryOverlay) this.mapControl).getMyLocation() == null;
  }

  @Override
  protected MapTask createTask(final GeoBounds bounds,
      final boolean showAllPoints, final boolean forSelection,
      final boolean isMapUpdate, final boolean lastUpdate) {
    return new MapTask(this, bounds, showAllPoints, forSelection) {
      // Runs off the UI thread and expects the first parameter to be a Cursor, whose POIs are
      // loaded for the active trip's day to show. Any exception ends the work quietly, and the
      // result is null in every case.
      @Override
      protected Object doInBackground(final Object[] params) {
        try {
          ((BigItineraryOverlay) OsmMapViewFragment.this.mapControl).loadPoisFromCursor(
              (Cursor) params[0],
              OsmMapViewFragment.this.getMapData().loadActiveTrip(true, true, false).dayToShow,
              OsmMapViewFragment.this.getMapData(), true);
        } catch (final Exception e) {
        }
        return null;
      }
    };
  }

  @Override
  public void onProgressUpdate(final float zoomLevel) {
    // The value is rounded to the nearest whole number before use as the bearing, so 12.6 becomes
    // 13.0 and 12.4 becomes 12.0.
    if (this.mapControl != null)
      ((BigItineraryOverlay) this.mapControl)
          .setLocationBearing((float) Math.round(zoomLevel));
  }

  @Override
  public void showLocation(final Location loc, final String name,
      final int boxHeight, final int bearing, final String source,
      final boolean reuse, final int id, final boolean isSecondary) {
    if (this.mapControl != null)
      ((BigItineraryOverlay) this.mapControl).updateLocation(loc, name,
          boxHeight, bearing, source, reuse);
  }

  /**
   * Wraps the cursor in a one-element array, matching the task's expectation that its first
   * parameter is a Cursor.
   */
  @Override
  public void onCursorChanged(final Cursor cursor) {
    // refresh all pois if cursor changed
    if (this.mapControl != null)
      startMapTask(((BigItineraryOverlay) this.mapControl).getCurrentPoint(),
          false, false, new Object[] { cursor }, true, false);

  }

  @Override
  public void onLocationSelected(final OsmLocation loc) {
  }

  @Override
  public void onShowBalloon(final org.mapsforge.android.maps.c.f overlay,
      final OsmLocation locItem, final BalloonOverlayItem balloon) {
    // Moves the highlighted location to the tapped marker, then reports its POI id to the host,
    // trying the activity first, as notifyHost does.
    if (this.mapControl != null && locItem != null) {
      ((BigItineraryOverlay) this.mapControl).updateLocation(
          locItem.getLocation(), "" + locItem.xPos, locItem.subjectId,
          locItem.color, locItem.title, false);
      if (getActivity() instanceof MapCallback)
        ((MapCallback) getActivity()).onAnnotationSelected(locItem.poiId);
      else if (getParentFragment() instanceof MapCallback)
        ((MapCallback) getParentFragment()).onAnnotationSelected(locItem.poiId);
    }
  }

  @Override
  public void onClear() {
    if (this.mapControl != null)
      ((BigItineraryOverlay) this.mapControl).clearSelection();
  }

  @Override
  public void onProgress(final float progress) {
    // Uses the same rounding as onProgressUpdate, so a progress of 7.5 sets the bearing to 8.0.
    if (this.mapControl != null)
      ((BigItineraryOverlay) this.mapControl)
          .setLocationBearing((float) Math.round(progress));
  }
}
