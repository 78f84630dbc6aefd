package com.velbevik.view.journal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.view.trip.TripPlanTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/** The trip journal, opened from the Share tab: a note written with its date is listed under that date. */
@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    static String page(Activity activity) {
        List<String> shown = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), shown);
        return String.join("|", shown);
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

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

        journals.findViewById(R.id.writeANoteBtn).performClick();
        Intent toEditor = shadowOf(journals).getNextStartedActivity();
        GuideTripJournalEditNoteOnlyActivity editor = Robolectric.buildActivity(GuideTripJournalEditNoteOnlyActivity.class, toEditor).setup().get();
        ((TextView) editor.findViewById(R.id.noteET)).setText("Pintxos in the old town");
        editor.onDateSelected(new GregorianCalendar(2026, 5, 14, 12, 30).getTimeInMillis(), false);
        editor.findViewById(R.id.saveBtn).performClick();
        shadowOf(journals).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();

        Activity journal = Robolectric.buildActivity(GuideTripJournalActivity.class, shadowOf(journals).getNextStartedActivity()).setup().get();
        idle();
        String shown = page(journal);
        // the date strip shows Sunday 14 and the day's list the note at its time
        String strip = ((TextView) journal.findViewById(R.id.dateTV)).getText() + "|" + ((TextView) journal.findViewById(R.id.dayNumberTV)).getText() + "|";
        assertTrue(shown, strip.startsWith("14|Sun|") && shown.contains("|12:30|Pintxos in the old town"));
    }
}
