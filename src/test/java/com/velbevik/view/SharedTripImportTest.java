/*
 * Runs the load-trip flow against a local HttpServer, which serves one trip as JSON under /trips.
 * The static AccountUtils.serverUrl and LoadTripTask.tripPageUrl are pointed at that server for
 * the test and restored in finally. The trip list is opened from a plain activity and its only row
 * is tapped. The test then checks the day page and the trip plan stored in the guide database.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.depaso.euskadiguide.R;
import com.sun.net.httpserver.HttpServer;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.AccountUtils;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.view.trip.TripPlanTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

/** Load an itinerary: the account server lists the user's trips; the one picked becomes the trip, with its visits. */
@RunWith(RobolectricTestRunner.class)
public class SharedTripImportTest {

    @Test
    public void aSharedTripIsLoadedWithItsVisits() throws Exception {
        TripPlanTest.forgetEarlierApplication();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        assertTrue(OfflineDataManager.unpackDatabase("main", false, app, null));
        // Port 0 lets the system pick a free port; the real port is read back at 202.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // one trip: San Juan de Gaztelugatxe (5004) on day 1 in the morning, the Peine del Viento (5006) on day 2 in the afternoon
        server.createContext("/trips", exchange -> {
            byte[] body = ("{\"trips\":[{\"id\":77,\"title\":\"Coast trip\",\"start_date\":1782864000000,\"end_date\":1783036800000,\"reference\":\"abc\",\"status\":5,"
                    + "\"attachments\":[{\"poi_id\":5004,\"day_number\":1,\"period_type_id\":1,\"order_in_period\":1},"
                    + "{\"poi_id\":5006,\"day_number\":2,\"period_type_id\":2,\"order_in_period\":1}]}]}").getBytes("UTF-8");
            // The length given is the byte count of the UTF-8 body, which is what the client
            // reads.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends the response, so the client's read of the body completes.
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both fields are static, so their old values are saved here for finally to put back;
        // otherwise later tests in the same JVM would still reach this server.
        String accountUrl = AccountUtils.serverUrl;
        String pageUrl = LoadTripTask.tripPageUrl;
        AccountUtils.serverUrl = base;
        // The trailing slash matters: the trip's reference "abc" is appended to give base +
        // "/trip/abc", as checked at 218.
        LoadTripTask.tripPageUrl = base + "/trip/";
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            ActivityNavigator.getInstance().openLoadTrip(from);
            FragmentActivity list = TripPlanTest.next(from);
            assertTrue(TripPlanTest.page(list).contains("Coast trip"));
            ((RecyclerView) list.findViewById(R.id.tripsRV)).getChildAt(0).performClick();
            TripPlanTest.settle();
            String day = TripPlanTest.page(TripPlanTest.next(list));
            // MORNING| must appear, with Gaztelugatxe after it, so that visit sits under the
            // morning heading; the whole page is the failure message.
            assertTrue(day, day.contains("MORNING|") && day.indexOf("San Juan de Gaztelugatxe") > day.indexOf("MORNING"));
            int trip = new AttractionDao(app, "euskadi").getTripPlan().id;
            // The two attachments must be stored as the two visits of the trip now saved, in the
            // form TripPlanTest.visits writes them.
            assertEquals("[4:1:1:1, 6:2:2:1]", TripPlanTest.visits(app, trip));
            assertEquals(base + "/trip/abc", new AttractionDao(app, "euskadi").getTripPlan().webPage);
        } finally {
            AccountUtils.serverUrl = accountUrl;
            LoadTripTask.tripPageUrl = pageUrl;
            server.stop(0);
        }
    }
}
