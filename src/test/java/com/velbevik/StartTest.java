package com.velbevik;

import android.app.Activity;

import com.depaso.euskadiguide.R;
import com.velbevik.view.GuideActivity;
import com.velbevik.view.fragment.map.MapViewExplorationFragment;
import com.velbevik.view.map.MapViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs in a Robolectric sandbox of its own (sandboxes differ by graphics mode): the program keeps singletons
 * (storage paths, preferences, session), which start here as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * From the launcher of the manifest, the first run installs the sample guide from the assets and the home
     * screen opens with the guide's subjects; its Map tab shows the guide's offline map, which the install put in place.
     */
    @Test
    public void theLauncherOpensTheHomeScreenWithTheGuideSubjects() throws Exception {
        Activity screen = Launch.launcher(120000);
        assertEquals(GuideActivity.class, screen.getClass());
        List<String> texts = Launch.texts(screen.getWindow().getDecorView());
        // The visible texts are the failure message, so a failed run shows what the screen did
        // hold.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Sights", "Beaches & nature", "Food & drink")));
        // Robolectric does not start the next activity itself. It only records the intent, so the
        // map screen is built from that intent.
        screen.findViewById(R.id.mapRL).performClick();
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The exploration view is the fragment under the tag the map screen gives its current map
        // fragment.
        assertTrue(map.getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP") instanceof MapViewExplorationFragment);
    }
}
