/*
 * Tests the nearby list, the near-a-place list and the augmented reality screen against the
 * unpacked euskadi guide. installSampleGuide runs before each test: it clears the static location
 * cache by reflection, resets the application through TripPlanTest, sets the distance unit and
 * grants location and camera. tapOnHome enables GPS on the shadow LocationManager, feeds a fix
 * around a tap on a home button and returns the home screen. next builds whatever screen was
 * started, and settledTexts polls the view tree through collect until the wanted texts stop
 * changing. send pushes sensor readings to the listeners registered with the shadow SensorManager.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.Launch;
import com.velbevik.ar.WorldData;
import com.velbevik.ar.views.Marker;
import com.velbevik.location.LastLocationCache;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.poi.AbstractGuideHtmlPoiActivity;
import com.velbevik.view.poi.GuideHtmlPoiNearByActivity;
import com.velbevik.view.trip.TripPlanTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Around me, near a place and augmented reality, from the home buttons, with the fix and the heading given
 * through the framework's LocationManager and SensorManager.
 */
@RunWith(RobolectricTestRunner.class)
public class AroundMeTest {

    /**
     * The application of the current test, set in installSampleGuide.
     */
    private Application app;

    @Before
    public void installSampleGuide() throws Exception {
        // the app's one location cache outlives the test's application: start each test without it
        java.lang.reflect.Field cache = LastLocationCache.class.getDeclaredField("instance");
        // The field is private, so it is made accessible before being set to null.
        cache.setAccessible(true);
        cache.set(null, null);
        TripPlanTest.forgetEarlierApplication();
        app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        // With distance_unit_key set to true, the distances asserted below read in metres.
        AppPreferences.getInstance(app).setBoolPref("distance_unit_key", true);
        // Location and camera are granted up front; the test of the refused permission denies
        // location again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // An accuracy of 5 m and the current time make this a precise, recent GPS fix.
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Taps the home button with the device at the fix; returns the home screen. */
    private GuideActivity tapOnHome(int buttonId, Location fix) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Sent before the home screen is built, so the fix is already the provider's last known
        // location when the screen starts.
        shadowOf(manager).simulateLocation(fix);
        GuideActivity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
        home.findViewById(buttonId).performClick();
        // Sent again after the tap, so any listeners registered by the button also receive it.
        shadowOf(manager).simulateLocation(fix);
        // Runs what the tap and the fix posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Opens the screen the given one started. */
    private static Activity next(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails with a message when the given screen started nothing.
        assertTrue("no screen opened", next != null);
        // The activity class is loaded by the name in the intent's component, so any screen can be
        // opened this way.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /** Runs the main looper and the background loads until the texts of the views of the id stop changing. */
    private static List<String> settledTexts(Activity screen, int id) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        List<String> last = null;
        // Runs up to 60 rounds of 50 ms, about 3 seconds. The loop ends when two rounds in a row
        // collect the same texts and those texts are non-empty. After round 30 it also ends when
        // both rounds are empty, so a screen with no places settles in about 1.6 seconds.
        for (int i = 0; i < 60 && !(texts.equals(last) && (!texts.isEmpty() || i > 30)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            last = texts;
            texts = new ArrayList<>();
            collect(screen.getWindow().getDecorView(), id, texts);
        }
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        // An id of 0 collects every TextView. The walk is depth-first, so the texts come in layout
        // order.
        if ((id == 0 || view.getId() == id) && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    @Test
    public void nearbyListsThePlacesAroundTheFixNearestFirstPerSubject() throws Exception {
        Activity screen = next(tapOnHome(R.id.nearByBtn, fix(43.2640, -2.9290)));
        assertTrue(screen instanceof GuideAroundMeActivity);
        // the Sights page, then the Food page beside it; no Beaches, and not the Vizcaya Bridge 10 km away
        assertEquals("[Zubizuri Bridge, Guggenheim Museum Bilbao, Arriaga Theatre, La Ribera Market]",
                settledTexts(screen, R.id.poiTitleTV).toString());
        // One distance per title, in metres, in the same order as the titles and rising from 592
        // to 952.
        assertEquals("[592 m, 664 m, 746 m, 952 m]", settledTexts(screen, R.id.poiDistanceTV).toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNearbyRowOpensItsOwnPlaceAmongItsSubjectsPlaces() throws Exception {
        // A fix in the second sample area, where the Beaches & nature page has places.
        Activity screen = next(tapOnHome(R.id.nearByBtn, fix(43.3230, -1.9800)));
        // Waits for the list to settle before tapping.
        settledTexts(screen, R.id.poiTitleTV);
        // the Beaches & nature page (its glyph), then its place
        Launch.tap(screen, "b");
        Launch.tap(screen, "Zurriola Beach");
        AbstractGuideHtmlPoiActivity page = (AbstractGuideHtmlPoiActivity) next(screen);
        // Waits up to 3 seconds for the place page's pager and its adapter.
        for (int i = 0; i < 60 && (page.findViewById(R.id.pager) == null
                || ((ViewPager) page.findViewById(R.id.pager)).getAdapter() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The page opens on the tapped place, not on the first of its subject's places.
        assertEquals("Zurriola Beach", page.currentFragment().getPoi().name);
    }

    @Test
    public void farFromEveryPlaceNearbyTellsThereAreNone() throws Exception {
        // A fix far from every sample place, so the settle loop returns an empty list after its 30
        // rounds.
        Activity screen = next(tapOnHome(R.id.nearByBtn, fix(43.10, -2.30)));
        settledTexts(screen, R.id.poiTitleTV);
        List<String> toast = new ArrayList<>();
        // The toast's texts are collected from its view with id 0, which gathers every text in it.
        collect(ShadowToast.getLatestToast().getView(), 0, toast);
        assertTrue(toast.toString(), toast.contains(app.getString(R.string.There_are_no_places_around_your_current_location__)));
    }

    @Test
    public void nearAPlaceListsItsNeighboursButNotItself() throws Exception {
        GuideActivity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Opens the near-a-place screen for a given place directly; no fix is simulated in this
        // test.
        ActivityNavigator.openNearByPlace(false, 1, 10, home, GuideHtmlPoiNearByActivity.class);
        Activity screen = next(home);
        assertEquals("[Zubizuri Bridge]", settledTexts(screen, R.id.poiTitleTV).toString());
    }

    @Test
    public void refusedLocationPermissionAsksToTurnItOnInTheSettings() throws Exception {
        // Takes back the location permission granted in installSampleGuide.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GuideActivity home = tapOnHome(R.id.nearByBtn, fix(43.2640, -2.9290));
        // Delivers the refusal the way the system would answer the permission request.
        home.onRequestPermissionsResult(52, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, texts);
        // The dialog's text is expected to be the string with the app's name filled in.
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__,
                app.getString(R.string.app_icone_name))));
    }

    @Test
    public void augmentedRealityPlacesTheMarkersWithinTheRadiusLeftOrRightByBearing() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are registered so that getDefaultSensor finds them when send builds its
        // events.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        AugmentedRealityActivity screen = (AugmentedRealityActivity) next(tapOnHome(R.id.augmentedRealityBtn, fix(43.2620, -2.9300)));
        // lying flat, its top towards the magnetic north
        send(sensors, Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        send(sensors, Sensor.TYPE_MAGNETIC_FIELD, 0f, 20f, -40f);
        // Advances the main looper by one second of simulated time, running the updates that the
        // sensor events scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View world = screen.findViewById(R.id.arMarkersFL);
        // Measuring, laying out and drawing at 1000 × 1000 px gives the markers positions to
        // measure from.
        world.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        world.layout(0, 0, 1000, 1000);
        world.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1000, 1000, android.graphics.Bitmap.Config.ARGB_8888)));
        List<String> left = new ArrayList<>();
        List<String> right = new ArrayList<>();
        List<String> behind = new ArrayList<>();
        for (Marker marker : WorldData.getMarkers()) {
            // A negative value is read as a marker behind the viewer. Otherwise the marker goes to
            // left or right according to which top corner, (0, 0) or (1000, 0), it is nearer to.
            float toLeftEdge = marker.distanceSquaredTo(0, 0);
            (toLeftEdge < 0 ? behind : toLeftEdge < marker.distanceSquaredTo(1000, 0) ? left : right).add(marker.poi.name);
        }
        // the subject bar lists the subjects with places (their icon glyphs), the first one chosen: only
        // the Sights have markers, within the 2 km of the radius bar (the Vizcaya Bridge, 10 km away, has none)
        List<String> subjects = new ArrayList<>();
        collect(screen.findViewById(R.id.arSubjectLL), 0, subjects);
        assertEquals("[a, b, c]", subjects.toString());
        assertEquals("[Guggenheim Museum Bilbao]", left.toString());
        assertEquals("[Zubizuri Bridge]", right.toString());
        assertEquals("[Arriaga Theatre]", behind.toString());

        // choosing Food & drink shows its markers instead
        Launch.find(screen.findViewById(R.id.arSubjectLL), "c").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> food = new ArrayList<>();
        // After tapping glyph c, WorldData holds only the markers of the newly chosen subject.
        for (Marker marker : WorldData.getMarkers()) {
            food.add(marker.poi.name);
        }
        assertEquals("[La Ribera Market]", food.toString());
    }

    private static void send(SensorManager sensors, int type, float... values) {
        // The event is sent for the default sensor of the type, which was registered at the start
        // of the test.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).build());
    }
}
