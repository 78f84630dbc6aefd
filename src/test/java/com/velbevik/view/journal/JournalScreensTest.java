/*
 * Exercises the journal's note editor and publishing screens under Robolectric, each test starting
 * from a freshly unpacked guide database and a bare host activity. Screens are opened through
 * ActivityNavigator from that host and then built from the intent it recorded, so the tested
 * screen receives exactly the navigator's intent. Publishing goes to local HTTP servers reached by
 * overwriting the static serverUrl fields of ShareBase and AccountUtils. The publish helper types
 * the journal name and taps Publish, returning the screen for the caller to inspect.
 */
package com.velbevik.view.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.Launch;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDao;
import com.velbevik.model.MapMarker;
import com.velbevik.share.ShareBase;
import com.velbevik.storage.AccountUtils;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.view.publish.GuidePublishJournalActivity;
import com.velbevik.view.trip.TripPlanTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

/** The journal's editor and publishing rules. */
@RunWith(RobolectricTestRunner.class)
public class JournalScreensTest {

    private Context app;
    /**
     * Plain activity used only as the starting screen; the intents it starts are read back through
     * shadowOf.
     */
    private Activity from;

    @Before
    public void openTheGuide() throws Exception {
        TripPlanTest.forgetEarlierApplication();
        app = RuntimeEnvironment.getApplication();
        assertTrue(OfflineDataManager.unpackDatabase("euskadi", false, app, null));
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aBlankNoteIsNotSaved() {
        ActivityNavigator.openJournalEditNote(from, -1, -1);
        GuideTripJournalEditNoteOnlyActivity editor = Robolectric.buildActivity(GuideTripJournalEditNoteOnlyActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        ((TextView) editor.findViewById(R.id.noteET)).setText("   ");
        // A note of only spaces counts as blank: the editor finishes with RESULT_CANCELED and the
        // journal stays without entries.
        editor.findViewById(R.id.saveBtn).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertFalse(new JournalDao(app, new AttractionDao(app, "euskadi")).hasEntries());
    }

    /** Publishing talks to the journal server of ShareBase.serverUrl: without it the screen says so, with it the journal gets its id. */
    @Test
    public void publishingReportsAMissingServerAndKeepsTheIdTheServerGives() throws Exception {
        JournalDao journal = new JournalDao(app, new AttractionDao(app, "euskadi"));
        MapMarker note = new MapMarker(2);
        note.label = "Pintxos";
        journal.saveEntry(note, null, new AttractionDao(app, "euskadi"));
        // Binding to port 0 reserves a free port; closing it right after leaves a port nobody
        // listens on, so the publish connection is refused.
        ServerSocket free = new ServerSocket(0);
        ShareBase.serverUrl = "http://127.0.0.1:" + free.getLocalPort();
        free.close();

        // The failed attempt shows an error box with the connection-failed text and keeps the
        // publish screen open instead of finishing it.
        GuidePublishJournalActivity publish = publish();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().toString()
                .contains(app.getString(R.string.The_connection_to_the_server_failed)));
        assertFalse(publish.isFinishing());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every publish is answered with id 77, which the journal then keeps as its main share id.
        server.createContext("/share_publish", exchange -> {
            byte[] body = "{\"id\": 77}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The finally block stops the server even when an assertion fails, freeing its port for
        // later tests.
        try {
            ShareBase.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            publish = publish();
            // A second publish screen reaches the server; RESULT_OK plus the stored id and name
            // show the answer was saved.
            assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
            assertEquals(77, journal.getMainShareId());
            assertEquals("Our Basque trip", journal.getMainJournalName());
        } finally {
            server.stop(0);
        }
    }

    /**
     * The publish screen is started for a result, so its intent comes from
     * getNextStartedActivityForResult; after the tap, JournalTest.idle gives the network call
     * about 1.2 seconds of looper rounds to finish.
     */
    private GuidePublishJournalActivity publish() throws Exception {
        ActivityNavigator.openPublishJournal(from);
        GuidePublishJournalActivity publish = Robolectric.buildActivity(GuidePublishJournalActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        ((TextView) publish.findViewById(R.id.journalNameET)).setText("Our Basque trip");
        publish.findViewById(R.id.publishBtn).performClick();
        JournalTest.idle();
        return publish;
    }

    /**
     * A signed-in user taps Publish at the top of the journal's day, names the journal and taps Publish: the journal
     * server receives it and the journal gets the id the server gives.
     */
    @Test
    public void aSignedInUserPublishesTheJournalByTapping() throws Exception {
        JournalDao journal = new JournalDao(app, new AttractionDao(app, "euskadi"));
        MapMarker note = new MapMarker(2);
        note.label = "Pintxos";
        journal.saveEntry(note, null, new AttractionDao(app, "euskadi"));
        // Collects the request body on the server's thread so the test can check what was sent.
        StringBuilder received = new StringBuilder();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", exchange -> {
            // The login reply supplies the session token and user id after which isLoggedIn
            // reports true.
            byte[] body = "{\"session_token\": \"tok-1\", \"user_id\": 7, \"email\": \"ane@example.org\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/share_publish", exchange -> {
            received.append(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] body = "{\"id\": 78}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Both clients point at the same local server, which answers /login and
            // /share_publish.
            AccountUtils.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            ShareBase.serverUrl = AccountUtils.serverUrl;
            new AccountUtils(app, new AttractionDao(app, "euskadi")).login(app, "ane@example.org", "secret77");
            assertTrue(AccountUtils.isLoggedIn(app));

            ActivityNavigator.getInstance().openTripJournal(from, true);
            // Launch.screens is cleared so the taps follow only the journal screen and what it
            // opens.
            Launch.screens.clear();
            Launch.screens.add(Robolectric.buildActivity(GuideTripJournalActivity.class, shadowOf(from).getNextStartedActivity()).setup());
            Activity screen = Launch.follow(Launch.screens.peekLast(), 5000);
            // The steps tap Publish on the journal's day, fill the name field and tap Publish on
            // the publish screen; after each tap the newest screen becomes the one tapped next.
            for (String step : new String[] {"Publish", "#journalNameET=Our Basque trip", "Publish"}) {
                Launch.tap(screen, step);
                screen = Launch.follow(Launch.screens.peekLast(), 20000);
            }
            assertEquals(GuideTripJournalActivity.class, screen.getClass());
            // Spaces become + in the form-encoded body, so the name arrives as Our+Basque+trip; on
            // failure the message shows the whole body.
            assertTrue(received.toString(), received.toString().contains("journal_name=Our+Basque+trip"));
            // the journal now belongs to the signed-in user
            assertEquals(78, new JournalDao(app, new AttractionDao(app, "euskadi")).getMainShareId());
        } finally {
            server.stop(0);
        }
    }
}
