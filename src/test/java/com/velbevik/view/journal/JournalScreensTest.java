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
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDao;
import com.velbevik.model.MapMarker;
import com.velbevik.share.ShareBase;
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
        ServerSocket free = new ServerSocket(0);
        ShareBase.serverUrl = "http://127.0.0.1:" + free.getLocalPort();
        free.close();

        GuidePublishJournalActivity publish = publish();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().toString()
                .contains(app.getString(R.string.The_connection_to_the_server_failed)));
        assertFalse(publish.isFinishing());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/share_publish", exchange -> {
            byte[] body = "{\"id\": 77}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ShareBase.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            publish = publish();
            assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
            assertEquals(77, journal.getMainShareId());
            assertEquals("Our Basque trip", journal.getMainJournalName());
        } finally {
            server.stop(0);
        }
    }

    private GuidePublishJournalActivity publish() throws Exception {
        ActivityNavigator.openPublishJournal(from);
        GuidePublishJournalActivity publish = Robolectric.buildActivity(GuidePublishJournalActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        ((TextView) publish.findViewById(R.id.journalNameET)).setText("Our Basque trip");
        publish.findViewById(R.id.publishBtn).performClick();
        JournalTest.idle();
        return publish;
    }
}
