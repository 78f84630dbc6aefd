/*
 * Runs the guide's content update and its suggestion uploads against a local HttpServer on a free
 * port. The server answers updates.json with one update or with 204, serves that update's body,
 * and records every body posted to /suggestions. setUp points Synchronisation's static server URLs
 * at it. Robolectric only records started services, so the tests run AutoSyncManadgerIntentService
 * by hand, taking each started intent and calling onStartCommand while the main looper runs, until
 * a screen closes or a database row shows the work is done. tearDown stops the server and clears
 * the singletons again.
 */
package com.velbevik.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.services.AutoSyncHelper;
import com.velbevik.dao.services.AutoSyncManadgerIntentService;
import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.ActivityHelper;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.time.BrowserMode;
import com.velbevik.time.HtmlSource;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.GuideRateReviewActivity;
import com.velbevik.view.component.RatingBarWithView;
import com.velbevik.view.MorePanelListActivity;
import com.velbevik.view.SynchronisationTaskUpdateActivity;
import com.velbevik.view.browse.GuideBrowserListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Content updates (updates.json, one update merged into the guide tables) and the uploads to the suggestion server.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronisationTest {

    /**
     * One update: POI 5003 under a new name, POI 2601 added with street and house number, plus
     * 2601's category 103 and its location; each top-level key names a kind of guide row.
     */
    static final String UPDATE = "{\"Poi\": {\"changes\": ["
            + "{\"id\": \"5003\", \"name\": \"Catedral de Santa María\", \"city_id\": \"2001\", \"city_area_id\": \"3001\", \"street\": \"Santa María Kantoia\"},"
            + "{\"id\": \"2601\", \"name\": \"Artium Museum\", \"city_id\": \"2001\", \"city_area_id\": \"3001\", \"street\": \"Francia Kalea\", \"house_no\": \"24\"}]},"
            + "\"PoiCategory\": {\"changes\": [{\"poi_id\": \"2601\", \"category_id\": \"103\"}]},"
            + "\"PoiLocation\": {\"changes\": [{\"poi_id\": \"2601\", \"latitude\": 42.8514, \"longitude\": -2.6686}]}}";

    private Context ctx;
    private HttpServer server;
    private String base;
    /** What updates.json answers: a list of one update, or nothing (204). */
    private volatile boolean hasUpdate = true;
    /**
     * The bodies posted to /suggestions, decoded as UTF-8, in arrival order.
     */
    private final List<String> uploads = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // This must run before getApplication so that singletons built by an earlier test cannot
        // reach this test's database.
        forgetEarlierApplication();
        ctx = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, ctx, null));
        // Port 0 lets the system pick a free port, which base then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/updates.json", exchange -> {
            // The body is built per request because base is only known after the server exists;
            // its data URL points back at this server's /updates/1.json.
            byte[] body = ("{\"updates\": [{\"data\": \"" + base + "/updates/1.json\", \"timestamp\": 1760000000}]}").getBytes("UTF-8");
            // With hasUpdate false the reply is 204, and a length of -1 tells HttpServer to send
            // no body.
            exchange.sendResponseHeaders(hasUpdate ? 200 : 204, hasUpdate ? body.length : -1);
            if (hasUpdate) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.createContext("/updates/1.json", exchange -> {
            // The update is sent in ISO-8859-1 while the list is UTF-8, and the accented name must
            // still arrive intact in the table, as the first test checks.
            byte[] body = UPDATE.getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/suggestions", exchange -> {
            uploads.add(read(exchange.getRequestBody()));
            // 201 with no body.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
        // These are static fields, so they reach every Synchronisation made after this, including
        // the ones the service creates.
        Synchronisation.updateServerUrl = base;
        Synchronisation.suggestServerUrl = base;
    }

    @After
    public void tearDown() throws Exception {
        // A delay of 0 stops the server at once, without waiting for exchanges still open.
        server.stop(0);
        forgetEarlierApplication(); // later tests open their own copy of the guide, without this update
    }

    /** The program's singletons keep the application of an earlier test. */
    public static void forgetEarlierApplication() throws Exception {
        // Each class is tried for each of the three field names, and a name the class lacks is
        // skipped; set(null, null) clears static fields.
        for (Class<?> c : new Class<?>[]{PreferencesHelper.class, AppPreferences.class, StoragePaths.class, SessionUtils.class}) {
            for (String name : new String[]{"instance", "appContext", "guideKey"}) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    f.set(null, null);
                } catch (NoSuchFieldException e) {
                    // not kept by this class
                }
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop reads until read returns -1 (end of stream); a 0 would also end it.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Runs "Update the guide" from the More panel: the sync screen and the service it starts, until the screen closes. */
    private void updateTheGuide() throws Exception {
        Activity more = Robolectric.buildActivity(MorePanelListActivity.class).setup().get();
        // This should open SynchronisationTaskUpdateActivity, which the next lines check and then
        // build from the recorded intent.
        ActivityHelper.checkConnectionAndUpdate((AbstractMtripActivity) more);
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals(SynchronisationTaskUpdateActivity.class.getName(), next.getComponent().getClassName());
        Activity sync = Robolectric.buildActivity(SynchronisationTaskUpdateActivity.class, next).setup().get();
        // The sync screen starts the service, and nothing runs it unless runServicesUntilFinished
        // does.
        runServicesUntilFinished(sync);
        // The sync screen closes with RESULT_OK when the update went through.
        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
    }

    @SuppressWarnings("unchecked")
    static void runServicesUntilFinished(Activity screen) throws Exception {
        // A 30 s cap: each round drains the started services, runs the main looper and waits 50
        // ms, so work the service posts back can finish.
        long end = System.currentTimeMillis() + 30000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // Only this service is run; any other started intent is taken off the queue and
                // dropped.
                if (service.getComponent().getClassName().endsWith("AutoSyncManadgerIntentService")) {
                    ServiceController<? extends Service> c = Robolectric.buildService(
                            (Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service).create();
                    // onStartCommand is called directly, with start id 1.
                    c.get().onStartCommand(service, 0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The test fails if 30 s pass without the screen finishing.
        assertTrue("the screen closes when the service is done", screen.isFinishing());
    }

    private List<String> sightsList() throws Exception {
        // A bare Activity serves as the launcher, so the intent for the list can be caught and
        // built.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.getInstance().openBrowserList(home, false, BrowserMode.GUIDE, 10, -1);
        Activity list = Robolectric.buildActivity(GuideBrowserListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // About 1 s (20 rounds of 50 ms) for the list to load its rows before its texts are read.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<String> texts = new ArrayList<>();
        collect(list.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Walks the view tree depth-first and collects the text of every TextView, in tree order.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Update the guide: the renamed POI shows its new name in its list and the new POI appears; a second run finds no update. */
    @Test
    public void anUpdateLandsInTheGuideAndASecondRunFindsNone() throws Exception {
        // The first run fetches the list, downloads /updates/1.json and applies it.
        updateTheGuide();
        List<String> sights = sightsList();
        assertTrue(sights.toString(), sights.contains("Catedral de Santa María"));
        // The old name of 5003 is gone from the list, so the change replaced the row rather than
        // adding a second one.
        assertFalse(sights.contains("Santa María Cathedral"));
        assertTrue(sights.toString(), sights.contains("Artium Museum"));

        // The second run gets 204, yet it must still close with RESULT_OK, keep the update and
        // leave a last-update date for the guide.
        hasUpdate = false;
        updateTheGuide();
        assertTrue(AppPreferences.getInstance(ctx).getLongPref("KY_LAST_UPDATE_DATE_euskadi", 0L) > 0);
        assertTrue(sightsList().contains("Artium Museum"));
    }

    /** applyUpdates: a change updates the row of its ZIDMTRIP or inserts it; a removal deletes it (a POI is deactivated). */
    @Test
    public void applyUpdatesInsertsUpdatesAndRemovesByZidmtrip() throws Exception {
        AttractionDao dao = PreferencesHelper.getInstance(ctx).getDao(ctx);
        int version = dao.getVersion();
        JSONObject update = new JSONObject(UPDATE);
        // Besides UPDATE, this adds the removal of currency 2402, the removal of POI 5006 and one
        // BoundingBox change.
        update.put("Currency", new JSONObject("{\"removals\": [2402]}"));
        update.getJSONObject("Poi").put("removals", new org.json.JSONArray("[5006]"));
        update.put("BoundingBox", new JSONObject("{\"changes\": [{\"id\": 7, \"city_id\": 2001, \"min_latitude\": 43.2, \"max_latitude\": 43.4}]}"));
        // The second argument is the update's timestamp, the same value the server's list gives.
        assertTrue(new Synchronisation(ctx, dao).applyUpdates(update, 1760000000L));

        assertTrue(dao.hasResults("select 1 from zattraction where zidmtrip=5003 and zname='Catedral de Santa María'"));
        assertFalse(dao.hasResults("select 1 from zattraction where zname='Santa María Cathedral'"));
        assertTrue(dao.hasResults("select 1 from zattraction a join zcategory c on a.zcategory=c.z_pk "
                + "where a.zidmtrip=2601 and a.zname='Artium Museum' and c.zidmtrip=103 and a.zisactive=1"));
        // A Poi removal keeps the row with zisactive=0, while the currency removal deletes row
        // 2402 and leaves 2401 in place.
        assertTrue(dao.hasResults("select 1 from zattraction where zidmtrip=5006 and zisactive=0"));
        assertFalse(dao.hasResults("select 1 from zcurrency where zidmtrip=2402"));
        assertTrue(dao.hasResults("select 1 from zcurrency where zidmtrip=2401"));
        // a bounding box, tied to its city's row (server id 2001)
        assertTrue(dao.hasResults("select 1 from zboundingbox where zidmtrip=7 and zcity=1 and zminlatitude=43.2 and zmaxlatitude=43.4"));
        // Applying the update changes the database version.
        assertTrue(dao.getVersion() != version);
    }

    /** Rate a POI: the sync the rating starts sends it, with the reviewer's name, to the suggestion server, and it is marked as sent. */
    @Test
    public void aRatingReachesTheSuggestionServerAndIsMarkedSent() throws Exception {
        Activity poi = Robolectric.buildActivity(MorePanelListActivity.class).setup().get();
        ActivityNavigator.openRateReview(poi, 1, true, true);
        Activity rate = Robolectric.buildActivity(GuideRateReviewActivity.class, shadowOf(poi).getNextStartedActivity()).setup().get();
        ((RatingBarWithView) rate.findViewById(R.id.ratingBarWV)).setRating(3f);
        ((TextView) rate.findViewById(R.id.nameET)).setText("Ane");
        ((TextView) rate.findViewById(R.id.reviewET)).setText("Worth the queue");
        // Saving stores the rating and the name in the background and starts the sync service.
        rate.findViewById(R.id.saveBtn).performClick();
        AttractionDao dao = PreferencesHelper.getInstance(ctx).getDao(ctx);
        long end = System.currentTimeMillis() + 20000;
        // the rating, then the name, are stored in the background; the screen closes once both are
        while (System.currentTimeMillis() < end && !rate.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The shared 20 s deadline covers both loops; this one runs each started service until
        // attraction row 1's rating is marked as suggested.
        while (System.currentTimeMillis() < end && !dao.hasResults("select 1 from zuserrating where zattraction=1 and zalreadysuggested=1")) {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(AutoSyncManadgerIntentService.class, service).create().get().onStartCommand(service, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(dao.hasResults("select 1 from zuserrating where zattraction=1 and zalreadysuggested=1"));
        String sent = String.join("\n", uploads);
        // The rating on attraction row 1 is sent with poi_id 5001, together with the reviewer's
        // name.
        assertTrue(sent, sent.contains("poi_rating") && sent.contains("\"poi_id\":5001") && sent.contains("\"name\":\"Ane\""));
    }

    /** Errors reported on a place (its prices, its opening hours): the uploads' sync sends each under the key of its kind. */
    @Test
    public void aCorrectionReachesTheSuggestionServerUnderTheKeyOfItsKind() throws Exception {
        AttractionDao dao = PreferencesHelper.getInstance(ctx).getDao(ctx);
        // Each correction is saved under the code of its HtmlSource kind, and that code later
        // picks its key in the upload.
        assertTrue(dao.saveToTrip(5001, "12 euros 1711", HtmlSource.PRICING_INFOS.code));
        assertTrue(dao.saveToTrip(5001, "Closed on Mondays 1711", HtmlSource.OPENING_HOURS.code));
        // Starting the sync with argument 1 only records a service intent; the loop below runs it.
        AutoSyncHelper.startSyncService(ctx, 1);
        long end = System.currentTimeMillis() + 20000;
        // The loop runs until no correction rows remain or 20 s pass, and the uploads are checked
        // afterwards.
        while (System.currentTimeMillis() < end && dao.hasPoiCorrectionRows()) {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(AutoSyncManadgerIntentService.class, service).create().get().onStartCommand(service, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String sent = String.join("\n", uploads);
        // Each correction goes under the key of its kind: pricing_infos for prices, opening_hours
        // for opening hours.
        assertTrue(sent, sent.contains("poi_correction") && sent.contains("\"pricing_infos\":\"12 euros 1711\"")
                && sent.contains("\"opening_hours\":\"Closed on Mondays 1711\""));
    }
}
