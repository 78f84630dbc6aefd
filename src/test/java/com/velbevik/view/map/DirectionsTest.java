package com.velbevik.view.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.Launch;
import com.velbevik.location.LastLocationCache;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.types.TravelMode;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.GuideActivity;
import com.velbevik.view.RouteDialogFragment;
import com.velbevik.view.poi.AbstractGuideHtmlPoiActivity;
import com.velbevik.view.poi.GuideHtmlPoiNavigationMapActivity;
import com.velbevik.view.trip.TripActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Directions from the user's position to a place (the route dialog of a place's page, then the routing map), on the
 * sample guide's routing files of San Sebastián (src/main/routes) as the first-run install puts them in place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DirectionsTest {
    /**
     * Also the start of the maps hand-off URLs below: changing it changes those expected strings.
     */
    private static final double LAT = 43.3226, LON = -1.9882;

    private Context app;

    @Before
    public void installGuideAndRoutes() throws Exception {
        // the program's singletons keep the application (and its folders) of an earlier test
        for (Class<?> c : new Class<?>[]{PreferencesHelper.class, AppPreferences.class, StoragePaths.class, SessionUtils.class, LastLocationCache.class}) {
            for (String name : new String[]{"instance", "appContext", "guideKey"}) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    f.set(null, null);
                } catch (NoSuchFieldException e) {
                    // not kept by this class
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        assertTrue(OfflineDataManager.unpackDatabase("main", false, app, null));
        assertTrue(OfflineDataManager.unpackMap("euskadi", app, null));
        // the street and metro routing files, as the first-run install tasks install them
        assertTrue(OfflineDataManager.installRawStData("euskadi", app, null));
        assertTrue(OfflineDataManager.installRawMeData("euskadi", app, null));
        AppPreferences.getInstance(app).setBoolPref("distance_unit_key", true); // metres
        // Granted so that the program may read the simulated fix.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A fix is simulated at once, and again after each GPS tap.
        locate();
    }

    /** The screens the steps opened are closed, as the device would once they are left. */
    @After
    public void closeScreens() {
        // Each screen is paused, stopped and destroyed in lifecycle order. Clearing the static
        // list keeps these screens out of the next test.
        for (ActivityController<? extends Activity> screen : Launch.screens) {
            screen.pause().stop().destroy();
        }
        Launch.screens.clear();
    }

    /** The device's fix: near the Aquarium, at the port end of 31 de Agosto Kalea. */
    private void locate() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void directionsFromThePositionToAPlace() throws Exception {
        // walking to the San Telmo Museum: the turns name the streets (steps under 100 m show no length); the time is the walk's
        MapViewRoutingActivity map = routeTo(2102);
        assertEquals("[Head North-East on 31 de Agosto Kalea 233 m, Turn left at Zuloaga Plaza]", instructions(map).toString());
        assertEquals(" ~4 min", ((TextView) map.findViewById(R.id.estimatedTime)).getText().toString());
        // The first route is stored in the cache table T_RTRIP.
        assertEquals(1, count("T_RTRIP"));
        // the same route again comes from the route cache
        ViewPager banner = (ViewPager) map.findViewById(R.id.directionBannerGallery1);
        // The adapter before the tap, so that the wait can tell the new route's banner from the
        // old one.
        PagerAdapter first = banner.getAdapter();
        Launch.tap(map, app.getString(R.string.Walk));
        // A new adapter, with the same two instructions and still one row in the table: the route
        // was read from the cache, not computed and stored again.
        waitFor(() -> banner.getAdapter() != first && instructions(map).size() == 2);
        assertEquals(1, count("T_RTRIP"));

        // by metro to Zurriola Beach: walk to Centro-La Concha, ride to Gros, walk to the beach
        MapViewRoutingActivity metro = routeTo(2104);
        Launch.tap(metro, app.getString(R.string.Metro));
        // Five banner pages: walk, enter, ride, exit, then walk.
        waitFor(() -> instructions(metro).size() == 5);
        assertEquals("[Head South-East on Carlos Blasco de Imaz Plaza 355 m, Enter Metro at Station Centro-La Concha,"
                + " Take line E2 direction Gros, Stop and Exit Metro at Station Gros, Head North-East 132 m]", instructions(metro).toString());

        // walking again: the Guggenheim Museum in Bilbao lies outside the streets of the routing files
        Launch.tap(metro, app.getString(R.string.Walk));
        MapViewRoutingActivity far = routeTo(1);
        assertTrue(instructions(far).isEmpty());
        assertEquals(app.getString(R.string.We_cannot_calculate_the_routing_between_the_specified_locations), message());

        // the hand-off to the maps application (the answer to "show this location in the Maps application?")
        FragmentActivity page = dialog(1);
        RouteDialogFragment dialog = (RouteDialogFragment) page.getSupportFragmentManager().findFragmentByTag(RouteDialogFragment.class.toString());
        // The dialog's answer to the out-of-bounds message is given directly. It starts the maps
        // application, with the position as the start and the place as the destination.
        dialog.onItemUpdate(R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries, null);
        Intent maps = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?saddr=43.3226,-1.9882&daddr=43.268722,-2.934028", maps.getDataString());
    }

    /**
     * Back from a route returns to where it was asked: the place's page, for a route from the position or from a
     * position picked on the map (a street searched on the picker, then its "Route"); the trip, for a route from its previous place.
     */
    @Test
    public void backFromARouteReturnsToWhereItWasAsked() throws Exception {
        Activity page = placePage("San Telmo Museum");
        askDirections(page);
        Launch.tap(page, app.getString(R.string.Start_from_current_location));
        page = backFromTheRoute();
        assertPlacePage(page, 2102);

        askDirections(page);
        Launch.tap(page, app.getString(R.string.Start_from_custom_location));
        LocateOnMapActivity picker = (LocateOnMapActivity) Launch.follow(Launch.screens.peekLast(), 20000);
        // The picker's map control loads in the background, so the search is tapped only once it
        // exists.
        waitFor(() -> picker.mapFragment.mapControl != null);
        Launch.clock = true; // the street search waits for the typing to pause
        try {
            for (String step : new String[] {"#searchLL_ref", "Search streets by name=kontxa", "Kontxa Pasealekua", app.getString(R.string.Route)}) {
                Launch.tap(picker, step); // the user finds the street the route starts from
                Launch.follow(Launch.screens.peekLast(), 20000);
            }
        } finally {
            Launch.clock = false;
        }
        assertPlacePage(backFromTheRoute(), 2102);

        ActivityController<TripActivity> trip = Robolectric.buildActivity(TripActivity.class).setup();
        // Added to Launch.screens so that follow tracks the screens the trip starts.
        Launch.screens.add(trip);
        ActivityNavigator.showTravelDialog(2102, 2101, 10, trip.get(), false, true, TravelMode.TRIP, trip.get().getSupportFragmentManager());
        idle();
        Launch.tap(trip.get(), app.getString(R.string.Start_from_previous_place));
        assertEquals(TripActivity.class, backFromTheRoute().getClass());
    }

    /** A place outside the guide's map: the route from the position is offered to the maps application. */
    @Test
    public void aPlaceOutsideTheMapIsHandedToTheMapsApplication() throws Exception {
        Activity page = placePage("Church of Saint John the Baptist");
        askDirections(page);
        Launch.tap(page, app.getString(R.string.Start_from_current_location));
        idle();
        // Outside the map, the page asks before handing off, rather than routing.
        assertEquals(app.getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), message());
        Launch.tap(page, app.getString(R.string.OK));
        idle();
        Intent maps = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?saddr=43.3226,-1.9882&daddr=43.387778,-1.661389", maps.getDataString());
    }

    /** The page of a place of the sights, opened from their list on the home screen. */
    private Activity placePage(String name) throws Exception {
        Launch.screens.clear();
        ActivityController<GuideActivity> home = Robolectric.buildActivity(GuideActivity.class).setup();
        Launch.screens.add(home);
        Launch.follow(home, 20000); // the home menu loads in the background, then asks for the updates
        Launch.tap(home.get(), "Later");
        Launch.follow(home, 20000);
        Launch.tap(home.get(), "Sights");
        Activity list = Launch.follow(home, 20000);
        View row = Launch.find(list.getWindow().getDecorView(), name);
        // Climbs to the view with a click listener. The name must lie under one.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity page = Launch.follow(Launch.screens.peekLast(), 20000);
        assertTrue(page instanceof AbstractGuideHtmlPoiActivity);
        return page;
    }

    /** "Directions" on the page of a place, then the GPS sign of the route dialog: the position is known. */
    private void askDirections(Activity page) throws Exception {
        // The route button sits in the page's current fragment, so it is looked up in that
        // fragment's view.
        View route = ((android.support.v4.app.Fragment) ((AbstractGuideHtmlPoiActivity) page).currentFragment()).getView()
                .findViewById(R.id.routeBtn);
        Launch.clickable(route).performClick();
        idle();
        Launch.tap(page, "#gpsContainer");
        // The fix is simulated again after the GPS tap, so the request the tap starts gets a
        // position.
        locate();
        idle();
    }

    /** The routing map opened by the last step, once its directions show, then back: the screen it leads to. */
    private Activity backFromTheRoute() throws Exception {
        Activity map = Launch.follow(Launch.screens.peekLast(), 20000);
        assertEquals(MapViewRoutingActivity.class, map.getClass());
        // Back is pressed only once the directions show, after the route has finished.
        waitFor(() -> !instructions(map).isEmpty());
        map.onBackPressed();
        return Launch.follow(Launch.screens.peekLast(), 20000);
    }

    /** The screen is the page of the place. */
    private static void assertPlacePage(Activity screen, int poiId) throws Exception {
        assertTrue(screen.getClass().getName(), screen instanceof AbstractGuideHtmlPoiActivity);
        AbstractGuideHtmlPoiActivity page = (AbstractGuideHtmlPoiActivity) screen;
        // The page loads its place in the background, so the fragment and its place may both be
        // null at first.
        waitFor(() -> page.currentFragment() != null && page.currentFragment().getPoi() != null);
        assertEquals(poiId, page.currentFragment().getPoi().poiId);
    }

    /** The route dialog of the place, as the route button of its page shows it. */
    private FragmentActivity dialog(int poiId) throws Exception {
        FragmentActivity page = Robolectric.buildActivity(GuideHtmlPoiNavigationMapActivity.class).setup().get();
        // The dialog is tagged with its class's toString, and every lookup below uses the same
        // tag.
        ActivityNavigator.showTravelDialog(poiId, -1, 10, page, false, false, TravelMode.POI_DETAIL, page.getSupportFragmentManager());
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(RouteDialogFragment.class.toString()) != null);
        // the user asks for the position (the GPS sign of the dialog)
        RouteDialogFragment dialog = (RouteDialogFragment) page.getSupportFragmentManager().findFragmentByTag(RouteDialogFragment.class.toString());
        // The GPS sign is the child fragment tagged gps_container, and its view takes the tap.
        dialog.getChildFragmentManager().findFragmentByTag("gps_container").getView().performClick();
        locate();
        idle();
        return page;
    }

    /** "From my position" in the route dialog of the place: the routing map, once its directions show. */
    private MapViewRoutingActivity routeTo(int poiId) throws Exception {
        FragmentActivity page = dialog(poiId);
        View dialog = page.getSupportFragmentManager().findFragmentByTag(RouteDialogFragment.class.toString()).getView();
        dialog.findViewById(R.id.currentLocationBtn).performClick();
        idle();
        MapViewRoutingActivity map = Robolectric.buildActivity(MapViewRoutingActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        String noRoute = app.getString(R.string.We_cannot_calculate_the_routing_between_the_specified_locations);
        // Either outcome ends the wait: instructions shown, or the no-route message box.
        waitFor(() -> !instructions(map).isEmpty() || noRoute.equals(message()));
        return map;
    }

    /** The message of the last message box shown. */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no box shown yet, the result is "", which never equals the no-route message.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The instructions of the direction banner's pages, with their distances. */
    private static List<String> instructions(Activity map) {
        List<String> texts = new ArrayList<>();
        ViewPager banner = (ViewPager) map.findViewById(R.id.directionBannerGallery1);
        PagerAdapter adapter = banner == null ? null : banner.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each page is built from the adapter and destroyed again, so pages off screen are
            // read too and the banner is left as it was.
            View page = (View) adapter.instantiateItem(banner, i);
            TextView distance = (TextView) page.findViewById(R.id.distanceTV);
            texts.add(((TextView) page.findViewById(R.id.directionsInstructionsTV)).getText()
                    + (distance.getVisibility() == View.VISIBLE ? " " + distance.getText() : ""));
            adapter.destroyItem(banner, i, page);
        }
        return texts;
    }

    private int count(String table) {
        // Opened read-only on its own connection and closed after each count.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("rheuskadi").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return (int) android.database.DatabaseUtils.queryNumEntries(db, table);
        } finally {
            db.close();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (the route is computed in the background) until the condition holds steadily. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 10 s in all. The condition must hold on 3 checks in a row, and any false check resets
        // the count, so a passing moment during a change does not end the wait.
        long end = System.currentTimeMillis() + 10000;
        for (int held = 0; held < 3; held = condition.call() ? held + 1 : 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
