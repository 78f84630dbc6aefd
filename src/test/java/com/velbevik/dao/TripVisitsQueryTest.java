package com.velbevik.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velbevik.model.PoiQuery;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.storage.OfflineDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The planner's queries on the sample guide: each column lands in the field the planner reads. */
@RunWith(RobolectricTestRunner.class)
public class TripVisitsQueryTest {

    @Test
    public void visitsAndCandidatesCarryDurationAndRating() throws Exception {
        // Reset before the application is fetched, so the DAO below works on the guide unpacked by
        // this test.
        com.velbevik.view.trip.TripPlanTest.forgetEarlierApplication();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, context, null));
        AttractionDao dao = new AttractionDao(context, "euskadi");

        // the sample trip: Guggenheim (day 1, morning), La Ribera (day 1, afternoon), La Concha (day 2, morning)
        ArrayList<PoiQuery> visits = dao.getVisits();
        PoiQuery guggenheim = null;
        for (PoiQuery visit : visits) {
            if (visit.poi.poiId == 1) guggenheim = visit;
        }
        // If no visit has POI id 1, guggenheim is still null here and this line fails with a
        // NullPointerException, not an assertion message.
        assertEquals(1, guggenheim.dayNumber);
        assertEquals(1, guggenheim.periodCode);
        assertEquals(101, guggenheim.poi.categoryId);
        assertEquals(180.0, guggenheim.poi.visitDuration, 0.0);

        // the Monuments not yet in the trip: the Vizcaya Bridge (5 stars, 60 min) and the Peine del Viento (4 stars, 45 min)
        ArrayList<Integer> monuments = new ArrayList<>();
        // 103 is the Monuments category, the same id the planner test counts among its two-a-day
        // categories.
        monuments.add(103);
        int found = 0;
        for (PointOfInterest2 poi : dao.getRecommendedAttractions(monuments)) {
            if (poi.poiId == 2) {
                assertEquals(5.0, poi.rating, 0.0);
                assertEquals(60.0, poi.visitDuration, 0.0);
                found++;
            } else if (poi.poiId == 6) {
                assertEquals(4.0, poi.rating, 0.0);
                assertEquals(45.0, poi.visitDuration, 0.0);
                found++;
            }
        }
        // Both POIs must appear; a repeat of either id would raise the count past 2 and fail as
        // well.
        assertEquals(2, found);
    }
}
