/*
 * Inflates each layout id found in R.layout through an inflater cloned from a started activity,
 * and fails with the layout's name on the first one that throws. A Factory2 on the clone catches
 * fragment tags. It checks that the class in android:name loads and extends the support Fragment,
 * then returns an empty FrameLayout, so no fragment is ever created.
 */
package com.velbevik.res;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.depaso.euskadiguide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    /**
     * Every layout the code names inflates: its views exist, with the types and attributes it gives them, and
     * each fragment it names is a fragment class (the screens that host them run the fragments themselves).
     */
    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                // Both overloads end in the three-argument one, so fragment tags are checked
                // whichever the inflater calls.
                return onCreateView(name, context, attrs);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                if (!"fragment".equals(name)) {
                    return null;
                }
                // A missing android:name gives null, and Class.forName(null) throws
                // NullPointerException. That and the ClassCastException from asSubclass are
                // runtime exceptions, so the loop below reports them as a failing layout.
                String type = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                try {
                    Class.forName(type).asSubclass(Fragment.class);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("no fragment class " + type);
                }
                return new FrameLayout(context);
            }
        });
        // Each public static int of R.layout is a layout id, and getInt(null) reads it because the
        // field is static.
        for (Field field : R.layout.class.getFields()) {
            try {
                // A parent is passed with attachToRoot false, so the root's layout params are
                // resolved without adding the view. The AssertionError from fail ends the loop at
                // the first bad layout.
                inflater.inflate(field.getInt(null), new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                fail("layout " + field.getName() + " does not inflate: " + e);
            }
        }
    }
}
