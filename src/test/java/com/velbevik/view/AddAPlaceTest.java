/*
 * Drives the adding of a place through Robolectric screens: the home screen opens the guide's
 * browser list, the list's add button opens a category dialog, choosing Monuments starts
 * AddAPoiEditActivity, and the form's add button saves it. Each test first calls
 * PoiDetailDaoTest.forgetGuideOfEarlierTests and unpacks the euskadi database. One test reads the
 * saved row back from the guide's SQLite file and follows the place into the list and onto its
 * page. The other points the static Synchronisation.suggestServerUrl at a local HTTP server, runs
 * the sync service by hand until an upload arrives, and restores the URL afterwards.
 */
package com.velbevik.view;

import static com.velbevik.Launch.find;
import static com.velbevik.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.PoiDetailDaoTest;
import com.velbevik.dao.services.AutoSyncManadgerIntentService;
import com.velbevik.license.Synchronisation;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.time.BrowserMode;
import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.poi.AbstractGuideHtmlPoiActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Adding a private place from a subject's list: the form's values land in the guide and the list shows it. */
@RunWith(RobolectricTestRunner.class)
public class AddAPlaceTest {

    /** A place shared with the other travellers: the sync its save starts uploads it to the suggestion server. */
    @Test
    public void aSharedPlaceReachesTheSuggestionServer() throws Exception {
        PoiDetailDaoTest.forgetGuideOfEarlierTests();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, context, null));
        // The server's handler adds each request body here as one string; the polling loop below
        // stops once the list is non-empty.
        final List<String> uploads = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back below to build the server
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/suggestions", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            // Copies the body in 4096-byte chunks until read returns no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            uploads.add(body.toString("UTF-8"));
            // Status 201 with a length of -1 sends no response body.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
        // The static URL is saved here and put back in the finally block, so later tests see the
        // original server.
        String suggestServer = Synchronisation.suggestServerUrl;
        Synchronisation.suggestServerUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Activity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
            ActivityNavigator.getInstance().openBrowserList(home, false, BrowserMode.GUIDE, 10, -1);
            // Robolectric only records the intent a screen starts, so the test builds the next
            // activity from that intent itself.
            Activity list = Robolectric.buildActivity(GuideBrowserListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            idle();
            list.findViewById(R.id.addNewPoiBtn).performClick();
            idle();
            // find returns the text view labelled Monuments in the category dialog, and its parent
            // is the list that holds the categories.
            ListView categories = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Monuments").getParent();
            int monuments = 0;
            // The row's position is looked up by the items' text, so the test does not rely on the
            // order of the categories.
            while (!"Monuments".equals(categories.getAdapter().getItem(monuments).toString())) {
                monuments++;
            }
            // Clicks that row, passing its position as the item id as well.
            categories.performItemClick(null, monuments, monuments);
            idle();
            Activity form = Robolectric.buildActivity(AddAPoiEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
            idle();
            ((TextView) form.findViewById(R.id.nameET)).setText("Txoko 1711");
            // shared with the other travellers
            form.findViewById(R.id.shareWithOtherTravellersSBtn).performClick();
            form.findViewById(R.id.addAPoiBtn).performClick();
            // Waits at most 20 seconds for an upload.
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end && uploads.isEmpty()) {
                // Started services are only recorded as well, so each start of the sync service is
                // run by building the service and calling onStartCommand directly.
                Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (service != null && service.getComponent().getClassName().equals(AutoSyncManadgerIntentService.class.getName())) {
                    Robolectric.buildService(AutoSyncManadgerIntentService.class, service).create().get().onStartCommand(service, 0, 1);
                }
                // Runs the callbacks posted to the main looper, then sleeps briefly so the server
                // thread and any background work can progress.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Joins all bodies, so the failure message shows what was sent.
            String sent = String.join("\n", uploads);
            assertTrue(sent, sent.contains("poi_suggestion") && sent.contains("Txoko 1711"));
        } finally {
            Synchronisation.suggestServerUrl = suggestServer;
            server.stop(0);
        }
    }

    @Test
    public void aPrivatePlaceAddedFromTheListIsStoredAndListed() throws Exception {
        PoiDetailDaoTest.forgetGuideOfEarlierTests();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, context, null));
        Activity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ActivityNavigator.getInstance().openBrowserList(home, false, BrowserMode.GUIDE, 10, -1);
        Activity list = Robolectric.buildActivity(GuideBrowserListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        list.findViewById(R.id.addNewPoiBtn).performClick();
        idle();
        // the category picker: Monuments
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ListView categories = (ListView) find(picker, "Monuments").getParent();
        int monuments = 0;
        while (!"Monuments".equals(categories.getAdapter().getItem(monuments).toString())) {
            monuments++;
        }
        categories.performItemClick(null, monuments, monuments);
        idle();

        // Kept so it can be handed back as the form's result once the place is saved.
        Intent formIntent = shadowOf(list).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(AddAPoiEditActivity.class, formIntent).setup().get();
        idle();
        ((TextView) form.findViewById(R.id.nameET)).setText("Casa Ane 1711");
        ((TextView) form.findViewById(R.id.streetET)).setText("Kale Nagusia");
        ((TextView) form.findViewById(R.id.houseNumberET)).setText("7");
        ((TextView) form.findViewById(R.id.municipalityET)).setText("Durango");
        ((TextView) form.findViewById(R.id.zipCodeET)).setText("48200");
        ((TextView) form.findViewById(R.id.descriptionTV)).setText("Our flat.");
        form.findViewById(R.id.addAPoiBtn).performClick();
        idle();
        // A successful save closes the form.
        assertTrue(form.isFinishing());

        // Opens the guide's place database read-only, at the path that StoragePaths.poiDbName
        // gives for the euskadi guide.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(StoragePaths.poiDbName("euskadi", context)).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        // Joins the chosen category, and joins the description with a left join, so a place
        // without a description would still give a row.
        Cursor row = db.rawQuery("select a.ZSTREET, a.ZHOUSENO, a.ZMUNICIPALITY, a.ZZIP, a.ZISPRIVATE, c.ZIDMTRIP, d.ZTEXTHTML, d.ZLANGUAGE"
                + " from ZATTRACTION a join ZCATEGORY c on c.Z_PK = a.ZCATEGORY left join ZDESCRIPTION d on d.ZATTRACTION = a.Z_PK"
                + " where a.ZNAME = 'Casa Ane 1711'", null);
        assertTrue(row.moveToFirst());
        // Expected values: the address fields as typed, ZISPRIVATE set to 1, a ZIDMTRIP of 103 for
        // the Monuments category, and the description stored with language en.
        assertEquals("Kale Nagusia|7|Durango|48200|1|103|Our flat.|en", row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2)
                + "|" + row.getString(3) + "|" + row.getInt(4) + "|" + row.getInt(5) + "|" + row.getString(6) + "|" + row.getString(7));
        row.close();
        db.close();

        // Delivers RESULT_OK to the list as if the form had returned, and the next assertion
        // checks that the list then shows the new place.
        shadowOf(list).receiveResult(formIntent, Activity.RESULT_OK, null);
        idle();
        assertNotNull(find(list.getWindow().getDecorView(), "Casa Ane 1711"));

        // its page: the user's own place can be edited (a guide place is reported instead)
        View listed = find(list.getWindow().getDecorView(), "Casa Ane 1711");
        // Climbs from the title text to the nearest ancestor with a click listener, which is the
        // list row.
        while (!listed.hasOnClickListeners()) {
            listed = (View) listed.getParent();
        }
        listed.performClick();
        Activity page = Robolectric.buildActivity(GuideHtmlPoiBrowserActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        // The page shows its place in the current fragment, and that fragment's view holds the
        // place's controls.
        View place = ((Fragment) ((AbstractGuideHtmlPoiActivity) page).currentFragment()).getView();
        assertNotNull(find(place, "Casa Ane 1711"));
        assertEquals(View.VISIBLE, place.findViewById(R.id.editPoiInc).getVisibility());
        assertEquals(View.GONE, place.findViewById(R.id.reportErrorBtn).getVisibility());
    }
}
