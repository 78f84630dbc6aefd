package com.velbevik;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Tries a job by hand, from the start, on a screen of 1080×1920 pixels: starts the program as StartApp does, then
 * takes the steps of -Dtaps one after the other (';' between them), following the program after each. A step is
 * the text a view shows (or its hint), which is tapped in its middle, as a finger would; "#name" taps the view of
 * that id; "text=value" or "#name=value" types the value into that field; "<back>" presses back; "<pull>" pulls
 * the screen down (to refresh). Each screen is drawn to target/tap-N.png, and its class, title and visible texts
 * are printed (the top window: a dialog over its screen), and the alarms set. Run it with:
 * mvn -B -q test -Dtest=Tap -Dtaps="Later;Sights;Guggenheim Museum Bilbao"
 * (-Dopen=com.velbevik.view.SomeActivity opens that screen first, with an empty intent; -Dfix=lat,lon gives the
 * device that GPS position).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Tap {

    @Test
    public void tap() throws Exception {
        Assume.assumeTrue(System.getProperty("every") == null);
        Launch.clock = true;
        Activity screen = Launch.launcher(120000);
        String taps = System.getProperty("taps", "");
        int step = 0;
        if (System.getProperty("open") != null) {
            screen.startActivity(new Intent().setClassName(screen, System.getProperty("open")));
            screen = Launch.follow(Launch.screens.peekLast(), 60000);
        }
        if (System.getProperty("fix") != null) {
            fix(screen, System.getProperty("fix").split(","));
        }
        show(screen, step);
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(";")) {
            System.out.println("== tap " + tap);
            if ("<back>".equals(tap)) {
                screen.onBackPressed();
            } else if ("<pull>".equals(tap)) {
                Launch.pull(screen);
            } else {
                Launch.tap(screen, tap);
            }
            screen = Launch.follow(Launch.screens.peekLast(), 60000);
            show(screen, ++step);
        }
    }

    /**
     * Opens every activity of the manifest from the home screen, as {@code -Dopen} does with an empty intent, and
     * draws each to target/screen-Name.png: mvn -B -q test -Dtest=Tap -Devery
     */
    @Test
    public void every() throws Exception {
        Assume.assumeTrue(System.getProperty("every") != null);
        Launch.clock = true;
        Activity home = Launch.launcher(120000);
        Launch.tap(home, "Later");
        for (ActivityInfo info : home.getPackageManager().getPackageInfo(home.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            try {
                home.startActivity(new Intent().setClassName(home, info.name));
                Activity screen = Launch.follow(Launch.screens.peekLast(), 30000);
                show(screen, info.name.substring(info.name.lastIndexOf('.') + 1));
                while (Launch.screens.peekLast().get() != home) {
                    Launch.screens.peekLast().get().finish();
                    Launch.follow(Launch.screens.peekLast(), 10000);
                }
            } catch (Throwable e) {
                System.out.println("== " + info.name + " fails: " + e);
            }
        }
    }

    /** The device's GPS position, "-Dfix=lat,lon", given before the steps (the permission granted, GPS on). */
    private static void fix(Activity screen, String[] latLon) {
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager manager = (android.location.LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(latLon[0]));
        fix.setLongitude(Double.parseDouble(latLon[1]));
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    private static void show(Activity screen, int step) throws Exception {
        show(screen, String.valueOf(step));
    }

    private static void show(Activity screen, String step) throws Exception {
        View root = Launch.top(screen);
        System.out.println("== " + step + " " + screen.getClass().getSimpleName() + ": " + screen.getTitle()
                + (root != screen.getWindow().getDecorView() ? " (top window " + root.getClass().getSimpleName() + ")" : ""));
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        for (String text : Launch.texts(root)) {
            System.out.println(text);
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            System.out.println("alarm in " + (alarm.getTriggerAtMs() - SystemClock.elapsedRealtime()) / 60000 + " min: " + shadowOf(alarm.operation).getSavedIntent().getExtras());
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xff808080);
        View below = screen.getWindow().getDecorView();
        if (below != root) {
            below.draw(canvas);
            canvas.drawColor(0x80000000);
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.translate(at[0], at[1]);
        }
        root.draw(canvas);
        File png = new File("target/" + (step.matches("\\d+") ? "tap-" : "screen-") + step + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
