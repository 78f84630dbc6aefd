/*
 * Walks the coupon and tour screens of the sample guide by chaining open and await. open taps the
 * view showing a given text, then polls for the activity intent that tap starts. It checks the
 * intent's class against the expected type and builds that activity. await drains the main looper
 * until a given text is shown and returns the same screen, so calls can nest. The first path goes
 * from the Coupons list to a coupon page and then to the related place. The second goes from a new
 * home screen through Sights to the museum and its suggested tour.
 */
package com.velbevik.view.coupon;

import static com.velbevik.Launch.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velbevik.app.AppState;
import com.velbevik.dao.PoiDetailDaoTest;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.view.GuideActivity;
import com.velbevik.view.browse.GuideBrowserCouponListActivity;
import com.velbevik.view.poi.GuideHtmlCouponRelatedActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserCouponActivity;
import com.velbevik.view.poi.GuideHtmlPoiSuggestedTourActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Coupons and tours of the sample guide, from the home menu as the program opens them. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

    @Test
    public void theCouponsSubjectListsItsCouponsACouponShowsItsPlacesAndAStopSuggestsItsTour() throws Exception {
        PoiDetailDaoTest.forgetGuideOfEarlierTests();
        AppState.getInstance().poiBrowserMode = null; // as at a start: no list has opened a place's page yet
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, context, null));
        Activity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Activity list = open(home, "Coupons", GuideBrowserCouponListActivity.class);
        await(list, "10% off at Bilbao museums");
        Activity coupon = open(list, "Free pintxo at La Ribera", GuideHtmlPoiBrowserCouponActivity.class);
        await(coupon, "One free pintxo with any drink at the bars of La Ribera Market.");
        // the page shown is the coupon tapped, not the first of the pager
        int[] at = new int[2];
        // getLocationOnScreen fills in x and y; an x inside the window's width means the tapped
        // coupon's page is on screen, not a pager page to the side.
        find(coupon.getWindow().getDecorView(), "One free pintxo with any drink at the bars of La Ribera Market.").getLocationOnScreen(at);
        assertTrue(at[0] + " of " + coupon.getWindow().getDecorView().getWidth(), at[0] < coupon.getWindow().getDecorView().getWidth());
        Activity place = open(coupon, "La Ribera Market", GuideHtmlCouponRelatedActivity.class);
        await(place, "La Ribera Market");
        // the place's address, opening hours and description
        await(place, "22 Erribera Kalea, Bilbao");
        await(place, "Mon, Tue, Wed, Thu, Fri, Sat 08:00 - 14:30");
        await(place, "Bilbao's covered market on the river, with fish, meat and vegetable stalls upstairs and pintxos bars on the ground floor.");

        Activity sights = open(Robolectric.buildActivity(GuideActivity.class).setup().get(), "Sights", Activity.class);
        // await returns its screen, so the museum row is tapped only once the list shows it.
        Activity museum = open(await(sights, "Guggenheim Museum Bilbao"), "Guggenheim Museum Bilbao", Activity.class);
        await(museum, "10% off at Bilbao museums");
        Activity tour = open(await(museum, "Bilbao riverside walk"), "Bilbao riverside walk", GuideHtmlPoiSuggestedTourActivity.class);
        await(tour, "Two hours along the Nervión: from the Guggenheim Museum down the river to La Ribera Market.");
    }

    /** Taps the row showing the text and opens the screen it starts, which must be of the given type. */
    private static Activity open(Activity screen, String text, Class<? extends Activity> expected) throws Exception {
        // Starts from the view showing the text, which is usually nested inside the row that
        // handles the tap.
        View row = find(await(screen, text).getWindow().getDecorView(), text);
        // Climbs until a view has a click listener or sits directly in an AdapterView; list rows
        // take taps through the list, not through their own listener.
        while (!row.hasOnClickListeners() && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            // Goes through the list's item-click listener with the row's position and id, as a
            // real tap on a list row does.
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        Intent next = null;
        // Up to 200 rounds with 20 ms pauses, about four seconds, before the assertNotNull below
        // fails.
        for (int i = 0; i < 200 && next == null; i++) { // a menu row may open its screen from a background task
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull(next);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // isAssignableFrom lets Activity.class accept any screen, while the narrower types pin
        // down the screen class.
        assertTrue(type.getName(), expected.isAssignableFrom(type));
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Waits until the screen shows the text (its background tasks load it). */
    private static Activity await(Activity screen, String text) throws InterruptedException {
        // Up to 200 rounds with 50 ms pauses, about ten seconds, while the text is still absent.
        for (int i = 0; i < 200 && find(screen.getWindow().getDecorView(), text) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(text, ((TextView) find(screen.getWindow().getDecorView(), text)).getText().toString());
        return screen;
    }
}
