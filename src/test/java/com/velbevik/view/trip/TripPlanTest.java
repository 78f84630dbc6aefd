package com.velbevik.view.trip;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Trip: the navigator opens the trip, whose day pages list the visits under their periods. */
@RunWith(RobolectricTestRunner.class)
public class TripPlanTest {

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** The program's singletons keep the application (and its folders) of an earlier test: forget them. */
    public static void forgetEarlierApplication() throws Exception {
        for (Class<?> c : new Class<?>[]{PreferencesHelper.class, AppPreferences.class, StoragePaths.class, SessionUtils.class}) {
            for (String name : new String[]{"instance", "appContext", "guideKey"}) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    f.set(null, null);
                } catch (NoSuchFieldException e) {
                    // not kept by this class
                }
            }
        }
    }

    @Test
    public void theTripShowsItsVisitsInTheirPeriods() throws Exception {
        forgetEarlierApplication();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        assertTrue(OfflineDataManager.unpackDatabase("main", false, app, null));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().openTripByMode(from, false);
        Activity trip = Robolectric.buildActivity(TripActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(300);
        }
        List<String> shown = new ArrayList<>();
        texts(trip.getWindow().getDecorView(), shown);
        // day 1 of the sample trip: the Guggenheim in the morning, La Ribera Market in the afternoon
        String page = String.join("|", shown);
        assertTrue(page, page.contains("MORNING|") && page.indexOf("Guggenheim Museum Bilbao") > page.indexOf("MORNING")
                && page.indexOf("AFTERNOON") > page.indexOf("Guggenheim Museum Bilbao")
                && page.indexOf("La Ribera Market") > page.indexOf("AFTERNOON"));
    }
}
