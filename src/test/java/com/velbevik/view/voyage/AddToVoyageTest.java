/*
 * Tests that a flight and a hotel entered by hand both need dates before they are saved and are
 * then listed by the voyage screen. texts and collect join the shown text, while idle pumps the
 * main looper. clickText taps a touchable TextView by its text, pickDay drives a native date
 * picker, and voyagePage opens a fresh voyage screen to read. The flight form keeps its button
 * enabled and refuses on click until onDateSelected gives it a date. The hotel form keeps its
 * button disabled until both picker days are set.
 */
package com.velbevik.view.voyage;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.view.GuideAddAFlightActivity;
import com.velbevik.view.GuideVoyageActivity;
import com.velbevik.view.fragment.DateSelectionListener;
import com.velbevik.view.fragment.accommodation.AddTripItemDialog;
import com.velbevik.view.fragment.flight.AddAFlightRootDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding to the travel file by hand: a flight (which needs its date) and a hotel, then listed in the voyage. */
@RunWith(RobolectricTestRunner.class)
public class AddToVoyageTest {

    private static final long JUNE_3 = 1748944800000L; // 2025-06-03 10:00 UTC

    private static String texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return String.join("|", out);
    }

    private static void collect(View v, List<String> out) {
        // isShown requires the view and all its ancestors to be visible, so the text of hidden
        // pages and of closed dialogs is left out.
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static void idle() throws InterruptedException {
        // Five rounds of idling with a 200 ms sleep let results posted by background work run.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
    }

    private static void clickText(View v, String text) {
        // Only touchable views are searched, and the first whose text matches exactly is clicked.
        // If none matches, the test fails with the missing text.
        for (View t : v.getTouchables()) {
            if (t instanceof TextView && text.contentEquals(((TextView) t).getText())) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** picks a day of June 2025 in the date picker that the view opens */
    private static void pickDay(View opener, int day) {
        opener.performClick();
        // The latest dialog is the picker that the click just opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument counts from zero, so 5 is the month the doc comment names, and only
        // the day varies.
        picker.updateDate(2025, 5, day);
        // The positive button delivers the date to the form, and the idle then runs whatever the
        // form posted in response.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String voyagePage() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().openVoyage(from);
        // The voyage is built from the navigator's own intent, just as the program would open it.
        Activity voyage = Robolectric.buildActivity(GuideVoyageActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return texts(voyage.getWindow().getDecorView());
    }

    @Test
    public void aFlightAddedByHandNeedsItsDateAndIsThenListed() throws Exception {
        com.velbevik.view.trip.TripPlanTest.forgetEarlierApplication();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        // The activity is built without an intent, and its root dialog is found by the tag made
        // from its class's toString.
        FragmentActivity screen = Robolectric.buildActivity(GuideAddAFlightActivity.class).setup().get();
        idle();
        DialogFragment root = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(AddAFlightRootDialogFragment.class.toString());
        // The form's fields and buttons live in the dialog's own window, not in the activity's
        // window.
        View dialog = root.getDialog().getWindow().getDecorView();
        clickText(dialog, "Add Manually");
        idle();
        ((TextView) dialog.findViewById(R.id.airlineET)).setText("Vueling");
        ((TextView) dialog.findViewById(R.id.flightNumberET)).setText("VY 1432");
        ((TextView) dialog.findViewById(R.id.depAirportET)).setText("Barcelona");
        ((TextView) dialog.findViewById(R.id.arrAirportET)).setText("Bilbao");
        View add = dialog.findViewById(R.id.validateBtn);
        // The button is enabled even without a date, so the date check happens only when it is
        // clicked.
        assertTrue(add.isEnabled());
        // no date yet: the form says so and saves nothing
        add.performClick();
        idle();
        assertTrue(texts(dialog), texts(dialog).contains("Please select your trip start date and end date"));
        // with its departure day: saved in the voyage, shown in the flight's dialog, listed by the voyage
        DateSelectionListener form = (DateSelectionListener) root.getChildFragmentManager().findFragmentById(R.id.poinOfInterestVP);
        form.onDateSelected(JUNE_3, true);
        add.performClick();
        idle();
        // A fragment tagged "loading" appearing after this second click shows that the save went
        // ahead.
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("loading") != null);
        // A new voyage screen reads the stored data, so the listing proves that the flight was
        // saved.
        String page = voyagePage();
        assertTrue(page, page.contains("Barcelona - Bilbao") && page.contains("VY 1432"));
    }

    @Test
    public void aHotelAddedByHandNeedsItsArrivalDayAndIsThenListed() throws Exception {
        com.velbevik.view.trip.TripPlanTest.forgetEarlierApplication();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().openVoyage(from);
        FragmentActivity voyage = Robolectric.buildActivity(GuideVoyageActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        AddTripItemDialog.showDialog(voyage.getSupportFragmentManager(), null);
        idle();
        AddTripItemDialog root = (AddTripItemDialog) voyage.getSupportFragmentManager().findFragmentByTag(AddTripItemDialog.class.toString());
        View dialog = root.getDialog().getWindow().getDecorView();
        clickText(dialog, "Add Manually");
        idle();
        View manual = dialog.findViewById(R.id.hotelNameETM);
        while (manual.getParent() != dialog.findViewById(R.id.poinOfInterestVP)) manual = (View) manual.getParent();
        ((TextView) manual.findViewById(R.id.hotelNameETM)).setText("Hotel Arima");
        ((TextView) manual.findViewById(R.id.depCityET)).setText("San Sebastián");
        // without its arrival day the hotel cannot be added
        View add = dialog.findViewById(R.id.validateBtn);
        // With only a name and a city filled in, the button stays disabled.
        assertFalse(add.isEnabled());
        pickDay(manual.findViewById(R.id.changeStartDateLL), 3);
        // Day 3 as arrival and day 5 as departure produce the listing "Jun 3 - Jun 5" asserted
        // below.
        pickDay(manual.findViewById(R.id.changeEndDateLL), 5);
        assertTrue(add.isEnabled());
        add.performClick();
        idle();
        // the form is gone, the voyage lists the new hotel with its nights
        assertTrue(voyage.getSupportFragmentManager().findFragmentByTag(AddTripItemDialog.class.toString()) == null);
        // The same voyage screen is read again without reopening, so its list must refresh once
        // the item is added.
        String page = texts(voyage.getWindow().getDecorView());
        assertTrue(page, page.contains("Hotel Arima|Jun 3 - Jun 5"));
    }
}
