package com.velbevik.view.voyage;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.view.GuideVoyageActivity;
import com.velbevik.view.GuideYourAgencyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The travel file: the navigator opens the voyage, which lists its flight and its hotel with their dates;
 * the flight opens on its cities, airports and times, the hotel on its stay and reservation; the agency opens from the header. */
@RunWith(RobolectricTestRunner.class)
public class VoyageTest {

    /**
     * Checks only the view's own visibility, unlike isShown(), so a visible text under a hidden
     * parent is still collected.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void theVoyageListsItsFlightAndHotel() throws Exception {
        com.velbevik.view.trip.TripPlanTest.forgetEarlierApplication();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().openVoyage(from);
        Activity voyage = Robolectric.buildActivity(GuideVoyageActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Five rounds of 300 ms let the voyage load off the main thread and post its rows.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(300);
        }
        List<String> shown = new ArrayList<>();
        texts(voyage.getWindow().getDecorView(), shown);
        String page = String.join("|", shown);
        // the flight (dated, with its departure time), then the hotel with its nights: the items in the voyage's order
        assertTrue(page, page.contains("Basque Country, June|") && page.contains("Madrid - Bilbao|Mon, Jun 2, 2025")
                && page.contains("7:00 AM") && page.indexOf("Hotel in Bilbao|Jun 2 - Jun 3") > page.indexOf("Madrid - Bilbao"));
        // open the flight: its dialog names the departure and arrival cities, airports and times
        View row = voyage.findViewById(com.depaso.euskadiguide.R.id.departureCityNameTV);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item dialogs are tagged "loading".
        DialogFragment flight = (DialogFragment) ((FragmentActivity) voyage).getSupportFragmentManager().findFragmentByTag("loading");
        List<String> dialog = new ArrayList<>();
        texts(flight.getDialog().getWindow().getDecorView(), dialog);
        assertTrue(dialog.toString(), dialog.contains("MAD") && dialog.contains("BIO") && dialog.contains("Madrid")
                && dialog.contains("Bilbao Airport") && dialog.contains("7:00 AM") && dialog.contains("8:10 AM"));
        // open the hotel: its dialog names its stay and its reservation
        row = voyage.findViewById(com.depaso.euskadiguide.R.id.poiAdressTV);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The flight's dialog is still added under the same tag. The support FragmentManager
        // searches the most recently added fragments first, so this finds the hotel's dialog.
        DialogFragment hotel = (DialogFragment) ((FragmentActivity) voyage).getSupportFragmentManager().findFragmentByTag("loading");
        dialog.clear();
        texts(hotel.getDialog().getWindow().getDecorView(), dialog);
        assertTrue(dialog.toString(), dialog.contains("Hotel Carlton") && dialog.contains("HC-55821") && dialog.contains("Double room"));
        // the header's agency button: the agency that organised the voyage, with its address
        voyage.findViewById(com.depaso.euskadiguide.R.id.logoMtripLL).performClick();
        Activity agency = Robolectric.buildActivity(GuideYourAgencyActivity.class, shadowOf(voyage).getNextStartedActivity()).setup().get();
        List<String> about = new ArrayList<>();
        texts(agency.getWindow().getDecorView(), about);
        assertTrue(about.toString(), about.contains("Bidaiak Travel") && about.contains("Gran Vía 23, 48001 Bilbao"));
    }
}
