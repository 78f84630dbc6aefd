package com.velbevik.view.voyage;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

import com.sun.net.httpserver.HttpServer;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.AccountUtils;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.Utils;
import com.velbevik.view.GuideVoyageActivity;
import com.velbevik.view.GuideVoyageDocumentsActivity;
import com.velbevik.view.fragment.DocumentsDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A voyage marked for update is fetched again from the account server (AccountUtils.serverUrl) when it opens,
 * with its items and its documents. */
@RunWith(RobolectricTestRunner.class)
public class VoyageFetchTest {

    private static final String VOYAGE = "{\"voyages\":[{\"id\":9001,\"description\":\"Three days in the Basque Country.\",\"timestamp\":1,"
            + "\"voyage_items\":[{\"transport_id\":2301,\"transports\":{\"id\":2301,\"transport_type\":\"train\","
            + "\"departure\":\"2025-06-04T09:00:00\",\"arrival\":\"2025-06-04T10:30:00\",\"departure_has_time\":true,"
            + "\"departure_city\":\"Bilbao\",\"arrival_city\":\"San Sebastián\"}}],"
            + "\"documents\":[{\"id\":2301,\"name\":\"Hotel voucher\",\"url\":\"http://127.0.0.1/documents/voucher.txt\"}]}]}";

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
        db.execSQL("update ZVOYAGE set ZSHOULDUPDATE = 1 where ZIDMTRIP = 9001");
        db.close();
        List<String> asked = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/voyages/9001", exchange -> {
            asked.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] body = (exchange.getRequestURI().getPath().endsWith("/confirm") ? "{}" : VOYAGE).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String before = AccountUtils.serverUrl;
        AccountUtils.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            ActivityNavigator.getInstance().openVoyage(from);
            Activity voyage = Robolectric.buildActivity(GuideVoyageActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
            for (int i = 0; i < 8; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(300);
            }
            List<String> shown = new ArrayList<>();
            texts(voyage.getWindow().getDecorView(), shown);
            // the voyage was asked for and confirmed, and its new train is listed after the flight
            assertTrue(asked.toString(), asked.contains("GET /voyages/9001") && asked.contains("POST /voyages/9001/confirm"));
            String page = String.join("|", shown);
            assertTrue(page, page.indexOf("Bilbao - San Sebastián") > page.indexOf("Madrid - Bilbao") && page.contains("Madrid - Bilbao"));
            // its documents: listed under the header's documents button; a text one opens on its text
            Utils.writeTextFile(StoragePaths.getInstance(app).getGraphicsDirRoot() + "/doc_2301", "Hotel Carlton, voucher HC-55821");
            voyage.findViewById(R.id.tripDocumentsTV).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment documents = (DialogFragment) ((FragmentActivity) voyage).getSupportFragmentManager()
                    .findFragmentByTag(DocumentsDialogFragment.class.toString());
            ListView list = (ListView) documents.getDialog().findViewById(R.id.listView);
            shown.clear();
            texts(list, shown);
            assertTrue(shown.toString(), shown.contains("Hotel voucher"));
            list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 1);
            Activity pages = Robolectric.buildActivity(GuideVoyageDocumentsActivity.class, shadowOf(voyage).getNextStartedActivity()).setup().get();
            for (int i = 0; i < 4; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(300);
            }
            shown.clear();
            texts(pages.getWindow().getDecorView(), shown);
            assertTrue(shown.toString(), shown.contains("Hotel Carlton, voucher HC-55821"));
        } finally {
            AccountUtils.serverUrl = before;
            server.stop(0);
        }
    }
}
