package com.velbevik;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the program the way the system would under Robolectric's paused looper: the services a screen starts
 * (each one runs until it stops itself, then it is destroyed) and the screens it opens (the screen left
 * behind is paused and stopped, and destroyed when it finished; a screen that finishes shows the one below again).
 */
public final class Launch {

    /** The screens opened and not yet finished, the one shown last. */
    public static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    /** Request codes of the screens opened for a result. */
    private static final Map<Activity, Integer> requestCodes = new HashMap<>();

    /** When set, following the program advances the main looper's clock as a device's would, so delayed steps run. */
    public static boolean clock;

    private Launch() {
    }

    /**
     * Starts the launcher activity of the manifest, as the home screen of a device with free storage would,
     * and follows the program from there (see {@link #follow}); returns the last screen opened.
     */
    public static Activity launcher(long timeoutMillis) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Storage is reported as mounted for code that checks it before writing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (File storage : new File[] {Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
            storage.mkdirs();
            // Each directory gets 1 << 20 (1048576) blocks, of which 1 << 19 (524288), half, are
            // free and available.
            ShadowStatFs.registerStats(storage, 1 << 20, 1 << 19, 1 << 19);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // screens is static and outlives a test, so it is emptied before a new launch.
        screens.clear();
        return follow(open(intent), timeoutMillis);
    }

    /**
     * Follows the screens from the given one until nothing more happens (no service running, no background
     * task of the screens, no screen opened for a while) or the time is up; returns the last screen opened.
     */
    public static Activity follow(ActivityController<? extends Activity> screen, long timeoutMillis) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        Map<String, Integer> startIds = new HashMap<>();
        long end = System.currentTimeMillis() + timeoutMillis;
        long quietSince = System.currentTimeMillis();
        // The loop ends when the time is up or after 2000 ms in which no round was busy.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 2000) {
            if (clock) {
                // idleFor advances the looper's clock, so posted delayed steps become due. idle()
                // runs only what is due now.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            boolean busy = false;
            Intent service;
            while ((service = app.getNextStartedService()) != null) {
                startService(service, services, startIds);
                busy = true;
            }
            for (Iterator<Map.Entry<String, ServiceController<? extends Service>>> it = services.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, ServiceController<? extends Service>> running = it.next();
                // A service is destroyed once it has called stopSelf with its latest start id, as
                // stopSelf(int) behaves on a device. Every running service keeps the loop busy.
                if (shadowOf(running.getValue().get()).getStopSelfId() == startIds.get(running.getKey())) {
                    running.getValue().destroy();
                    startIds.remove(running.getKey());
                    it.remove();
                }
                busy = true;
            }
            // Running or queued AsyncTasks mean work is still to come back to the main thread.
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
                busy = true;
            }
            // The for-result request is peeked before getNextStartedActivity consumes the started
            // intent.
            ShadowActivity.IntentForResult forResult = shadowOf(screen.get()).peekNextStartedActivityForResult();
            // An activity started by the screen is taken first, then one started through the
            // application context.
            Intent next = shadowOf(screen.get()).getNextStartedActivity();
            if (next == null) {
                next = app.getNextStartedActivity();
            }
            // An intent without a component would leave the app, so it is only printed.
            if (next != null && next.getComponent() == null) {
                System.out.println("   leaves the app: " + next + " " + next.getExtras());
            }
            if (next != null && next.getComponent() != null) {
                screen = open(screen, next);
                // The request code is kept only when the started intent matches the for-result
                // request (filterEquals ignores extras), so back() can deliver the result.
                if (forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(next)) {
                    requestCodes.put(screen.get(), forResult.requestCode);
                }
                busy = true;
            } else if (screen.get().isFinishing() && screens.size() > 1) {
                screen = back(screen);
                busy = true;
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            // The sleep gives background threads 50 ms per round to progress.
            Thread.sleep(50);
        }
        return screen.get();
    }

    private static ActivityController<? extends Activity> open(ActivityController<? extends Activity> from, Intent intent)
            throws ClassNotFoundException {
        // The screen being left is destroyed only if it is finishing. Otherwise it stays in
        // screens to come back to.
        from.pause().stop();
        if (from.get().isFinishing()) {
            from.destroy();
            screens.remove(from);
        }
        return open(intent);
    }

    /** Closes a finished screen and shows the one below it again, with the result it was opened for. */
    private static ActivityController<? extends Activity> back(ActivityController<? extends Activity> finished) {
        finished.pause().stop().destroy();
        screens.remove(finished);
        ActivityController<? extends Activity> below = screens.peekLast();
        Integer requestCode = requestCodes.remove(finished.get());
        if (requestCode != null) {
            // The result is delivered before the screen below restarts and resumes, the same order
            // as on a device.
            shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(finished.get()).getResultCode(),
                    shadowOf(finished.get()).getResultIntent());
        }
        return below.restart().resume();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    /** The texts of the visible text views of a view tree, in their order on the screen. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /**
     * Takes a step on the top window of the screen as a user would: "text" (or a field's hint) or "#name" (a view's
     * id) taps the middle of that view, scrolled onto the window if it lies beyond it; "text=value" or "#name=value"
     * types the value into that field.
     */
    public static void tap(Activity screen, String step) {
        View root = top(screen);
        // "@x,y" gives coordinates in the top window, such as "@120,340".
        if (step.matches("@\\d+,\\d+")) { // "@x,y": a finger on that pixel of the window (a map's marker)
            long down = SystemClock.uptimeMillis();
            String[] at = step.substring(1).split(",");
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, Float.parseFloat(at[0]), Float.parseFloat(at[1]), 0));
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, Float.parseFloat(at[0]), Float.parseFloat(at[1]), 0));
            // The 500 ms let the tap and whatever it posts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return;
        }
        // The step is split at the first '=', so the value may contain '='. For example,
        // "#mail=a=b" types "a=b".
        String target = step.contains("=") ? step.substring(0, step.indexOf('=')) : step;
        View view = findShown(root, target);
        if (view == null) {
            throw new AssertionError("nothing shows " + target + " in " + texts(root));
        }
        if (step.contains("=")) {
            ((TextView) view).setText(step.substring(step.indexOf('=') + 1));
        } else {
            touch(root, view);
        }
    }

    /** The top window's view: a dialog shown over the screen, or the screen itself. */
    public static View top(Activity screen) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Windows are searched from the last added, which is drawn on top.
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).isShown() && windows.get(i).getContext() != null) {
                return windows.get(i);
            }
        }
        return screen.getWindow().getDecorView();
    }

    /** The first visible view that shows the text or the hint, or of the id "#name". */
    private static View findShown(View view, String text) {
        // A view that is hidden or 0 pixels high is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE || view.getHeight() == 0) { // a 0-high group shows nothing
            return null;
        }
        // Ids of 0 or less, such as NO_ID (-1), have no resource name and are skipped.
        if (text.startsWith("#") && view.getId() > 0
                && text.substring(1).equals(view.getResources().getResourceEntryName(view.getId()))) {
            return view;
        }
        // Hints count only for editable fields.
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                || view instanceof EditText && ((TextView) view).getHint() != null
                && text.equals(((TextView) view).getHint().toString()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findShown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view, or the first view inside it, that takes its clicks (a toggle's button around its icon and text). */
    public static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls the view onto the window if it lies beyond it, and taps its middle. */
    private static void touch(View root, View view) {
        // With immediate set to true the scroll happens without animation, and the idle applies it
        // before the position is read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        root.getLocationInWindow(origin);
        // The tap point is the middle of the view, relative to the root window. A 200x80 view at
        // (100,400) with its root at (0,0) gives (200,440).
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        System.out.println("   at " + (int) x + "," + (int) y + " of a " + view.getClass().getSimpleName() + " "
                + view.getWidth() + "x" + view.getHeight());
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The 50 ms between down and up stay well below the long-press timeout, so this is a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Pulls the screen down with a finger, from a quarter to three quarters of its height (a pull to refresh). */
    public static void pull(Activity screen) {
        View root = screen.getWindow().getDecorView();
        float x = root.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, root.getHeight() / 4f, 0));
        // Ten moves of height/20 each go from H/4 to H/4 + 10H/20 = 3H/4. With H = 800 that is 200
        // to 600 in steps of 40, 20 ms apart.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x,
                    root.getHeight() / 4f + i * root.getHeight() / 20f, 0));
        }
        // The finger lifts at 220 ms, 20 ms after the last move.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x, root.getHeight() * 3 / 4f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first text view of a view tree that shows the text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    /** Lets the main looper and the background tasks run for three seconds. */
    public static void idle() throws InterruptedException {
        // 60 rounds of 50 ms make 3 seconds.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent, Map<String, ServiceController<? extends Service>> services,
            Map<String, Integer> startIds) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, controller);
        }
        // Start ids count from 1 for each service and rise by one per start. follow compares the
        // latest one with the service's stopSelf id.
        int startId = startIds.containsKey(name) ? startIds.get(name) + 1 : 1;
        startIds.put(name, startId);
        // onStartCommand is called directly with flags 0, the same controller receiving every
        // start of that service.
        controller.get().onStartCommand(intent, 0, startId);
    }
}
