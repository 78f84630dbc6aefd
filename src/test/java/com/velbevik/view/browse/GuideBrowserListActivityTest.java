package com.velbevik.view.browse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.time.BrowserMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        paths.setAccessible(true);
        paths.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().openBrowserList(home, false, BrowserMode.GUIDE, 10, -1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(GuideBrowserListActivity.class, intent).setup().get();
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
