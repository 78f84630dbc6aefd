package com.velbevik;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesStartTest {

    /**
     * Every activity of the manifest opens with an empty intent, or fails only in the code's own handling of
     * what the intent lacks: no screen may fail for want of a class, a layout, a view of the type its code
     * expects, or a resource. The one screen that crashes on an empty intent is GuideBrowserCheckInListActivity:
     * its list's load-finished callback uses the display button that it binds only for the list the intent asks for.
     */
    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            Throwable missing = null;
            try {
                // setup() takes the activity through create, start and resume and makes it
                // visible. The empty intent carries no extras.
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), new Intent()).setup();
            } catch (ClassNotFoundException | LinkageError | Resources.NotFoundException | InflateException
                    | ClassCastException e) {
                // These exceptions, thrown directly, mean a class, resource, layout or view type
                // is missing.
                missing = e;
            } catch (RuntimeException e) {
                // Other runtime exceptions count only when a wrapped cause has one of these types.
                // The deepest such cause is reported. Failures in handling a missing extra, such
                // as a null pointer, let the screen pass.
                for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                    if (cause instanceof LinkageError || cause instanceof Resources.NotFoundException
                            || cause instanceof InflateException || cause instanceof ClassCastException) {
                        missing = cause;
                    }
                }
            }
            if (missing != null) {
                // The test stops at the first screen that cannot open, so the screens after it go
                // unchecked.
                fail(info.name + " cannot open: " + missing);
            }
        }
    }
}
