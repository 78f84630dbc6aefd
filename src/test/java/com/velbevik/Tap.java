package com.velbevik;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Tries a job by hand, from the start, on a screen of 1080×1920 pixels: starts the program as StartApp does, then
 * takes the steps of -Dtaps one after the other (';' between them), following the program after each. A step is
 * the text a view shows (or its hint), which is tapped in its middle, as a finger would; "#name" taps the view of
 * that id; "text=value" or "#name=value" types the value into that field; "<back>" presses back. Each screen is
 * drawn to target/tap-N.png, and its class, title and visible texts are printed (the top window: a dialog over
 * its screen). Run it with: mvn -B -q test -Dtest=Tap -Dtaps="Sights;Guggenheim Museum Bilbao"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Tap {

    @Test
    public void tap() throws Exception {
        Launch.clock = true;
        Activity screen = Launch.launcher(120000);
        String taps = System.getProperty("taps", "");
        int step = 0;
        show(screen, step);
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(";")) {
            System.out.println("== tap " + tap);
            View root = top(screen);
            if ("<back>".equals(tap)) {
                screen.onBackPressed();
            } else if (tap.contains("=")) {
                View field = find(root, tap.substring(0, tap.indexOf('=')));
                if (field == null) {
                    throw new AssertionError("no field " + tap);
                }
                ((TextView) field).setText(tap.substring(tap.indexOf('=') + 1));
            } else {
                View view = find(root, tap);
                if (view == null) {
                    throw new AssertionError("nothing shows " + tap);
                }
                touch(root, view);
            }
            screen = Launch.follow(Launch.screens.peekLast(), 60000);
            show(screen, ++step);
        }
    }

    /** The top window's view: a dialog shown over the screen, or the screen itself. */
    private static View top(Activity screen) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).isShown() && windows.get(i).getContext() != null) {
                return windows.get(i);
            }
        }
        return screen.getWindow().getDecorView();
    }

    /** The first visible view that shows the text or the hint, or of the id "#name". */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (text.startsWith("#") && view.getId() > 0
                && text.substring(1).equals(view.getResources().getResourceEntryName(view.getId()))) {
            return view;
        }
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                || view instanceof EditText && ((TextView) view).getHint() != null
                && text.equals(((TextView) view).getHint().toString()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls the view onto the window if it lies beyond it, and taps its middle. */
    private static void touch(View root, View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        root.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        System.out.println("   at " + (int) x + "," + (int) y + " of a " + view.getClass().getSimpleName() + " "
                + view.getWidth() + "x" + view.getHeight());
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void show(Activity screen, int step) throws Exception {
        View root = top(screen);
        System.out.println("== " + step + " " + screen.getClass().getSimpleName() + ": " + screen.getTitle()
                + (root != screen.getWindow().getDecorView() ? " (top window " + root.getClass().getSimpleName() + ")" : ""));
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        for (String text : Launch.texts(root)) {
            System.out.println(text);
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
        File png = new File("target/tap-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
