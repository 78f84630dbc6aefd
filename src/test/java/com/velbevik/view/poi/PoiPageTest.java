package com.velbevik.view.poi;

import static com.velbevik.Launch.find;
import static com.velbevik.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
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
import com.velbevik.view.component.IconTextViewToggle;
import com.velbevik.view.component.RatingBarWithView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A place's page, opened from its subject's list as the program opens it. */
@RunWith(RobolectricTestRunner.class)
public class PoiPageTest {

    @Test
    public void openAPlaceSwipeToTheNextFavouriteItAndAddItToTheTrip() throws Exception {
        PoiDetailDaoTest.forgetGuideOfEarlierTests();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, context, null));
        Activity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ActivityNavigator.getInstance().openBrowserList(home, false, BrowserMode.GUIDE, 10, -1);
        Activity list = Robolectric.buildActivity(GuideBrowserListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        View row = find(list.getWindow().getDecorView(), "Guggenheim Museum Bilbao");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        AbstractGuideHtmlPoiActivity screen = Robolectric.buildActivity(GuideHtmlPoiBrowserActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        idle();

        View page = ((Fragment) screen.currentFragment()).getView();
        assertNotNull(find(page, "Guggenheim Museum Bilbao"));
        assertNotNull(find(page, "Tue, Wed, Thu, Fri, Sat, Sun 10:00 - 19:00"));
        assertTrue(((TextView) page.findViewById(R.id.descriptionTV)).getText().toString().startsWith("Frank Gehry"));

        IconTextViewToggle favourite = (IconTextViewToggle) page.findViewById(R.id.isFavoriteTB2);
        clickable(favourite).performClick();
        idle();
        assertTrue(favourite.selected);
        assertTrue(new AttractionDao(context, "euskadi").loadAttraction(1).active);

        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        PoiCallback next = screen.currentFragment();
        int nextId = next.getPoi().poiId;
        assertNotEquals(1, nextId);
        assertEquals(0, visits(context, nextId));
        clickable(((Fragment) next).getView().findViewById(R.id.isInTripTB2)).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, visits(context, nextId));

        // report wrong opening hours: a correction of the place (by its server id) waits for the sync
        ((Fragment) next).getView().findViewById(R.id.reportErrorBtn).performClick();
        idle();
        View report = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.Opening_Hours));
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
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ZSUGGESTPOICORRECTION",
                "ZIDMTRIP=" + next.getPoi().poiCode + " and ZOPENINGHOURS='Closed on Mondays 1711'"));
        db.close();
        assertTrue(next.getPoi().poiCode > 0);
    }

    /** A place tapped further down the list opens on its own page; marked favourite there, it is under favourites. */
    @Test
    public void aPlaceTappedInTheListOpensAndOnceFavouriteShowsUnderFavourites() throws Exception {
        PoiDetailDaoTest.forgetGuideOfEarlierTests();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, context, null));
        Activity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ActivityNavigator.getInstance().openBrowserList(home, false, BrowserMode.GUIDE, 10, -1);
        Activity list = Robolectric.buildActivity(GuideBrowserListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        View row = find(list.getWindow().getDecorView(), "Santa María Cathedral");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        AbstractGuideHtmlPoiActivity screen = Robolectric.buildActivity(GuideHtmlPoiBrowserActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(3, screen.currentFragment().getPoi().poiId);
        clickable(((Fragment) screen.currentFragment()).getView().findViewById(R.id.isFavoriteTB2)).performClick();
        idle();

        GuideLauncher.showFavorites(screen);
        Activity favourites = Robolectric.buildActivity(GuideBrowserListActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        idle();
        assertNotNull(find(favourites.getWindow().getDecorView(), "Santa María Cathedral"));
        assertNull(find(favourites.getWindow().getDecorView(), "Guggenheim Museum Bilbao"));
    }

    @Test
    public void rateAPlaceWithAReviewThatTheReviewsScreenLists() throws Exception {
        PoiDetailDaoTest.forgetGuideOfEarlierTests();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, context, null));
        Activity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ActivityNavigator.openRateReview(home, 1, false, true);
        Activity rate = Robolectric.buildActivity(GuideRateReviewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        // the stars count from 0: the fourth star is 3
        ((RatingBarWithView) rate.findViewById(R.id.ratingBarWV)).setRating(3);
        ((TextView) rate.findViewById(R.id.nameET)).setText("Ane");
        rate.findViewById(R.id.saveBtn).performClick();
        idle();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(rate.getString(R.string.The_description_must_have_at_least_decimalValue__characters, 3), message.getText().toString());
        ((TextView) rate.findViewById(R.id.reviewET)).setText("Worth the queue.");
        rate.findViewById(R.id.saveBtn).performClick();
        idle();
        assertTrue(rate.isFinishing());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(StoragePaths.poiDbName("euskadi", context)).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ZUSERRATING", "ZATTRACTION=1 and ZRATING=4"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ZREVIEW", "ZATTRACTION=1 and ZTEXT='Worth the queue.'"));
        db.close();
        ActivityNavigator.getInstance().openUsersReview(home, 1, home.getIntent());
        Activity reviews = Robolectric.buildActivity(GuideUsersReviewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        assertNotNull(find(reviews.getWindow().getDecorView(), "Worth the queue."));
        // the review's date (stored in seconds) is this month's
        assertEquals("(" + com.velbevik.util.Utils.getMonthYearFormat(context).format(new java.util.Date()) + ")",
                ((TextView) reviews.findViewById(R.id.postedDateTV)).getText().toString());
    }

    private static long visits(Context context, int poiId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(StoragePaths.poiDbName("euskadi", context)).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "ZVISIT", "ZATTRACTION=" + poiId);
        } finally {
            db.close();
        }
    }

    /** The view of a toggle that takes its clicks. */
    private static View clickable(View view) {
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
}
