package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velbevik.Launch;
import com.velbevik.time.MapMode;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.velbevik.view.map.MapViewActivity;
import com.velbevik.view.poi.GuideHtmlPoiSearchActivity;
import com.velbevik.view.trip.TripPlanTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;

/** The home screen's search, from the start by tapping: a place found opens its page, a street opens on the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SearchTest {

    private Activity screen;

    /** Takes the step on the screen shown, as Tap does, and follows the program. */
    private void tap(String step) throws Exception {
        Launch.tap(screen, step);
        // A tap may open a new screen, so the test goes on with the last one in Launch.screens.
        screen = Launch.follow(Launch.screens.peekLast(), 30000);
        // a frame, as a device draws one: the pager's scroll to a tapped tab ends as it draws
        screen.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aPlaceFoundOpensItsPageAndAStreetFoundOpensOnTheMap() throws Exception {
        TripPlanTest.forgetEarlierApplication();
        Launch.clock = true;
        screen = Launch.launcher(120000);
        tap("Later");
        tap("Search");
        tap("Search places or streets by name=guggen");
        tap("Guggenheim Museum Bilbao");
        assertEquals(GuideHtmlPoiSearchActivity.class, screen.getClass());
        assertEquals("Guggenheim Museum Bilbao", ((GuideHtmlPoiSearchActivity) screen).currentFragment().getPoi().name);

        screen.onBackPressed();
        // Back returns to the search screen, which is followed again before the next tap.
        screen = Launch.follow(Launch.screens.peekLast(), 30000);
        tap("Streets");
        tap("Search streets by name=pasealekua");
        tap("Kontxa Pasealekua");
        assertEquals(MapViewActivity.class, screen.getClass());
        assertEquals(MapMode.STREETS.code, AppPreferences.getMapMode(screen, -1));
        // the street's lines are drawn on the map
        View map = (View) ((BaseMapFragment<?>) ((MapViewActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("CURRENT_FRAGMENT_MAP")).mapControl;
        // pathOverlay is declared on the map view's superclass, so it is looked up there.
        // setAccessible lets it be read from this test.
        Field paths = map.getClass().getSuperclass().getDeclaredField("pathOverlay");
        paths.setAccessible(true);
        List<?> lines = ((org.mapsforge.android.maps.c.b) paths.get(map)).e();
        assertFalse(lines.isEmpty());
        // and the map is centred on the street, on Donostia's bay (not on the whole guide)
        org.mapsforge.android.maps.b_2 centre = ((com.velbevik.osm.views.overlays.AbstractMarkerMapView) map).t();
        // The latitude must be within 0.02 of 43.317 and the longitude within 0.03 of -1.985. That
        // is 43.297 to 43.337 and -2.015 to -1.955. The message shows the centre found.
        assertTrue(centre.getLatitude() + "," + centre.getLongitude(), Math.abs(centre.getLatitude() - 43.317) < 0.02
                && Math.abs(centre.getLongitude() + 1.985) < 0.03);
    }
}
