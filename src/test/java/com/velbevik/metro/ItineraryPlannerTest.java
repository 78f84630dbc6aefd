package com.velbevik.metro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.model.RouteCluster;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.time.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The Trip Genius rules, on the sample guide: days, per-day limits, order within a day. */
@RunWith(RobolectricTestRunner.class)
public class ItineraryPlannerTest {

    private static final long TRIP_START = 1748822400000L;
    private Context context;

    @Before
    public void openSampleDatabase() throws Exception {
        com.velbevik.view.trip.TripPlanTest.forgetEarlierApplication();
        context = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, context, null));
    }

    /** Runs the planner over the trip's first two days; returns {day, category, duration} per visit. */
    private int[][] planTwoDays() {
        // The constructor writes the plan into the database; the object is not needed after that.
        // The end is one day (86 400 000 ms) after the start, which gives days 1 and 2.
        new ItineraryPlanner(context, new AttractionDao(context, "euskadi"), TRIP_START, TRIP_START + 86400000L, 1);
        // A separate read-only connection opened after the planner has written, so it sees the
        // stored plan.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(StoragePaths.getInstance(context).getDatabaseDir() + "/" + StoragePaths.poiDbName("euskadi", context), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select zvisit.zdaynumber, zcategory.zidmtrip, zattraction.zduration from zvisit"
                + " join zattraction on zattraction.z_pk=zvisit.zattraction join zcategory on zcategory.z_pk=zattraction.zcategory where zvisit.ztrip=1", null);
        int[][] visits = new int[c.getCount()][];
        for (int i = 0; c.moveToNext(); i++) {
            visits[i] = new int[]{c.getInt(0), c.getInt(1), c.getInt(2)};
        }
        c.close();
        db.close();
        return visits;
    }

    @Test
    public void twoDaysAreFilledWithinTheDayBudgetAndTheCategoryLimits() {
        int[][] visits = planTwoDays();
        Map<String, Integer> perDayAndCategory = new HashMap<>();
        // Indexed by day number; slot 0 stays unused, and the assertion below keeps the index at 1
        // or 2.
        int[] minutes = new int[3];
        for (int[] visit : visits) {
            assertTrue(visit[0] == 1 || visit[0] == 2);
            minutes[visit[0]] += visit[2];
            perDayAndCategory.merge(visit[0] + "/" + visit[1], 1, Integer::sum);
        }
        // more than ten genius places in the guide: the planner spreads them over both days
        assertTrue(minutes[1] > 0 && minutes[2] > 0);
        // a day at intensity 1.0 holds 1000 - 700 = 300 minutes, overbooked by at most 15 %
        assertTrue(minutes[1] <= 345 && minutes[2] <= 345);
        // ZMAX_NUM_GENIUS: museums, monuments and pintxos bars 2 a day; beaches, nature and markets 1 a day
        for (Map.Entry<String, Integer> entry : perDayAndCategory.entrySet()) {
            int category = Integer.parseInt(entry.getKey().split("/")[1]);
            int max = category == 101 || category == 103 || category == 107 ? 2 : 1;
            assertTrue(entry.getKey(), entry.getValue() <= max);
        }
    }

    @Test
    public void aDayIsSplitIntoPeriodsByVisitTime() {
        // three short visits fill the morning as much as the one long visit fills the afternoon
        RouteCluster day = new RouteCluster(null, 0, 300, null, TimeUtils.ALL);
        // The durations add up to 300: 30 + 30 + 30 = 90 in the morning and 210 on its own in the
        // afternoon.
        int[] durations = {30, 30, 30, 210};
        for (int i = 0; i < durations.length; i++) {
            PointOfInterest2 poi = new PointOfInterest2(i + 1);
            poi.visitDuration = durations[i];
            // Every rating is the same, so only the durations decide the split.
            poi.rating = 4;
            day.addItem(poi);
        }
        day.groupByType();
        assertEquals(3, day.itemsByType.get(TimeUtils.MORNING).size());
        // Ids are given as index + 1, so id 4 is the 210-minute visit.
        assertEquals(4, day.itemsByType.get(TimeUtils.AFTERNOON).get(0).poiId);
    }
}
