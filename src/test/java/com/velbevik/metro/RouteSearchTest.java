package com.velbevik.metro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.PoiDetailDaoTest;
import com.velbevik.dao.RouteDao;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.RouteCalculator;
import com.velbevik.time.InstructionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.a.a.a_2;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the offline route search on the sample guide's routing files (San Sebastián): the turns, the metro
 * and the route cache.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {
    /**
     * The fixed start point of every search below.
     */
    private static final a_2 ZURRIOLA_BEACH = new a_2(43.326389, -1.976111);

    private Context app;
    private AttractionDao guide;
    private RouteDao routes;

    @Before
    public void installGuideAndRoutes() throws Exception {
        // Each test starts from a newly installed guide, so routes stored by an earlier test in
        // the same run cannot serve this one from the cache.
        PoiDetailDaoTest.forgetGuideOfEarlierTests();
        app = RuntimeEnvironment.getApplication();
        // The guide database is unpacked before the two routing data sets, and all three must
        // succeed before the DAOs are built.
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        assertTrue(OfflineDataManager.installRawStData("euskadi", app, null));
        assertTrue(OfflineDataManager.installRawMeData("euskadi", app, null));
        guide = new AttractionDao(app, "euskadi");
        routes = new RouteDao(app);
    }

    /** A turn is the angle between the way in and the way out; the first step names the heading. */
    @Test
    public void turnsFollowTheAngleBetweenTheWays() {
        // walking north (the way in seen back from the corner lies south, 180); the way out seen back from its end
        assertEquals(InstructionType.CONTINUE, TurnDirectionResolver.resolveTurnType(180, 190));
        // The turn is the difference between the two bearings. 190 − 180 = 10° stays CONTINUE, 30°
        // is a slight right and 90° a right.
        assertEquals(InstructionType.SLIGHT_RIGHT, TurnDirectionResolver.resolveTurnType(180, 210));
        assertEquals(InstructionType.RIGHT, TurnDirectionResolver.resolveTurnType(180, 270));
        // Negative differences turn left: 150 − 180 = −30° is a slight left and 90 − 180 = −90° a
        // left.
        assertEquals(InstructionType.SLIGHT_LEFT, TurnDirectionResolver.resolveTurnType(180, 150));
        assertEquals(InstructionType.LEFT, TurnDirectionResolver.resolveTurnType(180, 90));
        // Headings near 360 wrap round to north. 63° falls in the north-east sector and 124° in
        // the south-east one.
        assertEquals(R.string.NORTH, TurnDirectionResolver.orientation(350));
        assertEquals(R.string.NORTH_EAST, TurnDirectionResolver.orientation(63));
        assertEquals(R.string.SOUTH_EAST, TurnDirectionResolver.orientation(124));
    }

    /** Without a station within walking distance of the start, the metro route is a walk and says so. */
    @Test
    public void theMetroNeedsAStationNearEachEnd() {
        RouteCalculator calculator = new RouteCalculator(app, guide);
        // The search still returns true when no station is near; errorCode gives the reason and a
        // walking route is stored in its place.
        assertTrue(calculator.calculate(app, ZURRIOLA_BEACH, new a_2(43.3222, -2.0055), routes, true));
        assertEquals(R.string.No_public_transport_near_POI, calculator.errorCode);
        assertTrue(routes.isRouteStored(calculator.routeId));
        for (com.velbevik.storage.RouteStep step : routes.getInstructions(calculator.routeId)) {
            assertEquals(com.velbevik.time.TransportMode.WALK, step.travelMode);
        }
    }

    /** A route asked again from within a few metres of its start comes from the cache; from farther, it is searched. */
    @Test
    public void theCacheServesTheSameEndsOnly() {
        RouteCalculator first = new RouteCalculator(app, guide);
        // Only the destination changes between these three searches. The start is always the same.
        assertTrue(first.calculate(app, ZURRIOLA_BEACH, new a_2(43.3226, -1.9882), routes, false));
        assertTrue(first.complete);
        RouteCalculator again = new RouteCalculator(app, guide);
        // 0.00002° of latitude is about 2 m, so the same route comes back from the cache: complete
        // stays false and routeId is unchanged.
        again.calculate(app, ZURRIOLA_BEACH, new a_2(43.32262, -1.9882), routes, false);
        assertFalse(again.complete);
        assertEquals(first.routeId, again.routeId);
        RouteCalculator farther = new RouteCalculator(app, guide);
        // 0.0004° of latitude is about 44 m, which is too far for the cache, so a new route is
        // searched and stored under a new id.
        farther.calculate(app, ZURRIOLA_BEACH, new a_2(43.3230, -1.9882), routes, false);
        assertTrue(farther.complete);
        assertNotEquals(first.routeId, farther.routeId);
    }
}
