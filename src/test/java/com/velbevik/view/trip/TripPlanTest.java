/*
 * Robolectric tests that drive the trip screens over the sample guide's unpacked databases,
 * checking both what the screens show and what is stored. Each test first resets the program's
 * singletons and unpacks the guide. It then opens My Trip through the navigator and moves between
 * screens, either by building the activity each started intent names (next, settle) or by tapping
 * labelled views through Launch (taps, openMyTrip). Shown text is read by walking the window's
 * view tree in order and joining the visible texts with "|", so comparing two indexes checks
 * on-screen order. The visit table is read directly (visits) to check each visit's stored day,
 * period and order after an edit.
 */
package com.velbevik.view.trip;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.Launch;
import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.calendar.TowDateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Trip: the navigator opens the trip, whose day pages list the visits under their periods. */
@RunWith(RobolectricTestRunner.class)
public class TripPlanTest {

    /**
     * Walks the tree depth first, parent before children, so the texts come in layout order; only
     * each TextView's own visibility is checked, so a visible TextView inside a hidden parent is
     * still collected.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** The program's singletons keep the application (and its folders) of an earlier test: forget them. */
    public static void forgetEarlierApplication() throws Exception {
        // Each of the four classes is tried with each of the three field names, and every field
        // found is set to null as a static field; a name a class does not declare throws
        // NoSuchFieldException, which is skipped, so one list covers classes that keep different
        // fields.
        for (Class<?> c : new Class<?>[]{PreferencesHelper.class, AppPreferences.class, StoragePaths.class, SessionUtils.class}) {
            for (String name : new String[]{"instance", "appContext", "guideKey"}) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    f.set(null, null);
                } catch (NoSuchFieldException e) {
                    // not kept by this class
                }
            }
        }
    }

    /**
     * Builds the trip activity from the intent the navigator started and checks the first day's
     * page twice, before and after the activity is recreated.
     */
    @Test
    public void theTripShowsItsVisitsInTheirPeriods() throws Exception {
        // Runs before the application context is read and the databases unpacked, so the
        // singletons rebuild around this test's application.
        forgetEarlierApplication();
        Context app = RuntimeEnvironment.getApplication();
        // Both the guide's database and the main one must unpack, or the trip screen has nothing
        // to list.
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        assertTrue(OfflineDataManager.unpackDatabase("main", false, app, null));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().openTripByMode(from, false);
        ActivityController<TripActivity> controller = Robolectric.buildActivity(TripActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        // Round 0 checks the freshly set up screen and then recreates it; round 1 runs the same
        // checks on the recreated screen.
        for (int round = 0; round < 2; round++) {
            // Five passes of running the main looper and sleeping let work done off the main
            // thread post its results before the texts are read.
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(300);
            }
            List<String> shown = new ArrayList<>();
            texts(controller.get().getWindow().getDecorView(), shown);
            // day 1 of the sample trip: the Guggenheim in the morning, La Ribera Market in the afternoon
            String page = String.join("|", shown);
            // The chain also proves every label is present: contains guarantees MORNING, and a
            // missing label gives -1, which never exceeds an earlier index. The page is the
            // failure message, so a failure shows everything shown.
            assertTrue(page, page.contains("MORNING|") && page.indexOf("Guggenheim Museum Bilbao") > page.indexOf("MORNING")
                    && page.indexOf("AFTERNOON") > page.indexOf("Guggenheim Museum Bilbao")
                    && page.indexOf("La Ribera Market") > page.indexOf("AFTERNOON"));
            if (round == 0) {
                // the same again once the screen is made anew (the phone turned): its day pages are restored
                controller.recreate();
            }
        }
    }

    /** Runs the main looper while the screens' background tasks finish. */
    public static void settle() throws Exception {
        // Six passes of idle plus a 250 ms sleep, about 1.5 s in all.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(250);
        }
    }

    /** Starts the screen the activity asked for, with the intent it built. */
    public static FragmentActivity next(Activity from) throws Exception {
        // Consumes the intent the screen started, so each call needs a fresh start from that
        // screen. The class named by the intent's component is built with that intent, set up and
        // cast, so only FragmentActivity screens can be followed.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        settle();
        return screen;
    }

    /**
     * Same joined form as the first test builds, for tests that assert over a screen's text.
     */
    public static String page(Activity screen) {
        List<String> shown = new ArrayList<>();
        texts(screen.getWindow().getDecorView(), shown);
        return String.join("|", shown);
    }

    /**
     * Shared set-up of the later tests: reset the singletons, unpack both databases, and return
     * the application context.
     */
    private static Context openSampleGuide() throws Exception {
        forgetEarlierApplication();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        assertTrue(OfflineDataManager.unpackDatabase("main", false, app, null));
        return app;
    }

    /** "attraction:day:period:order" of each visit of a trip, by attraction. */
    public static String visits(Context app, int trip) {
        // Opens the guide's database file read-only on its own connection, so what is read is what
        // the screens stored.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(StoragePaths.getInstance(app).getDatabaseDir() + "/" + StoragePaths.poiDbName("euskadi", app), null, SQLiteDatabase.OPEN_READONLY);
        // Ordering by attraction keeps the string stable whatever order visits were written in;
        // for example "[1:2:1:1, 5:2:1:2]" means attraction 1 on day 2, period 1, order 1, and
        // attraction 5 in the same period at order 2.
        Cursor c = db.rawQuery("select zattraction, zdaynumber, zperiodtype, zorderinperiod from zvisit where ztrip=" + trip + " order by zattraction", null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) rows.add(c.getInt(0) + ":" + c.getInt(1) + ":" + c.getInt(2) + ":" + c.getInt(3));
        c.close();
        db.close();
        // List.toString gives the bracketed, comma-separated form the assertions compare against.
        return rows.toString();
    }

    @Test
    public void theDatesOfTheSettingsGiveOneDayPagePerDay() throws Exception {
        Context app = openSampleGuide();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().openTripByMode(from, false);
        FragmentActivity trip = next(from);
        trip.findViewById(R.id.setting).performClick();
        FragmentActivity settings = next(trip);
        // the day pickers hand their dates to the dates fragment: 1 to 4 July 2026
        TowDateFragment dates = (TowDateFragment) settings.getSupportFragmentManager().findFragmentById(R.id.dateFragment);
        // The two instants differ by 259,200,000 ms, three days of 86,400,000 ms, so a range
        // counting both ends yields the four day pages asserted below.
        dates.onDateSelected(1782864000000L, true);
        dates.onDateSelected(1783123200000L, false);
        // Saving starts the next screen, which next builds from the settings screen's started
        // intent.
        settings.findViewById(R.id.saveBtn).performClick();
        FragmentActivity fourDays = next(settings);
        assertEquals(4, ((ViewPager) fourDays.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The stored start day must equal, unchanged, the instant handed as the start.
        assertEquals(1782864000000L, new AttractionDao(app, "euskadi").getTripPlan().getStartDay());
    }

    private static TripPagerFragment dayPage(FragmentActivity screen, int index) {
        // Page fragments live in the activity's fragment manager; only added ones count, and
        // pageNumber is zero-based, so index 0 is day 1.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof TripPagerFragment && f.isAdded() && ((TripPagerFragment) f).pageNumber == index) return (TripPagerFragment) f;
        }
        // Thrown rather than returning null, so a missing page fails the test at once and names
        // the index.
        throw new AssertionError("no page " + index);
    }

    private static int row(TripPagerFragment day, String name) {
        ListAdapter rows = day.getListAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Column 2 of each row's cursor is compared with the exact name; -1 means no row,
            // which the removal check relies on.
            if (name.equals(((Cursor) rows.getItem(i)).getString(2))) return i;
        }
        return -1;
    }

    /** Taps a visit of the edit screen's day page: its dialog opens. */
    private static SwitchPoiDialog tap(FragmentActivity screen, TripPagerFragment day, String name) throws Exception {
        int position = row(day, name);
        // The adapter makes the row view afresh and the click goes straight to the fragment, with
        // the position also passed as the id.
        day.onListItemClick(day.getListView(), day.getListAdapter().getView(position, null, day.getListView()), position, position);
        settle();
        // The dialog is looked up by its class's string as the tag, after settle has let the
        // fragment transaction run.
        return (SwitchPoiDialog) screen.getSupportFragmentManager().findFragmentByTag(SwitchPoiDialog.class.toString());
    }

    @Test
    public void aVisitIsMovedToDayTwoReorderedAndRemoved() throws Exception {
        Context app = openSampleGuide();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().openTripByMode(from, false);
        FragmentActivity trip = next(from);
        trip.findViewById(R.id.orderReorderTV).performClick();
        FragmentActivity edit = next(trip);
        // the Guggenheim goes to day 2, where La Concha is in the morning too
        tap(edit, dayPage(edit, 0), "Guggenheim Museum Bilbao").onPeriodSelected(1);
        settle();
        // Read with the later assertions, attraction 1 is the Guggenheim, now on day 2 beside
        // attraction 5, La Concha, both at order 1 in period 1; attraction 7 stays on day 1.
        assertEquals("[1:2:1:1, 5:2:1:1, 7:1:2:1]", visits(app, 1));
        // La Concha dragged onto the Guggenheim: it comes after it
        TripPagerFragment day2 = dayPage(edit, 1);
        ((TripSwitchCursorAdapter) day2.getListAdapter()).notifyRangeChanged(row(day2, "La Concha Beach"), row(day2, "Guggenheim Museum Bilbao"), 5);
        // After the drag call only La Concha's order changes, to 2, and the adapter's rows follow
        // that order.
        assertEquals("[1:2:1:1, 5:2:1:2, 7:1:2:1]", visits(app, 1));
        assertTrue(row(day2, "Guggenheim Museum Bilbao") < row(day2, "La Concha Beach"));
        // removed from the trip: gone from the day
        tap(edit, day2, "La Concha Beach").onItemAction(R.string.Do_you_want_to_delete_this_visit_from_your_trip__, "1");
        settle();
        // La Concha's visit (attraction 5) is gone from the table and, checked next, from the day
        // page looked up anew.
        assertEquals("[1:2:1:1, 7:1:2:1]", visits(app, 1));
        assertEquals(-1, row(dayPage(edit, 1), "La Concha Beach"));
    }

    @Test
    public void anEmptyTripOffersToCreateOneAndASuggestedItineraryOpensWithItsVisits() throws Exception {
        Context app = openSampleGuide();
        // Emptying trip 1 makes the suggested itinerary screen show its create prompt instead of
        // the trip's title.
        new AttractionDao(app, "euskadi").deleteVisitsForTrip(1);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().openSuggestedItinerary(from);
        FragmentActivity list = next(from);
        String shown = page(list);
        assertTrue(shown, shown.contains("Create your itinerary") && !shown.contains("Basque Country in three days"));
        // the template trip of the sample guide: tapping it opens it as the trip
        View title = find(list.getWindow().getDecorView(), "Bilbao and Donostia in a day");
        while (!(title.getParent() instanceof android.support.v7.widget.RecyclerView)) title = (View) title.getParent();
        // The text view is climbed until its parent is the RecyclerView, so the click lands on the
        // row's item view, which holds the row's click handling.
        title.performClick();
        String day = page(next(list));
        assertTrue(day, day.indexOf("EVENING") > day.indexOf("La Ribera Market") && day.indexOf("La Concha Beach") > day.indexOf("EVENING"));
    }

    /** Takes the steps one after the other by tapping, following the program after each; returns the last screen. */
    public static Activity taps(Activity screen, String... steps) throws Exception {
        for (String step : steps) {
            // Each step taps on the screen the previous step left, and the last screen Launch
            // keeps is followed to give the screen for the next step.
            Launch.tap(screen, step);
            screen = Launch.follow(Launch.screens.peekLast(), 30000);
        }
        return screen;
    }

    /** Opens My Trip as its tab does, for the steps of {@link #taps}. */
    public static Activity openMyTrip() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().openTripByMode(from, false);
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<TripActivity> trip = Robolectric.buildActivity(TripActivity.class, intent).setup();
        // The list of screens is emptied and restarted with the trip controller, so follow and
        // later taps begin from My Trip and not from a screen of an earlier test.
        Launch.screens.clear();
        Launch.screens.add(trip);
        return Launch.follow(trip, 30000);
    }

    /**
     * The fixed screen size and density give every run the same layout, so the labels tapped and
     * the distances shown stay the same.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void fromTheHomeScreenMyTripShowsItsDaysAndAVisitIsMovedAndRemovedAndDaysSwitchedByTapping() throws Exception {
        Context app = openSampleGuide();
        // Set only for this test and put back in the finally block, so a failing assertion cannot
        // leave it on for later tests.
        Launch.clock = true;
        try {
            ActivityController<com.velbevik.view.GuideActivity> home = Robolectric.buildActivity(com.velbevik.view.GuideActivity.class).setup();
            Launch.screens.clear();
            Launch.screens.add(home);
            Activity screen = taps(Launch.follow(home, 30000), "Later", "My Trip");
            String day1 = String.join("|", Launch.texts(Launch.top(screen)));
            // Adjacent joined texts: the period header, the distance text, then the visit's name.
            assertTrue(day1, day1.contains("MORNING|Guggenheim Museum Bilbao") && day1.contains("AFTERNOON| ~1.0 mi|La Ribera Market"));
            // the date bar leads to day 2: Tuesday 3 June
            screen = taps(screen, "Next");
            // The pager's current item 1 is the second day.
            assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
            assertEquals("03", ((TextView) screen.findViewById(R.id.dateTV)).getText().toString());
            // the edit screen lists the visits; the Guggenheim is moved to day 2 with its dialog's date bar, then removed
            screen = taps(screen, "Previous", "Edit", "Guggenheim Museum Bilbao", "Next");
            // Same stored state as the direct edit test: attraction 1 moved to day 2, period 1,
            // order 1.
            assertEquals("[1:2:1:1, 5:2:1:1, 7:1:2:1]", visits(app, 1));
            // The returned screen is not kept, so the next steps tap on the edit screen again.
            taps(screen, "Delete", "YES");
            // Deleting removes attraction 1's visit and leaves the others as they were.
            assertEquals("[5:2:1:1, 7:1:2:1]", visits(app, 1));
            // Switch days, from day 1 to day 2 on its date bar: the two days trade their visits
            taps(screen, "Switch days", "Next", "#switchDayBtn");
            // Attraction 5 moves from day 2 to day 1 and attraction 7 from day 1 to day 2, each
            // keeping its period and order.
            assertEquals("[5:1:1:1, 7:2:2:1]", visits(app, 1));
        } finally {
            Launch.clock = false;
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theTripMapDrawsTheDaysVisitsWithTheFirstOnesBanner() throws Exception {
        // The map data is unpacked on top of the two databases and must succeed before the map
        // screen opens.
        assertTrue(OfflineDataManager.unpackMap("euskadi", openSampleGuide(), null));
        Launch.clock = true;
        try {
            Activity map = taps(openMyTrip(), "Map");
            View decor = map.getWindow().getDecorView();
            // Draws the whole window once into an offscreen bitmap of its own size before its
            // texts are read.
            decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            String banner = String.join("|", Launch.texts(decor));
            // "1" must be the text directly before the first visit's name among the shown texts.
            assertTrue(banner, banner.contains("1|Guggenheim Museum Bilbao"));
        } finally {
            Launch.clock = false;
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void tripGeniusOverPickedDatesFillsTheTripsDayPages() throws Exception {
        Context app = openSampleGuide();
        Launch.clock = true;
        try {
            // 2 to 4 June 2026 picked on the date pickers for the trip of 2 to 4 June 2025
            Activity screen = taps(openMyTrip(), "Trip Genius", "From", "2025", "2026", "OK", "To", "2025", "2026", "OK", "Launch");
            Calendar start = Calendar.getInstance();
            // clear zeroes every field, hours and milliseconds included, so the instant is the
            // start of that day in the default time zone.
            start.clear();
            start.set(2026, Calendar.JUNE, 2);
            assertEquals(start.getTimeInMillis(), new AttractionDao(app, "euskadi").getTripPlan().getStartDay());
            SQLiteDatabase db = SQLiteDatabase.openDatabase(StoragePaths.getInstance(app).getDatabaseDir() + "/" + StoragePaths.poiDbName("euskadi", app), null, SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery("select min(zdaynumber), max(zdaynumber), count(*) from zvisit where ztrip=1", null);
            c.moveToFirst();
            int first = c.getInt(0), last = c.getInt(1), count = c.getInt(2);
            c.close();
            db.close();
            // Day numbers start at 1, so three picked days allow at most day 3; more than three
            // visits shows the plan filled the trip.
            assertTrue(first + ".." + last, count > 3 && first == 1 && last <= 3);
            // back on My Trip: the date bar shows the new first day, its page the places of the plan
            assertEquals("Tue", ((TextView) screen.findViewById(R.id.dayNumberTV)).getText().toString());
            String page = String.join("|", Launch.texts(screen.getWindow().getDecorView()));
            assertTrue(page, page.contains("Vizcaya Bridge"));
        } finally {
            Launch.clock = false;
        }
    }

    private static View find(View v, String text) {
        // Matches the exact full text only; the first match in depth-first order is returned, or
        // null when none matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
