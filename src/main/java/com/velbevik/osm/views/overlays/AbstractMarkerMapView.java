/*
 * A base map view that builds a fixed stack of overlays and then fills and refocuses them as
 * callers show routes, points or cursor rows. The stack holds a GPS position, a user marker,
 * paths, two marker lists, a route balloon, zoom-range boxes, pins and a text label. Markers fetch
 * their icons through getMarkerDrawable and getMarkerDrawableAlt, which cache one drawable per
 * subject key, and they report taps to the shared listener. Calls to a(GeoBounds, ...) store
 * currentPoint, which reloading, size changes and centerOn need before they act. Markers load
 * either at once from the dao or in a background task that polls isCancelled, and after d() most
 * fields are nulled and the view must not be reused.
 */
package com.velbevik.osm.views.overlays;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlay.BalloonOverlayItem;
import com.velbevik.osm.views.overlay.BoldMarkerOverlay;
import com.velbevik.osm.views.overlay.ConditionalPolylineOverlay;
import com.velbevik.osm.views.overlay.ItemListOverlay;
import com.velbevik.osm.views.overlay.LocationOverlay;
import com.velbevik.osm.views.overlay.MarkerOverlay;
import com.velbevik.osm.views.overlay.MarkerOverlay2;
import com.velbevik.osm.views.overlay.PolylineOverlay2;
import com.velbevik.osm.views.overlay.SingleItemOverlay;
import com.velbevik.osm.views.overlay.TextOverlay;
import com.velbevik.osm.views.overlay.ZoomRangeOverlay;
import com.velbevik.osm.views.overlays2.OverlayViews;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugFlags;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.mapsforge.a.a.a_2;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.b_2;

public abstract class AbstractMarkerMapView extends MapView {

    /**
     * Receives balloon, select and clear events from the marker classes, which check it for null
     * before each call; d() clears it.
     */
    protected MarkerCallback listener;

    /**
     * The last bounds passed to a(GeoBounds, boolean, boolean). It stays null until then, and
     * while it is null onSizeChanged, executeLoad and centerOn do nothing.
     */
    protected GeoBounds currentPoint;

    protected final AttractionDao dao;

    private LocationOverlay locationOverlay;
    private MarkerOverlay2 userMarker;

    /**
     * Holds the boxes that refreshFavorites fills. It joins the overlay list only if zoomRangeMode
     * was on at construction, and being final it is cleared but never nulled by d().
     */
    final ZoomRangeOverlay favoriteOverlay = new ZoomRangeOverlay<>();

    protected ItemListOverlay pinOverlay = new ItemListOverlay<>(-1, 9);

    /**
     * These initializers run after super(context) but before the constructor body, so an
     * overriding create method runs before the subclass's own fields are set and must not read
     * them.
     */
    protected ItemListOverlay primaryOverlay = this.createPrimaryOverlay();
    protected ItemListOverlay secondaryOverlay = this.createSecondaryOverlay();

    protected IconMarkerItem startMarker;
    protected IconMarkerItem endMarker;
    private IconMarkerItem highlightMarker;
    SingleItemOverlay routeOverlay = new SingleItemOverlay<>();

    private TextMarkerOverlay textMarker;

    org.mapsforge.android.maps.c.b pathOverlay = new org.mapsforge.android.maps.c.b();

    /**
     * Icons keyed by subject id. A key is built once and reused, so later calls with the same key
     * ignore their style and text.
     */
    SparseArray<Drawable> drawableCache = new SparseArray<>();
    /**
     * Same scheme for getMarkerDrawableAlt, in a separate cache so the two builders never return
     * each other's drawable.
     */
    SparseArray<Drawable> altDrawableCache = new SparseArray<>();

    /**
     * Set by e(); setLocationBearing does nothing until then.
     */
    boolean ready = false;

    boolean routeActive = false;

    /**
     * Set first in d(); drawable lookups, n(), isCancelled and IconMarkerItem's balloon check read
     * it.
     */
    boolean destroyed = false;

    /**
     * Safe to read here because super(context) has already run, so getContext() is set; d() nulls
     * it.
     */
    AppPreferences settings = AppPreferences.getInstance(this.getContext());

    protected ItemListOverlay createSecondaryOverlay() {
        return new ItemListOverlay<>(-1, 12);
    }

    protected ItemListOverlay createPrimaryOverlay() {
        return new ItemListOverlay<>(-1, 15);
    }

    public AbstractMarkerMapView(Context context, AttractionDao dao) {
        super(context);

        this.setClickable(true);

        this.F();

        this.dao = dao;

        // Overlays go into the list in a fixed order, and the contains checks keep one from being
        // added twice if it is already present.
        List overlays = this.z();

        if (this.locationOverlay == null) {
            Context gpsMarker = this.getContext();
            Drawable d = this.getResources().getDrawable(R.drawable.position_gps);
            int width = d.getIntrinsicWidth();
            int height = d.getIntrinsicHeight();
            // Centres the icon on its anchor: a 24 by 24 drawable gets bounds -12,-12 to 12,12.
            // With odd sizes integer division drops a pixel, so 25 gives -12 to 12.
            d.setBounds(width / -2, height / -2, width / 2, height / 2);
            this.locationOverlay = new LocationOverlay(gpsMarker, this, d);
            this.locationOverlay.startFollowing();
        }

        overlays.add(this.locationOverlay);

        if (this.userMarker == null) {
            LayoutInflater gpsMarker1 = (LayoutInflater)this.getContext().getSystemService("layout_inflater");
            View v = gpsMarker1.inflate(R.layout.user_routing_marker_vector_layout, null);
            AppUtils.measureView(v);
            this.getContext();
            Bitmap bitmap = GeoUtils.viewToBitmap(this.getContext(), v);
            BitmapDrawable d1 = org.mapsforge.android.maps.c.c.a(bitmap);
            this.userMarker = new MarkerOverlay2(this, d1, 8);
        }

        overlays.add(this.userMarker);

        if (this.pathOverlay != null && !overlays.contains(this.pathOverlay)) {
            overlays.add(this.pathOverlay);
        }

        if (!overlays.contains(this.primaryOverlay)) {
            overlays.add(this.primaryOverlay);
        }

        if (!overlays.contains(this.secondaryOverlay)) {
            overlays.add(this.secondaryOverlay);
        }

        // Removing before adding leaves exactly one route entry, placed after the secondary
        // overlay.
        if (this.routeOverlay != null) {
            overlays.remove(this.routeOverlay);
            overlays.add(this.routeOverlay);
        }

        // The zoom-range overlay is added only if the preference is on now; turning it on later
        // does not add it.
        if (PreferencesHelper.getInstance(this.getContext().getApplicationContext()).zoomRangeMode) {
            overlays.add(this.favoriteOverlay);
        }

        overlays.add(this.pinOverlay);
        // showText(null) creates the text marker with no target, so the label overlay is the last
        // entry in the list.
        overlays.add(this.showText((String) null));
    }

    public static String subjectKey(int subjectId) {
        // Builds a preference key from the id: 12 gives conf_subject_12, lowercased with the
        // device locale.
        StringBuilder b = new StringBuilder();
        b.append("CONF_SUBJECT_").append(subjectId);
        return b.toString().toLowerCase(Locale.getDefault());
    }

    public final TextOverlay showText(String text) {
        // Created on first use, so later calls reuse the instance the constructor added to the
        // overlay list and only change its target.
        if (this.textMarker == null) {
            this.textMarker = new TextMarkerOverlay(this.getContext(), this);
        }

        this.textMarker.setTarget(text);
        return this.textMarker;
    }

    @Override
    public final void e() {
        this.ready = true;
    }

    public final void activateRoute() {
        this.routeActive = true;
    }

    public final void loadMapFile() {
        Context c = this.getContext();
        StoragePaths spv2 = StoragePaths.getInstance(c);
        // The session must exist before getCityFileName is read; StoragePaths then turns that name
        // into a full path.
        SessionUtils.ensureSession(c);
        String cityV3FileName = SessionUtils.getCityFileName();
        String cityFileName = spv2.getDataNameV3Path(cityV3FileName);
        File mapFile = new File(cityFileName);
        this.a(mapFile);
    }

    public final void setEndpoints(PointOfInterest2 st, PointOfInterest2 en) {
        // Each endpoint is optional, and a null leaves the stored marker for that end unchanged.
        if (st != null) {
            this.startMarker = this.createMarker(new OsmLocation(st));
            List markers = this.secondaryOverlay.getItems();
            // Remove then add moves an equal marker to the end of the secondary list instead of
            // duplicating it.
            markers.remove(this.startMarker);
            markers.add(this.startMarker);
        }

        if (en != null) {
            this.endMarker = this.createMarker(new OsmLocation(en));
            List markers1 = this.secondaryOverlay.getItems();
            markers1.remove(this.endMarker);
            markers1.add(this.endMarker);
        }

        this.y().k();
    }

    public IconMarkerItem createMarker(OsmLocation loc) {
        return new IconMarkerItem(this, loc);
    }

    public boolean showRoute(PointOfInterest2 item) {
        boolean r = false;
        // Returns false for a null or invalid item, or when any step throws. The exception is
        // logged and the steps already done are not undone.
        if (item != null && item.isValid()) {
            try {
                OsmLocation e = new OsmLocation(item);
                IconMarkerItem mk = new IconMarkerItem(this, e);
                List ex = this.primaryOverlay.getItems();
                // The primary list is cleared so only this marker remains, while focus goes to the
                // secondary overlay and the balloon item to the route overlay.
                ex.clear();
                ex.add(mk);
                this.secondaryOverlay.setFocusItem(mk);
                this.setRouteItemListener(this.createRouteItem(e));
                this.t().a((byte)(this.G() - 2));
                this.t().b(item);
                r = true;
            } catch (Exception error) {
                AppUtils.logException(error, false);
            }
        }

        return r;
    }

    public final void setRouteItemListener(BalloonOverlayItem listener) {
        // routeOverlay is null after d(), so the call then does nothing.
        if (this.routeOverlay != null) {
            this.routeOverlay.setItem(listener);
        }

    }

    protected BalloonOverlayItem<OsmLocation> createRouteItem(OsmLocation e) {
        return new AClosure(this, e);
    }

    public final void clearSelection() {
        this.resetOverlays(true);
    }

    public final void resetOverlays(boolean refresh) {
        // Each overlay is null-checked because d() nulls them. Clearing every focus, the route
        // item and the text target leaves nothing selected.
        if (this.pinOverlay != null) {
            this.pinOverlay.setFocusItem((MarkerOverlay)null);
        }

        if (this.secondaryOverlay != null) {
            this.secondaryOverlay.setFocusItem((MarkerOverlay)null);
        }

        if (this.primaryOverlay != null) {
            this.primaryOverlay.setFocusItem((MarkerOverlay)null);
        }

        if (this.routeOverlay != null) {
            this.routeOverlay.setItem((MarkerOverlay)null);
        }

        if (this.textMarker != null) {
            this.textMarker.a();
        }

        if (refresh) {
            this.y().k();
        }

    }

    public boolean showRouteImage(PointOfInterest2 item, Bitmap image) {
        boolean r = false;
        // Unlike showRoute, this replaces the secondary list and leaves the primary markers in
        // place.
        if (item != null && image != null) {
            try {
                OsmLocation e = new OsmLocation(item);
                AClosure2 mk = new AClosure2(this, e, image);
                List ex = this.secondaryOverlay.getItems();
                ex.clear();
                ex.add(mk);
                this.secondaryOverlay.setFocusItem(mk);
                this.setRouteItemListener(this.createRouteImageItem(e, image));
                this.t().b(item);
                r = true;
            } catch (Exception error) {
                AppUtils.logException(error, false);
            }
        }

        return r;
    }

    protected final BalloonOverlayItem<OsmLocation> createRouteImageItem(OsmLocation e, Bitmap image) {
        return new AClosure3(this, e, image);
    }

    public final void setHighlight(PointOfInterest2 item) {
        // Skipped on BigItineraryOverlay instances; otherwise the highlight marker is moved to the
        // end of the secondary list.
        if (item != null && !(this instanceof BigItineraryOverlay)) {
            this.highlightMarker = this.createMarker(new OsmLocation(item));
            List markers = this.secondaryOverlay.getItems();
            markers.remove(this.highlightMarker);
            markers.add(this.highlightMarker);
            this.y().k();
        }

    }

    public final void setLocationBearing(float bearing) {
        // Applies only after e() has set ready, and only when the current location passes
        // containsLocation; otherwise the orientation is left unchanged.
        if (this.ready && this.locationOverlay != null) {
            Location location = this.locationOverlay.getLocation();
            if (this.t().a().containsLocation(location)) {
                this.locationOverlay.setOrientation(bearing);
                this.y().k();
            }
        }

    }

    public final Drawable getMarkerDrawable(int key, int style, String text) {
        Drawable d = null;
        // Returns null for keys of zero or less and after d(). Otherwise the first drawable built
        // for a key is cached: key 5 built with style 2 and text A is returned again for key 5
        // with style 3 and text B.
        if (key > 0 && !this.destroyed) {
            d = (Drawable)this.drawableCache.get(key);
            if (d == null) {
                // Keys 900000 and 900002 take the subject level from the dao and the app typeface
                // in place of style, and 900002 always shows an exclamation mark.
                if (key != 900000 && key != 900002) {
                    d = OverlayViews.createBigMarkerDrawable(style, text, this.getContext());
                } else {
                    d = OverlayViews.createBigMarkerDrawableWithTypeface(this.dao.getSubjectInfo(key).level, key == 900002 ? "!" : text, this.getContext(), FontUtils.getTypeface(this.getContext()));
                }

                this.drawableCache.put(key, d);
            }
        }

        return (Drawable)d;
    }

    public final Drawable getMarkerDrawableAlt(int key, int style, String text) {
        Drawable d = null;
        // Same rules as getMarkerDrawable, but built with createMarkerDrawable and stored in its
        // own cache.
        if (key > 0 && !this.destroyed) {
            d = (Drawable)this.altDrawableCache.get(key);
            if (d == null) {
                if (key != 900000 && key != 900002) {
                    d = OverlayViews.createMarkerDrawable(style, text, this.getContext(), null);
                } else {
                    d = OverlayViews.createMarkerDrawable(this.dao.getSubjectInfo(key).level, key == 900002 ? "!" : text, this.getContext(), FontUtils.getTypeface(this.getContext()));
                }

                this.altDrawableCache.put(key, d);
            }
        }

        return (Drawable)d;
    }

    /** Zooms the map in and out with the given buttons. */
    public final void setZoomControls(View zoomIn, View zoomOut) {
        // Either button may be null and is then left without a listener.
        if (zoomIn != null) {
            zoomIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    b_2 position = AbstractMarkerMapView.this.t();
                    position.a((byte)(position.b() + 1));
                }
            });
        }

        if (zoomOut != null) {
            zoomOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    b_2 position = AbstractMarkerMapView.this.t();
                    position.a((byte)(position.b() - 1));
                }
            });
        }

    }

    /** Shows or hides the markers of the primary overlay. */
    public final void setMarkersVisible(boolean visible, boolean refresh) {
        // Hiding removes the primary overlay from the list. Showing it again appends it at the
        // end, after the pin and text overlays, not at its original position.
        List overlays = this.z();
        if (this.primaryOverlay != null) {
            if (!visible) {
                overlays.remove(this.primaryOverlay);
            } else if (!overlays.contains(this.primaryOverlay)) {
                overlays.add(this.primaryOverlay);
            }
        }

        if (refresh) {
            this.y().k();
        }

    }

    public final void setListener(MarkerCallback listener) {
        this.listener = listener;
    }

    public final GeoBounds getCurrentPoint() {
        return this.currentPoint;
    }

    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Once bounds exist, each size change refills favourites and reloads markers without
        // refresh.
        if (this.currentPoint != null) {
            this.showFavorites(false);
        }

    }

    @Override
    public void a(GeoBounds gp, boolean updateZoom, boolean refresh) {
        // Stored even when null; a null gp changes nothing else.
        this.currentPoint = gp;
        if (gp != null) {
            a_2 center = gp.getCenter();
            this.b((float)center.getLatitude());
            this.c((float)center.getLongitude());
            // Bounds and zoom apply when the box is visible or zoomRangeMode is off. Margins are
            // read as index 0 west, 1 north, 2 east, 3 south, so margins of 0.01 turn north 43.30
            // and south 43.20 into 43.31 and 43.19.
            if (gp.visible || !PreferencesHelper.getInstance(this.getContext().getApplicationContext()).zoomRangeMode) {
                this.a(gp.north + DebugFlags.boundsMargins[1], gp.south - DebugFlags.boundsMargins[3],
                        gp.east + DebugFlags.boundsMargins[2], gp.west - DebugFlags.boundsMargins[0]);
                org.mapsforge.android.maps.d controller = this.C();
                // Without zoomRangeMode the value comes from sortKey cast to byte; with it, the
                // fixed value 6 is passed.
                if (!PreferencesHelper.getInstance(this.getContext().getApplicationContext()).zoomRangeMode) {
                    controller.a((byte)gp.sortKey);
                } else {
                    controller.a((byte)6);
                }
            }

            if (PreferencesHelper.getInstance(this.getContext().getApplicationContext()).zoomRangeMode) {
                // A visible box sets the favourite range from its own sortKey and rank; otherwise
                // the dao's overall box does. Either way the primary minimum becomes rank minus
                // one, so rank 14 gives 13.
                if (gp.visible) {
                    this.primaryOverlay.setMinZoom(gp.rank - 1);
                    this.favoriteOverlay.setZoomRange(gp.sortKey, gp.rank);
                } else {
                    GeoBounds ax = this.dao.getBoundingBox(false, false);
                    this.primaryOverlay.setMinZoom(gp.rank - 1);
                    this.favoriteOverlay.setZoomRange(ax.sortKey, ax.rank);
                }
            }

            if (updateZoom && PreferencesHelper.getInstance(this.getContext().getApplicationContext()).zoomRangeMode) {
                // Element 0 of the result is truncated to int, then byte, and the position is
                // reset to the box centre.
                double[] ax1 = GeoUtils.computeZoomForBounds(this,
                        gp.south, gp.north, gp.west, gp.east);
                b_2 position = this.t();
                position.a((byte)((int)ax1[0]));
                position.a(center.getLatitude(), center.getLongitude());
            }

            // n() does nothing once the view is destroyed.
            if (refresh) {
                this.n();
            }
        }

    }

    @Override
    public final void a(Location loc) {
        // Ignored before the location overlay exists and after d() nulls it.
        if (this.locationOverlay != null) {
            this.locationOverlay.setLocation(loc);
        }

    }

    @Override
    public void d() {
        StringBuilder ver = new StringBuilder();
        ver.append("onDestroy.onMapDestroy.super.onMapDestroy==> ").append(this.getClass().toString());
        new Tracker2();
        // destroyed is set before super.d() so drawable lookups, n() and the load task's
        // isCancelled stop while teardown runs.
        this.destroyed = true;
        super.d();
        // Caches, overlays, markers and the listener are released here. Methods that use them
        // without a null check, such as reload or showRouteLine, must not be called afterwards.
        this.settings = null;
        if (this.altDrawableCache != null) {
            this.altDrawableCache.clear();
        }

        this.altDrawableCache = null;
        if (this.drawableCache != null) {
            this.drawableCache.clear();
        }

        this.drawableCache = null;
        if (this.pathOverlay != null) {
            this.pathOverlay.d();
        }

        this.pathOverlay = null;
        if (this.primaryOverlay != null) {
            this.primaryOverlay.clearItems();
        }

        this.primaryOverlay = null;
        if (this.secondaryOverlay != null) {
            this.secondaryOverlay.clearItems();
        }

        this.secondaryOverlay = null;
        if (this.favoriteOverlay != null) {
            this.favoriteOverlay.clearItems();
        }

        if (this.pinOverlay != null) {
            this.pinOverlay.clearItems();
        }

        this.listener = null;
        if (this.routeOverlay != null) {
            this.routeOverlay.clearItem();
        }

        this.routeOverlay = null;
        this.locationOverlay = null;
        this.userMarker = null;
        this.startMarker = null;
        this.endMarker = null;
        this.highlightMarker = null;
        this.currentPoint = null;
        this.pinOverlay = null;
        this.textMarker = null;
    }

    @Override
    public final void n() {
        // Blocked after d(), so late refresh requests from a(GeoBounds, ...) or centerOnPoints are
        // ignored.
        if (!this.destroyed) {
            super.n();
        }

    }

    @Override
    public final boolean a(MotionEvent event) {
        boolean handled;
        // Overlays are asked in the order pin, text, route. The first whose a(event, this) returns
        // true takes the event, and its a(this) result is returned.
        if (this.pinOverlay != null && this.pinOverlay.a(event, this)) {
            this.a(this.pinOverlay);
            handled = this.pinOverlay.a(this);
        } else if (this.textMarker != null && this.textMarker.a(event, this)) {
            this.a(this.textMarker);
            handled = this.textMarker.a(this);
        } else if (this.routeOverlay != null && this.routeOverlay.a(event, this)) {
            this.a(this.routeOverlay);
            handled = this.routeOverlay.a(this);
        } else {
            // When the map itself does not handle the event, the selection is cleared and the view
            // refreshed.
            handled = super.a(event);
            if (!handled) {
                this.resetOverlays(true);
            }
        }

        return handled;
    }

    @Override
    public final void o() {
        this.showFavorites(true);
    }

    private void showFavorites(boolean refresh) {
        this.refreshFavorites();
        // SHOW_FAVORITE, false by default, chooses between the immediate favourite load and the
        // background load.
        this.reload(this.settings.getBoolPref("SHOW_FAVORITE", false), refresh);
    }

    public void refreshFavorites() {
        // Fills the zoom-range boxes only in zoomRangeMode and only while the list is empty, so
        // the dao is asked once until the list is cleared.
        if (PreferencesHelper.getInstance(this.getContext().getApplicationContext()).zoomRangeMode) {
            List bbvs = this.favoriteOverlay.getItems();
            if (bbvs.isEmpty()) {
                this.dao.addBoundingBoxes(bbvs, this);
            }
        }

    }

    public void reload(boolean isCategoryMode, boolean refresh) {
        // Category mode refills the primary list at once from the dao's favourites; otherwise
        // executeLoad starts a background task.
        if (isCategoryMode) {
            List marker = this.primaryOverlay.getItems();
            marker.clear();
            this.dao.loadFavoriteAttractions(marker, this);
            this.y().k();
        } else {
            this.executeLoad();
        }

    }

    /**
     * The latest background load: executeLoad replaces it, and isCancelled reads its cancel flag.
     */
    AsyncTask<Object, Void, Boolean> loadTask;

    /** Whether loading markers for the view should stop: the view is destroyed or its load was cancelled. */
    public final boolean isCancelled() {
        return this.destroyed || (this.loadTask != null && this.loadTask.isCancelled());
    }

    protected synchronized void executeLoad() {
        // Needs bounds first. Any earlier task is cancelled with interruption before the new one
        // starts, and the method is synchronized, so only one task started here is current at a
        // time.
        if (this.currentPoint != null) {
            if (this.loadTask != null) {
                this.loadTask.cancel(true);
                this.loadTask = null;
            }

            this.loadTask = new AClosure4(this);
            this.loadTask.execute(new Void[0]);
        }
    }

    public final BoldMarkerOverlay createLabelItem(OsmLocation loc) {
        return new AClosure5(this, loc);
    }

    public final void centerOn(OsmLocation e) {
        // Needs a location, the dao and stored bounds. The map is given the location and the
        // stored rank, the dao's main city is set from the location's selected and size fields,
        // then fixed map mode, zoom and coordinate values are written to preferences.
        if (e != null && this.dao != null && this.currentPoint != null) {
            this.t().b(new a_2(e.getLatitude(), e.getLongitude()));
            this.t().a((byte)this.currentPoint.rank);
            this.dao.setCityMain(!e.selected, e.size);
            AppPreferences.setMapMode(2, -1, this.dao.context);
            AppPreferences.resetZoom(this.dao.context);
            AppPreferences.setLatitude(-1.0D, 2, this.dao.context);
            AppPreferences.setLongitude(-1.0D, 2, this.dao.context);
        }

    }

    public final double[] showRouteLine(ArrayList<a_2> points, boolean center) {
        // Primary markers get minimum 17 while a route line shows; resetRoute sets it back to -1.
        this.primaryOverlay.setMinZoom(17);
        List<org.mapsforge.android.maps.c.f> paths = this.pathOverlay.e();
        paths.clear();
        paths.add(new ConditionalPolylineOverlay(points, false));
        double[] zoom = null;
        // Returns null unless center is true, points is non-empty and the computation succeeds.
        // The result is only returned, not applied, unlike in showPathsAndCenter.
        if (center && points != null) {
            try {
                if (points.size() > 0) {
                    zoom = GeoUtils.computeZoomForPoints(points, this);
                }
            } catch (Exception error) {
                AppUtils.logException(error, false);
            }
        }

        return zoom;
    }

    public final void resetRoute() {
        // Undoes showRouteLine: clears routeActive, lifts the primary minimum and empties the user
        // marker and path overlays.
        this.routeActive = false;
        if (this.primaryOverlay != null) {
            this.primaryOverlay.setMinZoom(-1);
        }

        if (this.userMarker != null) {
            this.userMarker.a();
        }

        if (this.pathOverlay != null) {
            this.pathOverlay.d();
        }

        this.y().k();
    }

    public final Location getMyLocation() {
        // Null before the overlay exists and after d().
        return this.locationOverlay != null ? this.locationOverlay.getLocation() : null;
    }

    public void showPaths(ArrayList<ArrayList<a_2>> items) {
        this.showPathsAndCenter(items, false);
    }

    public final void showPathsAndCenter(ArrayList<ArrayList<a_2>> items, boolean center) {
        List paths = this.pathOverlay.e();
        paths.clear();
        PolylineOverlay2 path = new PolylineOverlay2(items);
        paths.add(path);
        if (center) {
            // Elements 1 and 2 become the new centre, and element 0 is truncated to a byte, so
            // 14.7 gives 14.
            double[] ax = GeoUtils.computeZoomForPaths(items, this);
            b_2 mp = this.t();
            mp.a((byte)((int)ax[0]));
            mp.a(new a_2(ax[1], ax[2]));
        }

    }

    /**
     * Builds the pin for each valid cursor row; loadPoisFromCursor adds whatever it returns to the
     * pin list.
     */
    protected abstract org.mapsforge.android.maps.c.f createItem(OsmLocation item);

    public final void updateLocation(Location loc) {
        if (this.userMarker != null) {
            // Moves the user marker, not the GPS overlay that a(Location) feeds.
            this.userMarker.centerOn(loc);
        }

    }

    public final void loadPoisFromCursor(Cursor dv, int first, AttractionDao ldao, boolean recenter) {
        // Does nothing after d(). Otherwise it clears selection, pins and paths before rebuilding
        // pins and path from the cursor.
        if (this.pinOverlay != null) {
            this.resetOverlays(true);
            List markers = this.pinOverlay.getItems();
            markers.clear();
            List paths = this.pathOverlay.e();
            paths.clear();
            ArrayList points = new ArrayList();
            if (dv != null) {
                // Rewinding to -1 makes the loop start at the first row, wherever the cursor was
                // left.
                dv.moveToPosition(-1);
            }

            while(dv != null && dv.moveToNext()) {
                int e = dv.getInt(dv.getColumnIndex("_id"));
                float poi = dv.getFloat(dv.getColumnIndex("ZA_ZRATING"));
                String script = dv.getString(dv.getColumnIndex("ZA_ZNAME"));
                // ZA_ZPICTURE is optional: getColumnIndex gives -1 when it is absent and mapLink
                // stays null. The other columns are read without that check.
                int markersize = dv.getColumnIndex("ZA_ZPICTURE");
                String mapLink = null;
                if (markersize >= 0) {
                    mapLink = dv.getString(markersize);
                }

                PointOfInterest2 poi1 = new PointOfInterest2(e);
                poi1.setLatitude(dv.getDouble(dv.getColumnIndex("ZA_ZLATITUDE")));
                poi1.setLongitude(dv.getDouble(dv.getColumnIndex("ZA_ZLONGITUDE")));
                // Rows whose coordinates fail isValid get no marker and no path point.
                if (poi1.isValid()) {
                    poi1.poiCode = dv.getInt(dv.getColumnIndex("ZA_ZIDMTRIP"));
                    poi1.name = script;
                    poi1.scale = poi;
                    poi1.mapLink = mapLink;
                    poi1.iconName = dv.getString(dv.getColumnIndex("ZCATEGORY_ZNAME"));
                    poi1.orderInPeriod = dv.getInt(dv.getColumnIndex("ZVISIT_ZORDERINPERIOD"));
                    // One-based row number, so row 0 gives 1; skipped rows leave gaps.
                    poi1.lastIndex = dv.getPosition() + 1;
                    poi1.subjectId = ldao.resolveSubjectId(dv, dv.getInt(dv.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP")));
                    poi1.sortIndex = dv.getInt(dv.getColumnIndex("ZVISIT_ZPERIODTYPE"));
                    poi1.subjectIconId = AppUtils.parseColor(dv.getString(dv.getColumnIndex("ZA_MAINCOLOR")));
                    poi1.subjectLabel = dv.getString(dv.getColumnIndex("ZSYMBOL"));
                    poi1.remark = dv.getString(dv.getColumnIndex("ZA_HAS_YELP"));
                    poi1.firstIndex = first;
                    poi1.extraInfo = dv.getString(dv.getColumnIndex("ZCITYAREA_ZNAME"));
                    OsmLocation data = new OsmLocation(poi1);
                    // Points keep cursor order for the path built after the loop.
                    points.add(new a_2(dv.getDouble(dv.getColumnIndex("ZA_ZLATITUDE")),
                                        dv.getDouble(dv.getColumnIndex("ZA_ZLONGITUDE"))));
                    markers.add(this.createItem(data));
                }
            }

            // The path is added even when no row was valid, with an empty point list.
            Object overity1 = new ConditionalPolylineOverlay(points, true);
            paths.add((org.mapsforge.android.maps.c.f)overity1);
            if (recenter) {
                this.centerOnPoints(points);
            }

        }
    }

    public final void centerOnPoints(ArrayList<a_2> items) {
        try {
            // An empty list only calls n(); errors from the computation are logged, not thrown.
            if (items.size() > 0) {
                double[] e = GeoUtils.computeZoomForPoints(items, this);
                byte zoom = (byte)((int)e[0]);
                this.t().a(zoom);
                this.t().a(new a_2(e[1], e[2]));
            } else {
                this.n();
            }
        } catch (Exception error) {
            AppUtils.logException(error, false);
        }

    }

    protected BalloonOverlayItem<OsmLocation> createPoiItem(OsmLocation e) {
        return new AClosure6(this, e);
    }
}
