/*
 * Drives the geofence flow against the unpacked "euskadi" sample database. track() switches
 * subjects on in zsubject, writes the radius and on/off preferences, starts GeolocationService and
 * returns the ids of the last geofencing request. enter() gives the receiver an ENTER transition
 * for one POI id. Database rows and preferences changed by one call stay for the rest of the test,
 * so later calls see subjects switched on earlier and POIs already marked notified.
 */
package com.velbevik.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.Launch;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.view.browse.GuideBrowserGeofenceListActivity;
import com.velbevik.dao.services.GeolocationService;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.GuideActivity;
import com.velbevik.view.poi.GuideHtmlPoiGeofenceActivity;
import com.velbevik.view.trip.TripPlanTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The POI tracker: the geofences the service asks for, and the ENTER transition the system delivers. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTrackerTest {

    private Application app;
    private AttractionDao dao;

    @Before
    public void openSampleDatabase() throws Exception {
        TripPlanTest.forgetEarlierApplication();
        app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        dao = new AttractionDao(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Turns the tracker on as the settings dialog does: the subjects switched on, the radius, then the service. */
    private List<String> track(float radius, boolean on, int... subjectIds) {
        for (int subject : subjectIds) {
            // Subjects are only ever switched on here, never off, so a subject stays active for
            // the rest of the test.
            dao.execSql("update zsubject set ZA_GEOFENCE_ACTIVE=1 where zidmtrip =" + subject);
        }
        AppPreferences.getInstance(app).setFloatPref("GEOFENCE_RADIUS_KEY", radius);
        AppPreferences.getInstance(app).setBoolPref("IS_GEOFENCE_ACTIVED", on);
        // The main looper is idled after the start command, so work the service posted there has
        // run before the request is read.
        Robolectric.buildService(GeolocationService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        GeofencingRequest request = LocationServices.GeofencingApi.getLastRequest();
        List<String> ids = new ArrayList<String>();
        // When there is no request at all, as with the tracker off, the result is an empty list,
        // not null.
        if (request != null) {
            for (Geofence fence : request.getGeofences()) {
                ids.add(fence.getRequestId());
                // Every fence must carry the radius raised to at least 10 m: 200 stays 200, while
                // 5 becomes 10.
                assertEquals(Math.max(10f, radius), fence.getRadius(), 0.01f);
            }
        }
        return ids;
    }

    private void enter(int poiId) {
        Intent intent = new Intent(app, GeofenceReceiver.class);
        // The extras use the keys the location services geofencing API puts on its transition
        // intents, with a one-element list holding the POI id as a string.
        intent.putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER);
        intent.putStringArrayListExtra("com.google.android.location.intent.extra.geofence_list",
                new ArrayList<String>(Arrays.asList(String.valueOf(poiId))));
        GeofenceReceiver receiver = Robolectric.buildIntentService(GeofenceReceiver.class, intent).create().get();
        // Calling onHandleIntent directly handles the transition synchronously on the test thread,
        // before the assertions run.
        receiver.onHandleIntent(intent);
    }

    @Test
    public void sightsTrackedEnteredNotifiedAndOpened() throws Exception {
        // distances in miles
        AppPreferences.getInstance(app).setBoolPref("distance_unit_key", false);
        List<String> ids = track(200f, true, 10);
        // containsAll lets the request hold more ids than these four.
        assertTrue(ids.containsAll(Arrays.asList("1", "2", "3", "6")));

        // entered 200 m north of the Vizcaya Bridge
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.325105);
        here.setLongitude(-3.016889);
        here.setTime(System.currentTimeMillis());
        // The fix lies about 200 m from the POI, which is 0.12 mi, and the notification must show
        // it to one decimal as 0.1 mi.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        enter(2);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 2, the id of the POI entered.
        Notification notification = shadowOf(nm).getNotification(2);
        assertEquals("Vizcaya Bridge at 0.1 mi", shadowOf(notification).getContentText().toString());
        // After the ENTER, the POI's row must be marked notified (1) and have a positive
        // ZGEOFENCE_POSITION.
        Cursor c = dao.query("zattraction", new String[]{"ZGEOFENCE_NOTIFIED", "ZGEOFENCE_POSITION"}, "z_pk=2", null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertTrue(c.getInt(1) > 0);
        c.close();

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GuideHtmlPoiGeofenceActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("_id", 0));
        // the page's load runs at once where it is started (not on a thread that may start late)
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GuideHtmlPoiGeofenceActivity page = Robolectric.buildActivity(GuideHtmlPoiGeofenceActivity.class, open).setup().get();
        // Resetting right after setup returns any later AsyncTask to the default executor.
        ShadowPausedAsyncTask.reset();
        PointOfInterest2 shown = null;
        // Polls up to 60 rounds of 50 ms, about 3 s, idling the main looper each time, until the
        // pager has an adapter and a current fragment with a POI.
        for (int i = 0; i < 60 && shown == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = ((ViewPager) page.findViewById(R.id.pager)).getAdapter() == null || page.currentFragment() == null
                    ? null : page.currentFragment().getPoi();
        }
        assertEquals("Vizcaya Bridge", shown == null ? null : shown.name);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().openGeofenceList(home);
        // The list is built from the intent the navigator started from a plain activity.
        Activity met = Robolectric.buildActivity(GuideBrowserGeofenceListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The fix is sent again, timed one second later, so it is newer than the one set before.
        here.setTime(System.currentTimeMillis() + 1000);
        shadowOf(locations).simulateLocation(here);
        ArrayList<View> rows = new ArrayList<View>();
        // Waits up to 40 rounds of 50 ms, about 2 s, for a view with the bridge's name; exactly
        // one must appear.
        for (int i = 0; i < 40 && rows.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            met.getWindow().getDecorView().findViewsWithText(rows, "Vizcaya Bridge", View.FIND_VIEWS_WITH_TEXT);
        }
        assertEquals(1, rows.size());
        // its distance from the position the list follows, in the unit of the setting, as everywhere
        Launch.idle();
        List<String> texts = Launch.texts(met.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("0.1 mi"));
    }

    /** The home menu's POI tracker item opens the tracker's settings: the subjects, and the radius in the distance unit. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTrackerOpensFromTheHomeMenuWithItsRadius() throws Exception {
        // 500 m is 0.31 mi, which the settings screen must show as 0.3 mi.
        AppPreferences.getInstance(app).setFloatPref("GEOFENCE_RADIUS_KEY", 500f);
        AppPreferences.getInstance(app).setBoolPref("distance_unit_key", false);
        GuideActivity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Launch.idle();
        Launch.tap(home, "POI tracker");
        Launch.idle();
        List<String> texts = Launch.texts(Launch.top(home));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Sights", "Food & drink", "Tracking Radius: 0.3 mi")));
    }

    @Test
    public void onlySwitchedOnSubjectsNotYetNotifiedWithTheRadiusAtLeastTenMetres() {
        // A 5 m radius is checked as 10 m inside track(). Numeric sorting must put 7 and 8 first,
        // and ids 1 and 4 must not be asked for.
        List<String> ids = track(5f, true, 12);
        assertEquals(Arrays.asList("7", "8"), sorted(ids).subList(0, 2));
        assertTrue(!ids.contains("1") && !ids.contains("4"));

        enter(7);
        // Subject 12 is still on, but POI 7, once entered, must be left out of the next request.
        assertTrue(!track(200f, true, 12).contains("7"));
    }

    @Test
    public void trackerOffAsksForNothingAndForgetsTheNotifiedPlaces() {
        track(200f, true, 10);
        enter(2);
        assertEquals(Arrays.asList(), track(200f, false, 10));
        // No subject is passed, yet subject 10 is still on from the first call. POI 2, notified
        // above, is fenced again, so turning the tracker off cleared its notified mark.
        assertTrue(track(200f, true).contains("2"));
    }

    private static List<String> sorted(List<String> ids) {
        List<String> copy = new ArrayList<String>(ids);
        // Sorts in numeric order, so "10" comes after "8" where string order would put it first;
        // every id must parse as an integer. The copy leaves the argument unchanged.
        copy.sort((a, b) -> Integer.valueOf(a).compareTo(Integer.valueOf(b)));
        return copy;
    }
}
