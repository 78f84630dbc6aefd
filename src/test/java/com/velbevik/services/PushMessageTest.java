/*
 * Feeds push payloads straight to MtParseBroadcastReceiver.onReceive and stored messages to
 * NotificationIntentService.onReceive. After each step the main looper is idled, and then the test
 * checks dialogs, posted notifications or delivered broadcasts. The payload travels as a JSON
 * string in the com.parse.Data extra, whose alert field is the message text.
 */
package com.velbevik.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velbevik.dao.services.NotificationIntentService;
import com.velbevik.view.InternalWebViewPageActivity;
import com.velbevik.view.GuideContainerSplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * Pushed messages: an open screen takes the broadcast and shows the message; with no screen taking it a notification
 * opens the splash; stored messages are replayed once.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void pushWhileAScreenIsOpenShowsThereAndPostsNoNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // The activity is set up before the push, so it is open when the receiver runs.
        Activity screen = Robolectric.buildActivity(InternalWebViewPageActivity.class).setup().get();
        new MtParseBroadcastReceiver().onReceive(app, new Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Data", "{\"alert\":\"Museum night\"}"));
        // Work the receiver posted to the main looper runs here, before anything is checked.
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, Shadows.shadowOf(nm).getAllNotifications().size());
        // The text must be in the latest dialog's android.R.id.message view, with no notification
        // posted.
        android.widget.TextView message = (android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(screen.getWindow() != null && message.getText().toString().contains("Museum night"));
    }

    @Test
    public void pushWithNoScreenOpenPostsNotificationOpeningTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        // The payload also carries a title, and no activity is built in this test.
        new MtParseBroadcastReceiver().onReceive(app, new Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Data", "{\"alert\":\"Museum night\",\"title\":\"Euskadi\"}"));
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = Shadows.shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Museum night", Shadows.shadowOf(posted.get(0)).getContentText().toString());
        // The screen the notification opens is read from the saved intent behind its
        // PendingIntent.
        Intent open = Shadows.shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(GuideContainerSplashScreenActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void storedMessageReplayedOnceThenDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> titles = new ArrayList<String>();
        // Records the title of each broadcast on the com.velbevik.dl action and answers RESULT_OK.
        // The list is final so the anonymous class can add to it.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                titles.add(intent.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE"));
                setResultCode(Activity.RESULT_OK);
            }
        }, new IntentFilter("com.velbevik.dl"));

        Intent message = new Intent();
        message.putExtra("BRODCAST_INFO_NOTIFICATION_ID", 2701);
        message.putExtra("mode", 5);
        message.putExtra("BRODCAST_INFO_BUNDLE_TITLE", "Festival tonight");
        message.putExtra("BRODCAST_INFO_INTENT", "payload");
        NotificationIntentService service = new NotificationIntentService();
        // Action 111 hands the service a message intent, wrapped in BRODCAST_INFO_INTENT, carrying
        // a notification id, mode, title and payload.
        service.onReceive(app, new Intent().putExtra("action", 111).putExtra("BRODCAST_INFO_INTENT", message));

        // Action 110 is sent twice with the looper idled after each. Only one title arriving shows
        // that the first replay removed the stored message.
        service.onReceive(app, new Intent().putExtra("action", 110));
        ShadowLooper.idleMainLooper();
        service.onReceive(app, new Intent().putExtra("action", 110));
        ShadowLooper.idleMainLooper();
        assertEquals(1, titles.size());
        assertEquals("Festival tonight", titles.get(0));
    }
}
