/*
 * Drives the trip journal screens under Robolectric with native graphics on a fixed phone-sized
 * screen, checking what the user sees as one string. page and texts walk the view tree and join
 * every shown TextView's text with a bar, so assertions can test prefixes such as the date strip's
 * Previous|14|Sun|. idle alternates main looper runs with short sleeps so work done on background
 * threads can post back before a check. Two tests build screens straight from the navigator's
 * intents, while the tapping test starts from the launcher through Launch.
 */
package com.velbevik.view.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.Launch;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDao;
import com.velbevik.model.MapMarker;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.view.trip.TripPlanTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The trip journal, opened from the Share tab: a note written with its date is listed under that date; notes,
 * check-ins and pictures are added by tapping; the date strip moves through the journal's days.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class JournalTest {

    /**
     * Order is depth-first, each parent before its children in child order; empty texts still add
     * an entry, so two bars can be adjacent.
     */
    static String page(Activity activity) {
        List<String> shown = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), shown);
        return String.join("|", shown);
    }

    private static void texts(View v, List<String> out) {
        // isShown requires the view and all its ancestors to be visible, so text in hidden
        // branches is left out.
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Six rounds of idling, each followed by 200 ms of sleep, about 1.2 s in all: a result posted
     * from a background thread during one sleep is run by the next round. JournalScreensTest uses
     * it too.
     */
    static void idle() throws Exception {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
    }

    @Test
    public void aNoteWrittenWithADateIsListedUnderThatDate() throws Exception {
        TripPlanTest.forgetEarlierApplication();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().openGuideTripJournal(from);
        GuideTripJournalMainActivity journals = Robolectric.buildActivity(GuideTripJournalMainActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        idle();

        // The note button starts the editor; its intent is kept so the editor's result can later
        // be routed back to that same request.
        journals.findViewById(R.id.writeANoteBtn).performClick();
        Intent toEditor = shadowOf(journals).getNextStartedActivity();
        GuideTripJournalEditNoteOnlyActivity editor = Robolectric.buildActivity(GuideTripJournalEditNoteOnlyActivity.class, toEditor).setup().get();
        ((TextView) editor.findViewById(R.id.noteET)).setText("Pintxos in the old town");
        // Calendar months count from 0, so 5 is the sixth month; the time 12:30 is what the day's
        // list shows beside the note.
        editor.onDateSelected(new GregorianCalendar(2026, 5, 14, 12, 30).getTimeInMillis(), false);
        editor.findViewById(R.id.saveBtn).performClick();
        // The editor's result is handed to the journal list by hand, as if the editor had
        // returned; the list then starts the day screen built next.
        shadowOf(journals).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();

        Activity journal = Robolectric.buildActivity(GuideTripJournalActivity.class, shadowOf(journals).getNextStartedActivity()).setup().get();
        idle();
        String shown = page(journal);
        // the date strip (between its Previous and Next buttons) shows Sunday 14 and the day's list the note at its time
        assertTrue(shown, shown.startsWith("Previous|14|Sun|") && shown.contains("|12:30|Pintxos in the old town"));
    }

    /**
     * From the start, as a user taps: Share opens the empty journal, a note is written, then (the journal's Add)
     * a check-in at a place with its note, then a picture from the album; the journal's day lists all three.
     */
    @Test
    public void fromTheStartNotesCheckInsAndPicturesAreAddedByTapping() throws Exception {
        TripPlanTest.forgetEarlierApplication();
        // Launch.clock is a static flag; the finally block turns it back off so it never stays on
        // for other tests.
        Launch.clock = true;
        try {
            Activity screen = Launch.launcher(120000);
            // Each step is tapped on the current screen, then the newest screen is followed for up
            // to 60 s before the next step.
            for (String step : new String[] {"Later", "Share", "Write a note", "Write a note=Pintxos in the old town", "Add",
                    "Add", "Check-in", "Sights", "Guggenheim Museum Bilbao", "Write a note", "#messageET=A great museum",
                    "Done", "Save", "Add", "Add a picture"}) {
                Launch.tap(screen, step);
                screen = Launch.follow(Launch.screens.peekLast(), 60000);
            }
            // the album (the system's picture chooser) hands back a picture
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // A small 40 by 30 PNG written to the cache folder is the picture the album
                // returns.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The result carries the picture's file Uri as its data, the way a picture chooser
            // returns one.
            shadowOf(screen).callOnActivityResult(81, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            screen = Launch.follow(Launch.screens.peekLast(), 60000);

            assertEquals(GuideTripJournalActivity.class, screen.getClass());
            String shown = String.join("|", Launch.texts(screen.getWindow().getDecorView()));
            assertTrue(shown, shown.contains("|Pintxos in the old town|") && shown.contains("|Guggenheim Museum Bilbao|Share|A great museum|"));
            JournalDao journal = new JournalDao(screen, new AttractionDao(screen, "euskadi"));
            // Summary counts are read by column position, so these checks depend on the column
            // order of the summary query; the cursor is closed once read.
            Cursor summary = journal.getJournalSummaries();
            assertTrue(summary.moveToFirst());
            // notes, pictures, places
            assertEquals(2, summary.getInt(2));
            assertEquals(1, summary.getInt(3));
            assertEquals(1, summary.getInt(7));
            summary.close();
        } finally {
            Launch.clock = false;
        }
    }

    /** The date strip's next and previous buttons move through the days that have entries, and the day's list follows. */
    @Test
    public void theDateStripMovesThroughTheJournalsDays() throws Exception {
        TripPlanTest.forgetEarlierApplication();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        AttractionDao guide = new AttractionDao(app, "euskadi");
        JournalDao journal = new JournalDao(app, guide);
        // Entries on days 14 and 16 leave day 15 empty, so one tap of next landing on 16 shows the
        // strip skips days without entries.
        for (int day : new int[] {14, 16}) {
            MapMarker note = new MapMarker(2);
            note.label = "Day " + day;
            note.setTimeMillis(new GregorianCalendar(2026, 5, day, 10, 0).getTimeInMillis());
            journal.saveEntry(note, null, guide);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().openGuideTripJournal(from);
        Activity days = Robolectric.buildActivity(GuideTripJournalActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        assertTrue(page(days), page(days).startsWith("Previous|14|Sun|"));

        Launch.tap(days, "#nextDateBtn");
        idle();
        assertTrue(page(days), page(days).startsWith("Previous|16|Tue|"));
        // The pager follows the strip: page index 1 is the second day with entries, and index 0
        // again after previous.
        assertEquals(1, ((ViewPager) days.findViewById(R.id.viewpager)).getCurrentItem());
        Launch.tap(days, "#previousDateBtn");
        idle();
        assertTrue(page(days), page(days).startsWith("Previous|14|Sun|"));
        assertEquals(0, ((ViewPager) days.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
