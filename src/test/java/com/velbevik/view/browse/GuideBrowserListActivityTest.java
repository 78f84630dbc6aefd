/*
 * Two Robolectric tests of the guide's browse list, each opened through
 * ActivityNavigator.openBrowserList from a plain activity. The recorded intent is then used to
 * build GuideBrowserListActivity. The first test lets background loading run and gathers the text
 * of every TextView in the window, then checks for names that should and should not be listed. The
 * second test clears the location cache, grants location permission, turns on the GPS provider and
 * chooses distance sorting. It then feeds one simulated position and reads the list rows by view
 * id. The two collect overloads do the tree walks; one of them keeps only views with a given id.
 */
package com.velbevik.view.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.Launch;
import com.velbevik.location.LastLocationCache;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.time.BrowserMode;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.trip.TripPlanTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideBrowserListActivityTest {

    /** Opening a subject from the home menu lists its POIs, each with its category, from the sample guide. */
    @Test
    public void aSubjectListsItsPoisWithTheirCategory() throws Exception {
        // StoragePaths keeps the data folder of the first test that asked for it; each test has its own
        Field paths = StoragePaths.class.getDeclaredField("instance");
        // The field is private and static, so it needs setAccessible and a null target; with null
        // stored, the next caller creates a new instance for this test's data folder.
        paths.setAccessible(true);
        paths.set(null, null);
        TripPlanTest.forgetEarlierApplication();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().openBrowserList(home, false, BrowserMode.GUIDE, 10, -1);
        // openBrowserList only records the intent on home; the list is built from it on the next
        // line.
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(GuideBrowserListActivity.class, intent).setup().get();
        // Twenty rounds of draining the main looper with 50 ms pauses, about one second in all,
        // give the list's background loading time to post its rows.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<String> texts = new ArrayList<>();
        collect(list.getWindow().getDecorView(), texts);
        assertTrue(texts.contains("Santa María Cathedral"));
        assertTrue(texts.contains("Monuments"));
        assertFalse(texts.contains("La Concha Beach"));
    }

    /**
     * Sorted by distance before any position is known, the list sorts itself around the first fix the
     * location tracker hands on to it (message 90 of the screen's handler), nearest first.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aListSortedByDistanceFollowsTheNewPosition() throws Exception {
        TripPlanTest.forgetEarlierApplication();
        // Clearing the static cache removes any position an earlier test left, so the list really
        // starts with no known position.
        Field cache = LastLocationCache.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        // Set before the list opens; the distances read at 336 are formatted with this preference
        // in place.
        AppPreferences.getInstance(app).setBoolPref("distance_unit_key", true);
        // The permission and the enabled GPS provider let the app's location tracker register and
        // receive the simulated position at 329.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().openBrowserList(home, false, BrowserMode.GUIDE, 10, -1);
        Activity list = Robolectric.buildActivity(GuideBrowserListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Launch.idle();
        // The sort choice is made while there is still no position, which is the case this test
        // covers.
        Launch.tap(list, "#sortBtn");
        Launch.tap(list, "Distance");
        Launch.idle();

        // Time and accuracy are filled in so that the position looks like a real GPS reading.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.2640);
        fix.setLongitude(-2.9290);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        // The shadow hands the position to the registered listeners; the idle that follows runs
        // the handler work that re-sorts the list.
        shadowOf(locations).simulateLocation(fix);
        Launch.idle();
        List<String> titles = new ArrayList<>();
        List<String> distances = new ArrayList<>();
        collect(list.getWindow().getDecorView(), R.id.poiTitleTV, titles);
        collect(list.getWindow().getDecorView(), R.id.poiDistanceTV, distances);
        // Nearest first from this point; the distances at 336 rise in the same order, 592, 664 and
        // 746 m.
        assertEquals("[Zubizuri Bridge, Guggenheim Museum Bilbao, Arriaga Theatre]", titles.subList(0, 3).toString());
        assertEquals("[592 m, 664 m, 746 m]", distances.subList(0, 3).toString());
    }

    /**
     * Depth-first walk that keeps the text of each TextView with the given id, in tree order, so
     * rows come out top to bottom.
     */
    private static void collect(View view, int id, List<String> texts) {
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    /**
     * Same walk with no id filter, so headers and labels are collected along with the row texts.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
