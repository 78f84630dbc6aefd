/*
 * Two Robolectric tests drive the voyage screens against a local HTTP server that stands in for
 * the account server. Each test unpacks the bundled databases, flags voyage 9001 for update in the
 * main database, and points the static AccountUtils.serverUrl at the server. It then opens
 * GuideVoyageActivity through ActivityNavigator.openVoyage. The first test checks the requests the
 * server recorded, the listed items, the downloaded documents and the document pages. The second
 * test steers the screens with the Launch helpers and then inspects the alarm that the second
 * fetch scheduled. Both tests put the URL back and stop the server in finally blocks, so neither
 * leaks into later tests.
 */
package com.velbevik.view.voyage;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

import com.sun.net.httpserver.HttpServer;
import com.velbevik.ActivityNavigator;
import com.velbevik.Launch;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.storage.AccountUtils;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.view.GuideVoyageActivity;
import com.velbevik.view.GuideVoyageDocumentsActivity;
import com.velbevik.view.fragment.DocumentsDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A voyage marked for update is fetched again from the account server (AccountUtils.serverUrl) when it opens,
 * with its items and its documents, which the download service it starts fetches; a PDF opens on its first page.
 * A fetched flight opens on its details, and gets its check-in reminder when the voyage is fetched again; the fetched agency shows. */
@RunWith(RobolectricTestRunner.class)
public class VoyageFetchTest {

    /**
     * Server reply for the voyage: one train item (id 2301) and two documents. The document urls
     * begin with the placeholder SERVER, which the handler replaces with the server's own address,
     * so the download service fetches them from this same server.
     */
    private static final String VOYAGE = "{\"voyages\":[{\"id\":9001,\"description\":\"Three days in the Basque Country.\",\"timestamp\":1,"
            + "\"voyage_items\":[{\"transport_id\":2301,\"transports\":{\"id\":2301,\"transport_type\":\"train\","
            + "\"departure\":\"2025-06-04T09:00:00\",\"arrival\":\"2025-06-04T10:30:00\",\"departure_has_time\":true,"
            + "\"departure_city\":\"Bilbao\",\"arrival_city\":\"San Sebastián\"}}],"
            + "\"documents\":[{\"id\":2301,\"name\":\"Hotel voucher\",\"url\":\"SERVER/documents/voucher.txt\"},"
            + "{\"id\":2302,\"name\":\"Train tickets\",\"url\":\"SERVER/documents/tickets.pdf\"}]}]}";

    /** Two pages: 200 x 100 points, then 300 x 400. */
    private static final String PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] >> endobj\n"
            + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n";

    /**
     * Collects the text of every shown TextView, depth first in child order. A view counts as
     * shown only if it and all its ancestors are visible. Because the order of out follows the
     * layout, the indexOf order checks below can work.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void theVoyageIsFetchedFromTheAccountServer() throws Exception {
        com.velbevik.view.trip.TripPlanTest.forgetEarlierApplication();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        assertTrue(OfflineDataManager.unpackDatabase("main", false, app, null));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(StoragePaths.getInstance(app).getDatabaseDir() + "/"
                + StoragePaths.poiDbName("main", app), null, SQLiteDatabase.OPEN_READWRITE);
        // The ZSHOULDUPDATE flag on voyage 9001 is what the assertions rely on to see GET
        // /voyages/9001 and its confirm POST once the voyage opens.
        db.execSQL("update ZVOYAGE set ZSHOULDUPDATE = 1 where ZIDMTRIP = 9001");
        // Closed before any activity starts, so the app opens the database on its own.
        db.close();
        List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back into address after binding;
        // a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        // One handler serves every path and records each request as method plus path in asked,
        // which the test thread reads later.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(exchange.getRequestMethod() + " " + path);
            // The body is chosen by path suffix. /confirm gets an empty JSON object, .txt gets the
            // voucher text, .pdf gets the two-page PDF, and anything else gets the voyage. For
            // example, GET /documents/tickets.pdf receives PDF.
            byte[] body = (path.endsWith("/confirm") ? "{}" : path.endsWith(".txt") ? "Hotel Carlton, voucher HC-55821"
                    : path.endsWith(".pdf") ? PDF : VOYAGE.replace("SERVER", address)).getBytes("UTF-8");
            // The length is the byte count, not the char count, because the voyage holds the
            // non-ASCII "San Sebastián", which takes more bytes than chars in UTF-8.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String before = AccountUtils.serverUrl;
        // The old value is kept in before and restored in finally even if an assertion fails.
        AccountUtils.serverUrl = address;
        try {
            // A bare Activity serves only as the caller of openVoyage. The intent it records is
            // used to build the real GuideVoyageActivity.
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            ActivityNavigator.getInstance().openVoyage(from);
            Activity voyage = Robolectric.buildActivity(GuideVoyageActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
            // Alternates running queued main-looper work with real sleeps, 8 rounds of 300 ms (2.4
            // s). This gives work that finishes off the main thread time to post back and be run.
            for (int i = 0; i < 8; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(300);
            }
            List<String> shown = new ArrayList<>();
            texts(voyage.getWindow().getDecorView(), shown);
            // the voyage was asked for and confirmed, and its new train is listed after the flight
            assertTrue(asked.toString(), asked.contains("GET /voyages/9001") && asked.contains("POST /voyages/9001/confirm"));
            // Joined with | so order can be compared in one string. The contains check is needed
            // because indexOf returns -1 for a missing flight, which would let any found train
            // pass the comparison.
            String page = String.join("|", shown);
            assertTrue(page, page.indexOf("Bilbao - San Sebastián") > page.indexOf("Madrid - Bilbao") && page.contains("Madrid - Bilbao"));
            // its documents are downloaded by the service the fetch started, and listed under the header's documents button
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // Robolectric only records the started service's intent. The service is therefore
            // built and given onStartCommand by hand, with startId 1, so the downloads actually
            // run.
            Robolectric.buildService(DownloadManadgerCTIntentService.class, download).create().get().onStartCommand(download, 0, 1);
            // The PDF is expected under the graphics root as doc_ followed by its document id,
            // 2302.
            File pdf = new File(StoragePaths.getInstance(app).getGraphicsDirRoot() + "/doc_2302");
            // Waits at most 50 x 100 ms (5 s) until both the PDF file exists and the server has
            // seen the voucher request.
            for (int i = 0; i < 50 && !(pdf.exists() && asked.contains("GET /documents/voucher.txt")); i++) Thread.sleep(100);
            voyage.findViewById(R.id.tripDocumentsTV).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The lookup finds the dialog only if it was shown under the tag
            // DocumentsDialogFragment.class.toString().
            DialogFragment documents = (DialogFragment) ((FragmentActivity) voyage).getSupportFragmentManager()
                    .findFragmentByTag(DocumentsDialogFragment.class.toString());
            ListView list = (ListView) documents.getDialog().findViewById(R.id.listView);
            shown.clear();
            texts(list, shown);
            assertTrue(shown.toString(), shown.contains("Hotel voucher") && shown.contains("Train tickets"));
            // Header rows come first in a ListView. With one header the rows are 0 for the header,
            // 1 for the voucher and 2 for the tickets, in the order the server sent them.
            // getChildAt uses the same index while the list is at its top.
            int tickets = list.getHeaderViewsCount() + 1;
            list.performItemClick(list.getChildAt(tickets), tickets, 2);
            // The document viewer is built from the intent the click made the voyage screen start.
            Activity pages = Robolectric.buildActivity(GuideVoyageDocumentsActivity.class, shadowOf(voyage).getNextStartedActivity()).setup().get();
            // 4 rounds of 300 ms (1.2 s) let the pages load and render.
            for (int i = 0; i < 4; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(300);
            }
            // the PDF opens on its first page (the next page's button shows); the text document beside it on its text
            View pdfPage = pages.findViewById(R.id.next);
            while (pdfPage.findViewById(R.id.image) == null) pdfPage = (View) pdfPage.getParent();
            // The page container is the nearest ancestor of the next button that holds an image.
            // Its bitmap must be 200 x 100, the first page's MediaBox, not 300 x 400, and only the
            // next button may show, as on a first page.
            Bitmap first = ((BitmapDrawable) ((ImageView) pdfPage.findViewById(R.id.image)).getDrawable()).getBitmap();
            assertTrue(first.getWidth() + "x" + first.getHeight(), first.getWidth() == 200 && first.getHeight() == 100
                    && pdfPage.findViewById(R.id.next).getVisibility() == View.VISIBLE
                    && pdfPage.findViewById(R.id.previous).getVisibility() == View.INVISIBLE);
            shown.clear();
            texts(pages.getWindow().getDecorView(), shown);
            // The voucher text comes from the .txt the server served, shown as text in the same
            // viewer.
            assertTrue(shown.toString(), shown.contains("Hotel Carlton, voucher HC-55821"));
        } finally {
            AccountUtils.serverUrl = before;
            server.stop(0);
        }
    }

    /** A flight fetched with its reservation code and its airline's check-in link, leaving in three days; and the agency. */
    private static String flightVoyage(long departure) {
        // Formats times as local wall time with no offset, in the zone the JSON gives both
        // airports. The arrival is 4,200,000 ms, or 70 minutes, after departure.
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        local.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
        return "{\"voyages\":[{\"id\":9001,\"description\":\"Three days in the Basque Country.\",\"timestamp\":1,"
                + "\"group_infos\":[{\"id\":2402,\"name\":\"Euskal Bidaiak\",\"address1\":\"Calle Mayor 5, 20003 Donostia\",\"city\":\"Donostia\","
                + "\"zip\":\"20003\",\"country\":\"Spain\",\"phone\":\"+34 943 000 111\",\"language_code\":\"en\"}],"
                + "\"voyage_items\":[{\"transport_id\":2311,\"transports\":{\"id\":2311,\"transport_type\":\"plane\","
                + "\"departure\":\"" + local.format(new Date(departure)) + "\",\"arrival\":\"" + local.format(new Date(departure + 4200000L)) + "\","
                + "\"departure_has_time\":true,\"departure_city\":\"Barcelona\",\"arrival_city\":\"Bilbao\",\"departure_airport\":\"Barcelona El Prat\","
                + "\"transport_departure_airport\":{\"iata\":\"BCN\",\"city\":\"Barcelona\",\"time_zone_region_name\":\"Europe/Madrid\"},"
                + "\"transport_arrival_airport\":{\"iata\":\"BIO\",\"city\":\"Bilbao\",\"time_zone_region_name\":\"Europe/Madrid\"},"
                + "\"airline_company\":\"Vueling\",\"transport_number\":\"VY 1432\",\"reservation_reference\":\"VYQ7ZD\","
                + "\"transport_airline_check_in_links\":{\"en\":\"https://checkin.vueling.example\"}}}]}]}";
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFetchedFlightOpensGetsItsCheckInReminderAndTheFetchedAgencyShows() throws Exception {
        com.velbevik.view.trip.TripPlanTest.forgetEarlierApplication();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        assertTrue(OfflineDataManager.unpackDatabase("main", false, app, null));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(StoragePaths.getInstance(app).getDatabaseDir() + "/"
                + StoragePaths.poiDbName("main", app), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update ZVOYAGE set ZSHOULDUPDATE = 1 where ZIDMTRIP = 9001");
        db.close();
        // Three days ahead: 3 x 24 x 3600 x 1000 = 259,200,000 ms, computed as a long because of
        // the final L.
        long departure = System.currentTimeMillis() + 3 * 24 * 3600 * 1000L;
        // Built once, so every fetch, including the second one after the pull, returns the same
        // departure.
        byte[] voyageJson = flightVoyage(departure).getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith("/confirm") ? "{}".getBytes("UTF-8") : voyageJson;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String before = AccountUtils.serverUrl;
        AccountUtils.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // A static switch in Launch, set for this test only and cleared in finally.
        Launch.clock = true;
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            ActivityNavigator.getInstance().openVoyage(from);
            // Cleared first so that peekLast refers to the voyage controller added next. follow
            // takes a screen and a time limit in ms and returns an Activity.
            Launch.screens.clear();
            Launch.screens.add(Robolectric.buildActivity(GuideVoyageActivity.class, shadowOf(from).getNextStartedActivity()).setup());
            Activity voyage = Launch.follow(Launch.screens.peekLast(), 10000);
            // The prompt may or may not appear, so the test taps Later only when its text is
            // shown.
            if (Launch.texts(Launch.top(voyage)).contains("Later")) {
                // the voyage's guide is not downloaded yet: not now
                Launch.tap(voyage, "Later");
                Launch.follow(Launch.screens.peekLast(), 3000);
            }
            // the fetched flight opens on its details
            Launch.tap(voyage, "Barcelona - Bilbao");
            Launch.follow(Launch.screens.peekLast(), 3000);
            List<String> shown = Launch.texts(Launch.top(voyage));
            // The airport codes, flight number and reservation reference all come from the fetched
            // JSON, not from the unpacked database.
            assertTrue(shown.toString(), shown.contains("BCN") && shown.contains("BIO") && shown.contains("VY 1432") && shown.contains("VYQ7ZD"));
            Launch.tap(voyage, "#backBtn");
            Launch.follow(Launch.screens.peekLast(), 3000);
            // the fetched agency, with its address
            Launch.tap(voyage, voyage.getString(R.string.Your_agency));
            Activity agency = Launch.follow(Launch.screens.peekLast(), 5000);
            shown = Launch.texts(Launch.top(agency));
            assertTrue(shown.toString(), shown.contains("Euskal Bidaiak") && shown.contains("Calle Mayor 5, 20003 Donostia"));
            // Back from the agency screen; the voyage activity returned by follow is the one
            // pulled next.
            agency.onBackPressed();
            voyage = Launch.follow(Launch.screens.peekLast(), 5000);
            // pulled down, the voyage is fetched again and the flight's check-in reminder is set a day before it leaves
            Launch.pull(voyage);
            Launch.follow(Launch.screens.peekLast(), 10000);
            // The next scheduled alarm must exist and carry the reminder for transport 2311.
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
            assertTrue(alarm != null);
            Intent reminder = shadowOf(alarm.operation).getSavedIntent();
            // The extra keys are compared exactly as the app spells them.
            assertEquals(2311, reminder.getIntExtra("TRANSPORT_ID_KET", 0));
            assertEquals("https://checkin.vueling.example", reminder.getStringExtra("ONLINE_CHECKING_URL"));
            // Expected delay from now to the trigger is departure minus one day minus now, about 2
            // days or 172,800,000 ms. The test expects a trigger on the elapsed-realtime clock,
            // and the 120,000 ms tolerance absorbs the time the test itself took.
            long expected = departure - 24 * 3600 * 1000L - System.currentTimeMillis();
            assertEquals(expected, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime(), 120000);
        } finally {
            // Cleared along with the URL so that later tests start with the default clock
            // behaviour.
            Launch.clock = false;
            AccountUtils.serverUrl = before;
            server.stop(0);
        }
    }
}
