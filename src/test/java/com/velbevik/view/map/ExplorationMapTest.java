/*
 * Robolectric tests of the offline map screens. Each test opens a map activity through
 * ActivityNavigator as the app does, then uses waitFor until the map view and its markers settle.
 * It then drives taps and checks the view, the started intents or the returned result.
 * installGuideOffline runs before each test: it clears static fields kept by earlier tests,
 * unpacks the guide databases and map file, and removes the active network. Expected marker sets
 * are read from the unpacked guide database through query, so the assertions compare the map with
 * the data rather than with fixed lists.
 */
package com.velbevik.view.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.Launch;
import com.velbevik.app.AppState;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlay.ItemListOverlay;
import com.velbevik.osm.views.overlay.MarkerOverlay;
import com.velbevik.osm.views.overlay.SingleItemOverlay;
import com.velbevik.osm.views.overlays.AbstractMarkerMapView;
import com.velbevik.osm.views.overlays.IconMarkerItem;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.types.LocationMode;
import com.velbevik.time.MapMode;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.velbevik.view.model.GuideCategory;
import com.velbevik.view.poi.GuideHtmlPoiNavigationMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.a.a.a_2;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * The map of places (offline map: the guide's map file is installed, so the map fragments pick the mapsforge map over
 * Google's; there is no network).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ExplorationMapTest {
    /**
     * Fixed point at which aTapHitsAMarkerOnlyWhereAndWhenItShows builds its single marker and
     * from which it computes the tap position.
     */
    private static final a_2 GUGGENHEIM = new a_2(43.268722, -2.934028);

    /**
     * Application of the current test, set by installGuideOffline; query finds the guide database
     * through it.
     */
    private Context app;

    @Before
    public void installGuideOffline() throws Exception {
        // the program's singletons keep the application (and its folders) of an earlier test
        for (Class<?> c : new Class<?>[]{PreferencesHelper.class, AppPreferences.class, StoragePaths.class, SessionUtils.class}) {
            for (String name : new String[]{"instance", "appContext", "guideKey"}) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    // A null target is accepted here only because the fields are static; the
                    // stored value becomes null.
                    f.set(null, null);
                } catch (NoSuchFieldException e) {
                    // not kept by this class
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        // Each install step is asserted, so a failed unpack stops the test at its cause rather
        // than later as an empty map.
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        assertTrue(OfflineDataManager.unpackDatabase("main", false, app, null));
        assertTrue(OfflineDataManager.unpackMap("euskadi", app, null));
        // A null active network info makes the device look offline to any code asking
        // ConnectivityManager.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * The Map tab: every place of the guide is a marker, the map shows the guide's area; the legend leaves one subject's
     * markers; a tapped marker shows its balloon, and the balloon opens the place's page.
     */
    @Test
    public void exploreThePlacesOnTheMap() throws Exception {
        AppState.getInstance().poiBrowserMode = null; // as at a start: no list has opened a place's page yet
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The bare activity only launches the map; the intent it starts is captured and replayed
        // to build MapViewActivity.
        ActivityNavigator.getInstance().openExplorationMap(home);
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        final AbstractMarkerMapView view = mapView(map);
        // Markers arrive in the background, so the test waits until the overlay holds at least one
        // before comparing.
        waitFor(() -> markerIds(view).size() > 0);

        // The guide's bounds from the DAO; the latitude and longitude read through view.t() must
        // fall inside them on both axes.
        GeoBounds guide = map.getGuideDao().getBounds(true, true);
        assertTrue(guide.south <= view.t().getLatitude() && view.t().getLatitude() <= guide.north);
        assertTrue(guide.west <= view.t().getLongitude() && view.t().getLongitude() <= guide.east);
        // With no subject, placeIds lists every active place whose subject is shown on the map, so
        // the markers must match exactly that set, no more and no fewer.
        assertEquals(placeIds(null), markerIds(view));

        // the legend: switch every subject off but the sights (10)
        Launch.tap(map, app.getString(R.string.Legend));
        // The legend opens as a fragment; idling lets its transaction commit before it is looked
        // up by its tag.
        idle();
        View legend = map.getSupportFragmentManager().findFragmentByTag("fragment_edit_name").getView();
        final ListView subjects = (ListView) legend.findViewById(R.id.listView);
        // The adapter fills after the view appears; more than one row is needed so there is
        // something besides subject 10 to switch off.
        waitFor(() -> subjects.getAdapter() != null && subjects.getAdapter().getCount() > 1);
        for (int i = 0; i < subjects.getAdapter().getCount(); i++) {
            long subject = subjects.getAdapter().getItemId(i);
            // A click changes a row's selection, so only rows still selected and other than 10 are
            // clicked; after the loop only subject 10 stays on.
            if (subject != 10 && ((GuideCategory) subjects.getAdapter().getItem(i)).selected) {
                subjects.performItemClick(null, i, subject);
            }
        }
        final Set<Integer> sights = placeIds(10);
        // The expected set is read once, then the wait holds until the markers equal exactly the
        // sights.
        waitFor(() -> sights.equals(markerIds(view)));
        // Checked after the wait so the equality above cannot pass with two empty sets.
        assertFalse(sights.isEmpty());

        // a tap on a marker (one apart from the others) shows its balloon; a tap on the balloon opens the place's page
        OsmLocation place = apart(view);
        Point p = view.B().a(place, null);
        tap(view, p);
        MarkerOverlay balloon = balloon(view);
        // The balloon's item, read by reflection, must be the tapped place.
        assertEquals(place.poiId, ((OsmLocation) balloon.getItem()).poiId);
        balloon.getDrawable(balloon.getItem());
        String name = ((OsmLocation) balloon.getItem()).title;
        // The title must equal the name stored for that id in zattraction.
        assertEquals(placeName(place.poiId), name);
        // The second tap at the same point hits the balloon now shown, which starts the place's
        // page.
        tap(view, p);
        Intent page = shadowOf(map).getNextStartedActivity();
        assertEquals(GuideHtmlPoiNavigationMapActivity.class.getName(), page.getComponent().getClassName());
        Activity poi = Robolectric.buildActivity(GuideHtmlPoiNavigationMapActivity.class, page).setup().get();
        // Built from the captured intent, the page must show the balloon's name in some text view.
        waitFor(() -> texts(poi.getWindow().getDecorView()).contains(name));
        // and goes on loading the place's address, opening hours and description
        waitFor(() -> ((TextView) poi.findViewById(R.id.contactInfo)).getText().length() > 0
                && ((TextView) poi.findViewById(R.id.openingHoursTV)).getText().length() > 0
                && ((TextView) poi.findViewById(R.id.descriptionTV)).getText().length() > 0);
    }

    /** "Locate on map" from a place's page: the map opens centred on the place. */
    @Test
    public void locateAPlaceFromItsPage() throws Exception {
        Activity page = Robolectric.buildActivity(GuideHtmlPoiNavigationMapActivity.class).setup().get();
        ActivityNavigator.getInstance().openMapAtPoi(page, false, 7, -1, MapMode.LOCATE_POI, false, -1,
                GuideHtmlPoiNavigationMapActivity.class, page.getIntent());
        LocatePOIOnMapActivity map = Robolectric.buildActivity(LocatePOIOnMapActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        final AbstractMarkerMapView view = mapView(map);
        // Latitude and then longitude are compared within 1e-4 degrees, about 11 metres.
        waitFor(() -> Math.abs(view.t().getLatitude() - 43.256389) < 1e-4);
        assertEquals(-2.923611, view.t().getLongitude(), 1e-4);
    }

    /** Picking a position (the starting point of a route): the caller receives the centre of the map. */
    @Test
    public void pickAPositionOnTheMap() throws Exception {
        // openLocateOnMap takes a support FragmentActivity, so the caller is built as one.
        Activity caller = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        ActivityNavigator.openLocateOnMap((android.support.v4.app.FragmentActivity) caller, 43.3, -2.0, 12, 5, 1,
                LocationMode.FOR_ROUTAGE_POI_DETAIL);
        Intent request = shadowOf(caller).getNextStartedActivity();
        LocateOnMapActivity picker = Robolectric.buildActivity(LocateOnMapActivity.class, request).setup().get();
        AbstractMarkerMapView view = mapView(picker);
        view.t().a(43.32, -1.98); // the user moves the map
        picker.findViewById(R.id.routeBtn).performClick();
        // The coordinates returned must be the ones moved to, 43.32 and -1.98 within 1e-6, not the
        // 43.3 and -2.0 the picker was opened with.
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(43.32, result.getDoubleExtra("start_lat", 0), 1e-6);
        assertEquals(-1.98, result.getDoubleExtra("start_lon", 0), 1e-6);
    }

    /** The map opens at the largest zoom at which the places fit the view, centred on their middle. */
    @Test
    public void theZoomFitsThePlaces() {
        // A 320 by 480 pixel view gives computeZoomForPoints the size to fit into.
        View screen = new View(app);
        screen.layout(0, 0, 320, 480);
        ArrayList<a_2> places = new ArrayList<a_2>();
        places.add(new a_2(43.32, -3.02));
        places.add(new a_2(42.85, -1.98));
        // Index 0 holds the zoom and indexes 1 and 2 the centre's latitude and longitude.
        double[] zoom = GeoUtils.computeZoomForPoints(places, screen);
        // The centre is the midpoint of the two places: (43.32 + 42.85) / 2 = 43.085 and (-3.02 +
        // -1.98) / 2 = -2.5.
        assertEquals(43.085, zoom[1], 1e-9);
        assertEquals(-2.5, zoom[2], 1e-9);
        byte z = (byte) zoom[0];
        // The horizontal spread between the two longitudes is measured at zoom z and at z + 1. It
        // must fit the 320 pixels at z and exceed them at z + 1, which makes z the largest zoom
        // that fits; only the width is checked.
        double width = org.mapsforge.a.b.c.g(-1.98, z) - org.mapsforge.a.b.c.g(-3.02, z);
        double widthNext = org.mapsforge.a.b.c.g(-1.98, (byte) (z + 1)) - org.mapsforge.a.b.c.g(-3.02, (byte) (z + 1));
        assertTrue(width <= 320 && widthNext > 320);
    }

    /**
     * A tap hits a marker within its drawable's bounds and ten pixels around them, and only from the zoom from which
     * the area shows its places (the bounding box's ZMAXZOOM).
     */
    @Test
    public void aTapHitsAMarkerOnlyWhereAndWhenItShows() throws Exception {
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class).setup().get();
        final AbstractMarkerMapView view = mapView(map);
        waitFor(() -> markerIds(view).size() > 0);
        GeoBounds area = map.getGuideDao().getBounds(true, true);
        // Rank 12 makes 12 the area's threshold zoom (the ZMAXZOOM of the method comment) before
        // view.a applies the area.
        area.rank = 12;
        view.a(area, false, false);
        view.t().a(GUGGENHEIM);
        // A place built by hand, poiId 1 and subject 10, so its exact position is known.
        OsmLocation place = new OsmLocation(GUGGENHEIM.getLatitude(), GUGGENHEIM.getLongitude());
        place.poiId = 1;
        place.subjectId = 10;
        IconMarkerItem marker = view.createMarker(place);
        ItemListOverlay markers = primaryOverlay(view);
        // The overlay's live list is emptied and holds only this marker, so any hit must be it.
        markers.getItems().clear();
        markers.getItems().add(marker);
        // The drawable's right bound is used as the horizontal distance from the marker's point to
        // its edge.
        int halfWidth = marker.getDrawable(place).getBounds().right;
        Point p = view.B().a(GUGGENHEIM, null);

        // At zoom 10, below the area's 12, a tap exactly on the point must miss.
        view.t().a((byte) 10);
        assertFalse(markers.a(event(p.x, p.y), view));
        view.t().a((byte) 12);
        // At 12 the hit region ends ten pixels past the edge: halfWidth + 10 hits and halfWidth +
        // 11 misses.
        assertTrue(markers.a(event(p.x + halfWidth + 10, p.y), view));
        assertFalse(markers.a(event(p.x + halfWidth + 11, p.y), view));
    }

    // ------------------------------------------------------------------ helpers

    private static AbstractMarkerMapView mapView(AbstractMapViewActivity<?> screen) throws Exception {
        final BaseMapFragment<?> fragment = screen.mapFragment;
        // The fragment creates its map control later; the wait needs it attached to a parent
        // before it is cast and used.
        waitFor(() -> fragment.mapControl != null && ((View) fragment.mapControl).getParent() != null);
        idle();
        return (AbstractMarkerMapView) fragment.mapControl;
    }

    /** The ids of the places the markers of the map view stand for. */
    private static Set<Integer> markerIds(AbstractMarkerMapView view) {
        Set<Integer> ids = new TreeSet<Integer>();
        for (Object item : items(view)) {
            // Each item is cast to MarkerOverlay and its item to OsmLocation. The TreeSet sorts
            // the ids and drops duplicates, so it compares equal to placeIds whatever the overlay
            // order.
            ids.add(((OsmLocation) ((MarkerOverlay) item).getItem()).poiId);
        }
        return ids;
    }

    /** The markers as they stand now (the map's background load may still be changing the live list). */
    private static List<Object> items(AbstractMarkerMapView view) {
        return new ArrayList<Object>(primaryOverlay(view).getItems());
    }

    private static ItemListOverlay primaryOverlay(AbstractMarkerMapView view) {
        for (Object overlay : view.z()) {
            // The marker overlay is the first ItemListOverlay whose c() returns 15; the tap test
            // calls this overlay directly.
            if (overlay instanceof ItemListOverlay && ((ItemListOverlay) overlay).c() == 15) {
                return (ItemListOverlay) overlay;
            }
        }
        throw new AssertionError("no marker overlay");
    }

    /** A place whose marker lies 60 pixels or more away from every other marker. */
    private static OsmLocation apart(AbstractMarkerMapView view) {
        // Markers are tried in overlay order and the first that qualifies is returned.
        for (Object item : items(view)) {
            Point p = view.B().a(((MarkerOverlay) item).getItem(), null);
            boolean apart = true;
            for (Object other : items(view)) {
                Point q = view.B().a(((MarkerOverlay) other).getItem(), null);
                // A marker stays apart only if, against every other marker, it differs by at least
                // 60 pixels on x or on y; the identity check skips comparing it with itself.
                apart &= other == item || Math.abs(p.x - q.x) >= 60 || Math.abs(p.y - q.y) >= 60;
            }
            if (apart) {
                return (OsmLocation) ((MarkerOverlay) item).getItem();
            }
        }
        throw new AssertionError("every marker lies near another");
    }

    private static MarkerOverlay balloon(AbstractMarkerMapView view) throws Exception {
        for (Object overlay : view.z()) {
            if (overlay instanceof SingleItemOverlay) {
                // The first SingleItemOverlay is used, and its private item field must hold the
                // balloon.
                java.lang.reflect.Field item = SingleItemOverlay.class.getDeclaredField("item");
                item.setAccessible(true);
                MarkerOverlay balloon = (MarkerOverlay) item.get(overlay);
                assertNotNull(balloon);
                return balloon;
            }
        }
        throw new AssertionError("no balloon overlay");
    }

    /** The places of the guide shown on the map (of one subject, or all). */
    private Set<Integer> placeIds(Integer subject) {
        Set<Integer> ids = new TreeSet<Integer>();
        // Active places whose subject is shown on the map; with a subject given, zidmtrip must
        // also match it, appended to the SQL as a number.
        for (String id : query("select zattraction.z_pk from zattraction join zsubject on zattraction.zsubject=zsubject.z_pk"
                + " where zattraction.zisactive=1 and zsubject.zshow_on_map=1"
                + (subject == null ? "" : " and zsubject.zidmtrip=" + subject))) {
            ids.add(Integer.valueOf(id));
        }
        return ids;
    }

    private String placeName(int id) {
        // get(0) throws when no row has this id, which fails the test.
        return query("select zname from zattraction where z_pk=" + id).get(0);
    }

    private ArrayList<String> query(String sql) {
        ArrayList<String> rows = new ArrayList<String>();
        // The euskadi database is opened read-only at each call and closed in finally, so no
        // handle outlives the call.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(StoragePaths.getInstance(app).getDatabaseDir() + "/"
                + StoragePaths.poiDbName("euskadi", app), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // Only the first column of each row is kept, as a string.
                rows.add(c.getString(0));
            }
        } finally {
            db.close();
        }
        return rows;
    }

    private static MotionEvent event(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_UP event, for calling the overlay's a method directly rather than
        // dispatching it through the view.
        return MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0);
    }

    private static void tap(View view, Point p) {
        long t = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point form one tap; idling afterwards lets
        // posted reactions run.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle();
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // Depth-first collection of every TextView's text, one per line, so a search can match any
        // text in the tree.
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (the map loads its markers in the background) until the condition holds steadily. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The wait fails after ten seconds. The condition must hold on three checks in a row, and
        // a false resets the count to zero, so a value seen once during loading is not enough.
        long end = System.currentTimeMillis() + 10000;
        for (int held = 0; held < 3; held = condition.call() ? held + 1 : 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            // The short sleep gives background work time between runs of the looper.
            Thread.sleep(20);
        }
    }
}
