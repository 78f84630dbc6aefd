/*
 * Opens places of the sample guide the way the app does: placePage unpacks the guide's database,
 * opens the sights list from the guide screen, taps the row with the given name, and builds the
 * place screen from the intent the list started. Each test then taps the page's toggles, buttons
 * and dialogs and checks the result on screen and, where it is stored, in the guide's SQLite file,
 * opened read-only by the path StoragePaths gives. visits counts the ZVISIT rows of a place, which
 * the trip toggles add and remove. Every step is followed by idle before anything is checked.
 */
package com.velbevik.view.poi;

import static com.velbevik.Launch.find;
import static com.velbevik.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.Launch;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.PoiDetailDaoTest;
import com.velbevik.storage.GuideLauncher;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.time.BrowserMode;
import com.velbevik.view.GuideActivity;
import com.velbevik.view.GuideRateReviewActivity;
import com.velbevik.view.GuideUsersReviewActivity;
import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.trip.TripActivity;
import com.velbevik.view.component.IconTextViewToggle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A place's page, opened from its subject's list as the program opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PoiPageTest {

    @Test
    public void openAPlaceSwipeToTheNextFavouriteItAndAddItToTheTrip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AbstractGuideHtmlPoiActivity screen = placePage("Guggenheim Museum Bilbao");

        // The page shown is the fragment of the current pager item; its view holds the fields
        // checked below.
        View page = ((Fragment) screen.currentFragment()).getView();
        assertNotNull(find(page, "Guggenheim Museum Bilbao"));
        assertNotNull(find(page, "Tue, Wed, Thu, Fri, Sat, Sun 10:00 - 19:00"));
        assertTrue(((TextView) page.findViewById(R.id.descriptionTV)).getText().toString().startsWith("Frank Gehry"));
        assertNotNull(find(page, "2 Abandoibarra Etorbidea, Bilbao"));
        // a guide place (one with a server id) can be reported
        assertEquals(View.VISIBLE, page.findViewById(R.id.reportErrorBtn).getVisibility());

        // shared by mail: the text names the place's subject and category
        Launch.tap(screen, "Share");
        idle();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString(),
                mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Sights | Museums"));

        IconTextViewToggle favourite = (IconTextViewToggle) page.findViewById(R.id.isFavoriteTB2);
        Launch.clickable(favourite).performClick();
        idle();
        assertTrue(favourite.selected);
        // A new DAO reads the stored row, so this checks the database and not only the toggle; id
        // 1 is this place, as the later rating and trip checks also assume.
        assertTrue(new AttractionDao(context, "euskadi").loadAttraction(1).active);

        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        PoiCallback next = screen.currentFragment();
        int nextId = next.getPoi().poiId;
        assertNotEquals(1, nextId);
        // The next place starts with no visit, so one row afterwards comes from the tap and its
        // confirmation.
        assertEquals(0, visits(context, nextId));
        Launch.clickable(((Fragment) next).getView().findViewById(R.id.isInTripTB2)).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, visits(context, nextId));

        // report wrong opening hours: a correction of the place (by its server id) waits for the sync
        ((Fragment) next).getView().findViewById(R.id.reportErrorBtn).performClick();
        idle();
        View report = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.Opening_Hours));
        // Climbs from the "Opening Hours" text to the row that is a direct child of the list,
        // because the list's item click needs that row and its position.
        while (!(report.getParent() instanceof ListView)) {
            report = (View) report.getParent();
        }
        ListView reports = (ListView) report.getParent();
        int position = reports.getPositionForView(report);
        reports.performItemClick(report, position, reports.getItemIdAtPosition(position));
        idle();
        View message = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) message.findViewById(R.id.messageET)).setText("Closed on Mondays 1711");
        message.findViewById(R.id.sendBtn).performClick();
        idle();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(StoragePaths.poiDbName("euskadi", context)).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        // The correction is stored under the place's server id (poiCode), not under its local id.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ZSUGGESTPOICORRECTION",
                "ZIDMTRIP=" + next.getPoi().poiCode + " and ZOPENINGHOURS='Closed on Mondays 1711'"));
        db.close();
        // Rules out a match under id 0, which would not name a server place.
        assertTrue(next.getPoi().poiCode > 0);
    }

    /** A place tapped further down the list opens on its own page; marked favourite there, it is under favourites. */
    @Test
    public void aPlaceTappedInTheListOpensAndOnceFavouriteShowsUnderFavourites() throws Exception {
        AbstractGuideHtmlPoiActivity screen = placePage("Santa María Cathedral");
        // The tapped row opens its own place (id 3), not the first of the list.
        assertEquals(3, screen.currentFragment().getPoi().poiId);
        Launch.clickable(((Fragment) screen.currentFragment()).getView().findViewById(R.id.isFavoriteTB2)).performClick();
        idle();

        GuideLauncher.showFavorites(screen);
        Activity favourites = Robolectric.buildActivity(GuideBrowserListActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        idle();
        assertNotNull(find(favourites.getWindow().getDecorView(), "Santa María Cathedral"));
        // The other place was not marked in this test, so it must not be listed among the
        // favourites.
        assertNull(find(favourites.getWindow().getDecorView(), "Guggenheim Museum Bilbao"));
    }

    /** The page's rate button opens the rating screen; its vote count opens the reviews, the new one among them. */
    @Test
    public void rateAPlaceWithAReviewThatTheReviewsScreenLists() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AbstractGuideHtmlPoiActivity screen = placePage("Guggenheim Museum Bilbao");
        Launch.tap(screen, "Rate this place");
        ActivityController<GuideRateReviewActivity> rating = Robolectric.buildActivity(GuideRateReviewActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        Activity rate = rating.get();
        idle();
        // no star chosen yet
        Launch.tap(rate, rate.getString(R.string.Save));
        idle();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                rate.getString(R.string.Please_rate_this_place_by_taping_on_the_stars)));
        ShadowDialog.getLatestDialog().dismiss();
        // the fourth star
        Launch.tap(rate, "#star4");
        Launch.tap(rate, "#nameET=Ane");
        Launch.tap(rate, rate.getString(R.string.Save));
        idle();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // With a star and a name but no review text, saving is refused with the minimum length, 3
        // characters.
        assertEquals(rate.getString(R.string.The_description_must_have_at_least_decimalValue__characters, 3), message.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        Launch.tap(rate, "#reviewET=Worth the queue.");
        Launch.tap(rate, rate.getString(R.string.Save));
        idle();
        // With a review long enough the screen saves and finishes.
        assertTrue(rate.isFinishing());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(StoragePaths.poiDbName("euskadi", context)).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        // Star 4 is stored as rating 4 for place 1, and the review text under the same place.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ZUSERRATING", "ZATTRACTION=1 and ZRATING=4"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ZREVIEW", "ZATTRACTION=1 and ZTEXT='Worth the queue.'"));
        db.close();
        // The first rating screen is taken down before the second one is built from the next
        // intent.
        rating.pause().stop().destroy();
        // opened again, the rating screen shows the reviewer's name
        Launch.tap(screen, "Rate this place");
        ActivityController<GuideRateReviewActivity> again = Robolectric.buildActivity(GuideRateReviewActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        idle();
        // The reviewer's name typed before is filled in again.
        assertEquals("Ane", ((TextView) again.get().findViewById(R.id.nameET)).getText().toString());
        again.pause().stop().destroy();
        // Tapping the vote count label opens the reviews screen, whose intent is read next.
        Launch.tap(screen, screen.getString(R.string.review_s_));
        Activity reviews = Robolectric.buildActivity(GuideUsersReviewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        idle();
        assertNotNull(find(reviews.getWindow().getDecorView(), "Worth the queue."));
        // the review's date (stored in seconds) is this month's
        assertEquals("(" + com.velbevik.util.Utils.getMonthYearFormat(context).format(new java.util.Date()) + ")",
                ((TextView) reviews.findViewById(R.id.postedDateTV)).getText().toString());
    }

    /** A place with a picture shows it, not "Add a picture"; marked visited, it opens again with VISITED checked, and a tap unmarks it. */
    @Test
    public void aPlaceShowsItsPictureAndOnceVisitedOpensWithVisitedChecked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AbstractGuideHtmlPoiActivity screen = placePage("Guggenheim Museum Bilbao");
        // Marks the place visited before its pictures are installed; the page is then opened
        // again, so both show on a freshly built page.
        Launch.clickable(((Fragment) screen.currentFragment()).getView().findViewById(R.id.isVisitedTB2)).performClick();
        idle();
        assertTrue(OfflineDataManager.installPictures("euskadi", false, context, null));
        // Reuses the first screen's intent, so the same place opens.
        AbstractGuideHtmlPoiActivity again = Robolectric.buildActivity(GuideHtmlPoiBrowserActivity.class, screen.getIntent()).setup().get();
        idle();
        View page = ((Fragment) again.currentFragment()).getView();
        assertFalse(Launch.texts(page).contains(screen.getString(R.string.add_picture)));
        IconTextViewToggle visited = (IconTextViewToggle) page.findViewById(R.id.isVisitedTB2);
        // The reopened page reads the visit back, so the toggle starts checked.
        assertTrue(visited.selected);
        Launch.clickable(visited).performClick();
        idle();
        assertFalse(visited.selected);
        // After the second tap no row for place 1 is left with zvisited=1.
        assertFalse(new AttractionDao(context, "euskadi").hasResults("select 1 from zpoivisit where zattraction=1 and zvisited=1"));
    }

    /** A place of the trip, opened from My Trip: its Itinerary toggle shows it in the trip; taken out, it is not added back on a day it is closed. */
    @Test
    public void aPlaceOfTheTripShowsInTheTripOnItsPage() throws Exception {
        // Both the guide's database and the main one are unpacked before the trip screen is
        // opened.
        PoiDetailDaoTest.forgetGuideOfEarlierTests();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, context, null));
        assertTrue(OfflineDataManager.unpackDatabase("main", false, context, null));
        Activity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ActivityNavigator.getInstance().openTripByMode(home, false);
        Activity trip = Robolectric.buildActivity(TripActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        View row = find(trip.getWindow().getDecorView(), "Guggenheim Museum Bilbao");
        // Climbs from the place's name to the first parent with a click listener, the trip row
        // itself.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
        // the visit's menu: more information
        ShadowDialog.getLatestDialog().findViewById(R.id.moreInfoRow).performClick();
        idle();
        Intent open = shadowOf(trip).getNextStartedActivity();
        // From the trip, the place opens in the trip's own page class, not in the browser's.
        assertEquals(GuideHtmlPoiTripActivity.class.getName(), open.getComponent().getClassName());
        AbstractGuideHtmlPoiActivity screen = Robolectric.buildActivity(GuideHtmlPoiTripActivity.class, open).setup().get();
        idle();
        assertEquals(1, screen.currentFragment().getPoi().poiId);
        IconTextViewToggle inTrip = (IconTextViewToggle) ((Fragment) screen.currentFragment()).getView().findViewById(R.id.isInTripTB2);
        // A place of the trip opens with its Itinerary toggle already checked.
        assertTrue(inTrip.selected);

        // taken out of the trip, then added again: the trip's day 1 is a Monday (2 June 2025), when the museum is closed
        long before = visits(context, 1);
        // Two taps, the same count after each: with before = N, the first tap removes a visit (N -
        // 1) and the second adds none, so it stays N - 1.
        for (int tap = 0; tap < 2; tap++) {
            Launch.clickable(inTrip).performClick();
            idle();
            assertEquals(before - 1, visits(context, 1));
        }
    }

    /**
     * Opens the guide file read-only for each count and closes it in the finally block, even when
     * the query throws.
     */
    private static long visits(Context context, int poiId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(StoragePaths.poiDbName("euskadi", context)).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "ZVISIT", "ZATTRACTION=" + poiId);
        } finally {
            db.close();
        }
    }

    /** The page of a place of the sample guide's sights, tapped in their list. */
    private static AbstractGuideHtmlPoiActivity placePage(String name) throws Exception {
        // Starts each page test from the sample guide again, without what earlier tests left.
        PoiDetailDaoTest.forgetGuideOfEarlierTests();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, RuntimeEnvironment.getApplication(), null));
        Activity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ActivityNavigator.getInstance().openBrowserList(home, false, BrowserMode.GUIDE, 10, -1);
        Activity list = Robolectric.buildActivity(GuideBrowserListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        View row = find(list.getWindow().getDecorView(), name);
        // Climbs from the name text to the clickable row, since the text view itself has no click
        // listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The place screen is built from the intent the row's tap started, with the extras the
        // list gave it.
        AbstractGuideHtmlPoiActivity screen = Robolectric.buildActivity(GuideHtmlPoiBrowserActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        return screen;
    }
}
